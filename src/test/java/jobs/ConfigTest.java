/*
 * Checks how the network description in config.txt is saved from the config page, read by
 * ConfigView's getters and turned into the crypto, compose and configtx files. CONFIG is the
 * sample network: two organizations, their peers, one orderer, one channel and its policy, with
 * sections closed by lines of spaces. The parsing test rewrites the file with CRLF endings, a
 * third organization and a second policy, and then with sections missing, to show which getters
 * return null.
 */
package jobs;

import core.Chaincoder4;
import core.Config;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import view.ConfigView;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** config.txt is saved and read back, the graph is drawn, and the network files follow from it. */
class ConfigTest extends App {

    /**
     * Each section opens with a #Name: header and closes with a line of two spaces; the tests
     * build their variants from this text with replace and substring.
     */
    static final String CONFIG = "#Organizations:\nOrg1\nOrg2\n  \n#Peers:\npeer0.org1.bank.example\npeer0.org2.bank.example\n  \n"
            + "#Orderers:\norderer.bank.example\n  \n#Channels:\naccounts\n  \n#Policies:\nAND('Org1MSP.member', 'Org2MSP.member')\n";

    @Test
    void saveWritesConfigAndTheGraphIsDrawn() throws Exception {
        project("config", "go");
        run(Chaincoder4::showConfig);
        ConfigView view = fx(ConfigView::getInstance);
        // Before any save the page shows the template's network, whose peers include a third
        // organization.
        assertTrue(page(view).contains("peer0.org3.chaincoder.org"));
        until(() -> (Boolean) view.runJavaScript("document.querySelector('#mynetworkFA canvas') != null"), "network graph");

        // Newlines are escaped to fit the double-quoted script string; CONFIG holds single quotes
        // but no double quotes, so nothing else needs escaping.
        js(view, "document.getElementById('config').value = \"" + CONFIG.replace("\n", "\\n") + "\"");
        // the Save link itself, whose href='#' follows its onclick
        js(view, "document.querySelector(\"a[onclick='ConfigView.save()']\").click()");
        assertEquals(CONFIG, read(Config.sNetworkPath + "/config.txt"));
        // getChannels reads the saved file, so CONFIG's channel section yields its one channel.
        assertEquals("[accounts]", Arrays.toString(ConfigView.getChannels()));
        // After the save the graph is redrawn with the new channel as a label; the wait allows up
        // to 20 seconds.
        until(() -> view.runJavaScript("document.documentElement.innerHTML").toString().contains("label: 'accounts'")
                && (Boolean) view.runJavaScript("document.querySelector('#mynetworkFA canvas') != null"), "graph of the saved network", 20000);
    }

    @Test
    void sectionsAndChannelMembersAreReadByPosition() throws Exception {
        project("sections", "go");
        // CRLF endings and an Org3 line after Org2 must not shift the sections, which are still
        // found by their headers; the added OutOf line is a second policy.
        write(Config.sNetworkPath + "/config.txt", CONFIG.replace("\n", "\r\n").replace("Org2\r\n", "Org2\r\nOrg3\r\n")
                + "OutOf(1, 'Org1MSP.member', 'Org3MSP.member')\r\n");
        assertEquals("[Org1, Org2, Org3]", Arrays.toString(ConfigView.getOrganizations()));
        assertEquals("[peer0.org1.bank.example, peer0.org2.bank.example]", Arrays.toString(ConfigView.getPeers()));
        assertEquals("[orderer.bank.example]", Arrays.toString(ConfigView.getOrderers()));
        // The index picks a policy line: AND gives its organizations, OutOf gives its count and
        // then its organizations.
        assertEquals("Org1 Org2", ConfigView.getChannelMembers(0));
        assertEquals("1 Org1 Org3", ConfigView.getChannelMembers(1));
        // A name splits at its first dot into hostname and domain; with no dot the domain is
        // empty.
        assertEquals("orderer", ConfigView.getHostname("orderer.bank.example"));
        assertEquals("bank.example", ConfigView.getDomain("orderer.bank.example"));
        assertEquals("", ConfigView.getDomain("orderer"));

        write(Config.sNetworkPath + "/config.txt", "#Organizations:\nOrg1\n#Peers:\npeer0.org1.bank.example\n");
        // A file whose Peers section has no closing line and no sections after it gives null for
        // the peers.
        assertNull(ConfigView.getPeers());
        write(Config.sNetworkPath + "/config.txt", CONFIG.substring(0, CONFIG.indexOf("#Policies")));
        assertEquals("[accounts]", Arrays.toString(ConfigView.getChannels()));
        // Without the Policies section the channels are still read, but the policies come back
        // null.
        assertNull(ConfigView.getChannelPolicies());
    }

    @Test
    void generatorsDescribeTheConfiguredNetwork() throws Exception {
        String network = project("generated", "go") + "/network/";
        write(network + "config.txt", CONFIG);
        // Each generator reads the config.txt written above, so the names checked below come from
        // CONFIG.
        ConfigView.generateFile_crypto_config_yaml();
        ConfigView.generateFile_docker_compose_base_yaml();
        ConfigView.generateFile_docker_compose_cli_yaml();
        ConfigView.generateFile_configtx_yaml();

        // Each peer organization's domain is its peer's name without the first part, for example
        // peer0.org1.bank.example gives org1.bank.example.
        assertTrue(read(network + "crypto-config.yaml").contains("OrdererOrgs:\n  - Name: Orderer\n    Domain: bank.example\n    Specs:\n      - Hostname: orderer\n"
                + "PeerOrgs:\n  - Name: Org1\n    Domain: org1.bank.example\n"));
        String base = read(network + "base/docker-compose-base.yaml");
        assertTrue(base.contains("  peer0.org2.bank.example:\n    container_name: peer0.org2.bank.example\n    extends:\n      file: peer-base.yaml\n"));
        // The second peer's host ports are 100 above the container's 7051 and 7053.
        assertTrue(base.contains("      - CORE_PEER_LOCALMSPID=Org2MSP\n") && base.contains("      - 7151:7051\n      - 7153:7053\n"));
        assertTrue(base.contains("../crypto-config/ordererOrganizations/bank.example/orderers/orderer.bank.example/tls/:/var/hyperledger/orderer/tls\n"));
        String cli = read(network + "docker-compose-cli.yaml");
        assertTrue(cli.contains("      - CORE_PEER_ADDRESS=peer0.org1.bank.example:7051\n      - CORE_PEER_LOCALMSPID=Org1MSP\n"));
        // The cli service depends on the orderer and on every peer, in the order of config.txt.
        assertTrue(cli.contains("    depends_on:\n      - orderer.bank.example\n      - peer0.org1.bank.example\n      - peer0.org2.bank.example\n"));
        String configtx = read(network + "configtx.yaml");
        // configtx defines each organization under an anchor, and the channel's profile lists its
        // organizations by reference to them.
        assertTrue(configtx.contains("    - &Org2\n        Name: Org2MSP\n\n        ID: Org2MSP\n\n        MSPDir: crypto-config/peerOrganizations/org2.bank.example/msp\n"));
        assertTrue(configtx.contains("    accounts:\n        Consortium: myConsortium\n        Application:\n            <<: *ApplicationDefaults\n"
                + "            Organizations:\n                - *Org1\n                - *Org2\n"));
    }
}
