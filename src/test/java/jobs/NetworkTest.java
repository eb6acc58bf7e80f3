/*
 * Starts the local network from the network view and checks what it produces. This includes
 * configuration files, crypto material and channel artifacts under the project's network folder,
 * the compose containers, and the peer commands recorded as run in cli. The second test tears the
 * network down and force-removes cli, then expects the chaincode install to report failure.
 */
package jobs;

import core.Chaincoder4;
import core.Docker;

import java.io.File;

import org.junit.jupiter.api.Test;

import util.Shell;

import view.NetworkView;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The local network is started through the Docker and Fabric stand-ins. */
class NetworkTest extends App {

    @Test
    void startNetworkMakesArtifactsAndRunsTheComposeContainers() throws Exception {
        // project returns the project path, and the artifacts are checked relative to its network
        // folder.
        String network = project("network", "go") + "/network/";
        run(Chaincoder4::showNetwork);
        NetworkView view = NetworkView.getInstance();
        assertTrue(page(view).contains("start_network()"));
        run(view::start_network);

        for (String f : new String[]{"crypto-config.yaml", "configtx.yaml", "docker-compose-cli.yaml", "base/docker-compose-base.yaml",
                "channel-artifacts/genesis.block", "channel-artifacts/channel2x3.tx", "channel-artifacts/Org3MSPanchors_channelchannel2x3.tx",
                "crypto-config/peerOrganizations/org1.chaincoder.org/users/Admin@org1.chaincoder.org/msp/signcerts/Admin@org1.chaincoder.org-cert.pem",
                "crypto-config/ordererOrganizations/chaincoder.org/orderers/orderer.chaincoder.org/msp/tlscacerts/tlsca.chaincoder.org-cert.pem"}) {
            // Each path is the assertion message, so a missing artifact is named in the failure.
            assertTrue(new File(network + f).exists(), f);
        }
        // containers() gives one "name image" line per container, so each check matches a
        // container together with its image.
        String ps = containers();
        for (String c : new String[]{"orderer.chaincoder.org hyperledger/fabric-orderer", "peer0.org1.chaincoder.org hyperledger/fabric-peer",
                "peer0.org3.chaincoder.org hyperledger/fabric-peer", "cli hyperledger/fabric-tools", "chaincode hyperledger/fabric-ccenv"}) {
            assertTrue(ps.contains(c), c);
        }
        // ranIn gives the recorded arguments as quoted, comma-separated strings. The checks cover
        // channel create with TLS, join, the anchor-peer update, install, instantiate and the
        // endorsement policy.
        String cli = ranIn("cli");
        assertTrue(cli.contains("\"create\", \"-o\", \"orderer.chaincoder.org:7050\", \"--tls\", \"--cafile\""));
        assertTrue(cli.contains("\"join\", \"-b\", \"channel2x3.block\""));
        assertTrue(cli.contains("\"./channel-artifacts/Org1MSPanchors_channelchannel1x3.tx\""));
        assertTrue(cli.contains("\"install\", \"-n\", \"chaincode1\", \"-v\", \"1.0\", \"-p\", \"github.com/chaincode/go\""));
        assertTrue(cli.contains("\"instantiate\""));
        assertTrue(cli.contains("\"-P\", \"OR('Org2MSP.member', 'Org3MSP.member')\""));
        // The chaincode source must sit in cli's file tree under its GOPATH, at the package path
        // passed with -p.
        assertTrue(new File(STATE + "/docker/containers/cli/fs/opt/gopath/src/github.com/chaincode/go/chaincode1.go").exists());
        // the Docker view follows
        until(() -> pages().contains("Fabric Docker Containers"), "Docker view");
    }

    @Test
    void installFailsWhenTheCliContainerIsNotRunning() throws Exception {
        project("stopped", "go");
        Docker.downDontShow();
        Shell.run("docker rm -f cli");
        NetworkView view = fx(NetworkView::getInstance);
        // Without cli, install returns false rather than throwing.
        assertFalse(view.peer_chaincode_install2("1.0"));
        // The trailing space matches only a container named exactly cli, not names that merely
        // start with it.
        assertFalse(containers().contains("cli "));
    }
}
