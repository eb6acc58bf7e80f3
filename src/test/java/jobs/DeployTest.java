/*
 * Drives the deploy view against the hosts named in ssh.txt and checks, for each host, the
 * commands recorded and the files copied under STATE/hosts. hosts writes that file and clears the
 * records, and commands and copied read them back; ChaincodeTest and CLITest reuse these helpers.
 * The first test walks the install, build, network, channel and chaincode steps in order, each
 * step relying on the files and hosts the earlier ones set up. The second checks a peer host with
 * its own key path, and the quoting of the instantiate command for a terminal.
 */
package jobs;

import core.Chaincoder4;
import core.Config;

import org.junit.jupiter.api.Test;

import util.FileSystem;

import view.ChaincodeView;
import view.DeployView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The remote deployment reaches its hosts through the ssh and scp stand-ins. */
class DeployTest extends App {

    /**
     * The ssh command each line of ssh.txt starts with; the host name follows the user.
     */
    static final String KEY = "ssh -i \"/keys/chaincoder.pem\" ubuntu@";

    /** ssh.txt with the orderer's host and one host for each organization. */
    static void hosts() throws Exception {
        // Fields are split by ';': login, host name in the network, then addresses. A comment, a
        // blank line, a line with fewer fields and a CRLF ending are mixed in; the first test
        // expects reloadSSHConfig to return four entries for this text.
        write(Config.sDeployLocalPath + "ssh.txt", KEY + "orderer.example;orderer.chaincoder.org;127.0.0.1;127.0.0.1\n"
                + "# not a host\n\n" + KEY + "org1.example;org1.chaincoder.org;127.0.0.1\n"
                + KEY + "org1.example;org1.chaincoder.org;127.0.0.1;127.0.0.1\r\n"
                + KEY + "org2.example;org2.chaincoder.org;127.0.0.1;127.0.0.1\n"
                + KEY + "org3.example;org3.chaincoder.org;127.0.0.1;127.0.0.1\n");
        // Clearing the hosts' records means each test reads only the commands and copies made
        // after this call.
        FileSystem.rmdir(STATE + "/hosts");
    }

    static String commands(String host) {
        return read(STATE + "/hosts/ubuntu@" + host + "/commands");
    }

    static String copied(String host, String path) {
        return read(STATE + "/hosts/ubuntu@" + host + "/fs/opt/gopath/src/github.com/" + path);
    }

    @Test
    void stepsRunOnTheHostsOrSayTheTerminalIsNotSupported() throws Exception {
        project("deploy", "go");
        hosts();
        run(Chaincoder4::showDeploy);
        DeployView view = fx(DeployView::getInstance);
        page(view);
        assertEquals(4, view.reloadSSHConfig().size());

        run(view::ssh);
        run(view::core_yaml);
        run(view::configtx_yaml);
        // Opening the three files appends their paths to STATE/opened, one a line; the wait lasts
        // until all three are listed.
        until(() -> read(STATE + "/opened").contains(Config.sDeployLocalPath + "/ssh.txt\n")
                && read(STATE + "/opened").contains(Config.sDeployLocalPath + "/core_src.yaml\n")
                && read(STATE + "/opened").contains(Config.sNetworkPath + "/configtx.yaml\n"), "opened files");

        // part I runs on each host behind the progress alert, then part II asks for a terminal
        int before = dialogs.size();
        run(view::connect_and_install);
        assertTrue(commands("org3.example").contains("sudo apt-get update;echo \"YES\" | sudo apt install docker.io;"));
        // Part II's not-supported dialogs come after run returns, so the count is polled until
        // four dialogs have arrived since before; the fourth is at index before + 3.
        until(() -> dialogs.size() == before + 4, "Not supported dialogs of part II", 20000);
        assertTrue(dialogs.get(before + 3).startsWith("Not supported on this platform yet"));
        until(() -> view.runJavaScript("document.getElementById('mylog').innerHTML").toString().contains("make peer peer-docker configtxlator"), "part II's commands", 20000);

        run(view::clean_and_build);
        String sampleconfig = "hyperledger/fabric/sampleconfig/";
        // Build copies to the orderer's host a configtx holding every channel, and to each peer's
        // host a core.yaml naming that peer and its MSP.
        assertTrue(copied("orderer.example", sampleconfig + "configtx.yaml").contains("    channel2x3:\n"));
        assertTrue(copied("orderer.example", sampleconfig + "orderer.yaml").contains("LocalMSPID: OrdererMSP"));
        String core = copied("org2.example", sampleconfig + "core.yaml");
        assertTrue(core.contains("id: peer0.org2.chaincoder.org") && core.contains("localMspId: Org2MSP"));
        assertTrue(commands("orderer.example").contains("bin/cryptogen generate --config=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config.yaml"));
        assertTrue(commands("orderer.example").contains("-profile channel1x3 -outputAnchorPeersUpdate /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/channel-artifacts/Org3MSPanchors_channelchannel1x3.tx -channelID channel1x3 -asOrg Org3MSP"));

        int shown = dialogs.size();
        run(view::start_network);
        // start_network must raise exactly four dialogs, each answered with OK.
        assertEquals(shown + 4, dialogs.size());
        run(view::peer_channel_create);
        run(view::peer_channel_join);
        run(view::peer_channel_update);
        String orderer = commands("orderer.example");
        assertTrue(orderer.contains("bin/peer channel create -o orderer.chaincoder.org:7050 -c channel2x3 -f /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/channel-artifacts/channel2x3.tx --tls"));
        assertTrue(orderer.contains("cd; /opt/gopath/src/github.com/hyperledger/fabric/.build/bin/peer channel join -b channel1x3.block"));
        assertTrue(orderer.contains("channel-artifacts/Org3MSPanchors_channelchannel2x3.tx --tls"));

        run(view::cp_chaincode);
        // cp_chaincode copies the project's chaincode file unchanged into the host's Go source
        // path.
        assertEquals(read(Config.sChaincodePath + "/chaincode1.go"), copied("org1.example", "chaincode/go/chaincode1.go"));
        run(view::peer_chaincode_install);
        assertTrue(commands("org2.example").contains("/bin/peer chaincode install -n chaincode1 -v 1.0 -p github.com/chaincode/go"));
        shown = dialogs.size();
        run(view::peer_chaincode_instantiate);
        // instantiate raises exactly one dialog.
        assertEquals(shown + 1, dialogs.size());
        run(view::peer_chaincode_query);
        // The query's command shows in the view's page, while the invoke is read from the first
        // organization's host record.
        assertTrue(page(view).contains("peer chaincode query -C channel1x2 -n chaincode1"));
        run(view::peer_chaincode_invoke);
        assertTrue(commands("org1.example").contains("peer chaincode invoke -o orderer.chaincoder.org:7050"));
        assertTrue(commands("org1.example").contains("-C channel1x2 -n chaincode1 -c '{\"Args\":[\"set\",\"dummy\",\"999\"]}'"));
    }

    @Test
    void copiedCoreYamlNamesTheConfiguredPeerOnItsHost() throws Exception {
        project("bank", "go");
        // A network of one organization whose peer's domain has no organization part, so core.yaml
        // must take the peer and MSP names from config.txt.
        write(Config.sNetworkPath + "/config.txt", "#Organizations:\nBank\n  \n#Peers:\npeer0.bank.example\n  \n#Orderers:\norderer.example\n  \n"
                + "#Channels:\naccounts\n  \n#Policies:\nOR('BankMSP.member')\n");
        // a key in ~/.ssh, and a host name holding "-i"
        String key = "ssh -i \"/home/ubuntu/.ssh/fabric.pem\" ubuntu@";
        // The key lies under ~/.ssh and the peer's host name contains "-i"; the key path and the
        // login must still be parsed apart.
        write(Config.sDeployLocalPath + "ssh.txt", key + "orderer.example;orderer.example;127.0.0.1;127.0.0.1\n"
                + key + "bank-ireland.example;peer0.bank.example;127.0.0.1;127.0.0.1\n");
        FileSystem.rmdir(STATE + "/hosts");
        run(Chaincoder4::showDeploy);
        DeployView view = fx(DeployView::getInstance);
        // Copies only the Fabric config, so the peer host's core.yaml is checked without running
        // the other steps.
        run(view::fabricconfig_copy_only);
        String core = copied("bank-ireland.example", "hyperledger/fabric/sampleconfig/core.yaml");
        assertTrue(core.contains("id: peer0.bank.example") && core.contains("localMspId: BankMSP"));

        // in the terminal's single-quoted command, the instantiate's own quotes are escaped
        ChaincodeView.bChaincodeUseDocker = false;
        // bChaincodeUseDocker is static, so finally sets it back for later tests.
        try {
            run(view::peer_chaincode_instantiate);
        } finally {
            ChaincodeView.bChaincodeUseDocker = true;
        }
        // Each inner single quote becomes '"'"', which closes the quoted command, adds a single
        // quote inside double quotes and reopens the command.
        assertTrue(page(view).contains("-c '\"'\"'{\"Args\":[\"init\", \"dummy\", \"0\"]}'\"'\"' -P"));
    }
}
