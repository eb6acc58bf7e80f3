/*
 * Fabric block browser: the form lists peers and channels, and each action reads the selected peer
 * and channel from the page and fetches a block into BlockView. The fetch runs either by docker
 * exec into the peer's cli container or over SSH through DeployView, as chosen by
 * bBlockchainUseDocker. For a numbered block, blocks first asks the peer for the channel height
 * and lets the user pick one of the existing block numbers. process2 fetches the block from the
 * first configured orderer into last.block and decodes it to JSON with configtxlator.
 */
package view;

import core.Config;

import java.util.ArrayList;
import java.util.Optional;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.ChoiceDialog;

import util.HTML;
import util.HtmlView;
import util.Log;
import util.Network;
import util.OSDetector;
import util.Shell;

/**
 * Query content from Blockchain
 */
public class BlockchainView extends HtmlView {

    private static BlockchainView instance = null;

    public static void resetInstance() {
        instance = null;
    }

    public static BlockchainView getInstance() {
        if (instance == null) {
            instance = new BlockchainView();
        }
        return instance;
    }

    public static boolean bBlockchainUseDocker = true; // Query through Docker, otherwise through SSH

    private ArrayList<String> history_shown = new ArrayList<>();
    private ArrayList<String> history = new ArrayList<>();

    /**
     * Builds the channel dropdown; each option's value and label are both the channel name, and
     * process reads the value back.
     */
    private String channels() {
        String s = "<select id='channel'>";
        for (int i = 0; i < ConfigView.getChannels().length; i++) {
            final String sChannelName = ConfigView.getChannels()[i];
            s += "<option value='" + sChannelName + "'>" + sChannelName + "</option>";
        }
        s += "</select>";
        return s;
    }

    /**
     * Each option's value is the peer's domain while its label is the peer name, so process
     * receives the domain, and the selected index gives the peer's number.
     */
    private String peers() {
        String s = "<select id='peer'>";
        for (int i = 0; i < ConfigView.getPeers().length; i++) {
            final String sPeer = ConfigView.getPeers()[i];
            s += "<option value='" + ConfigView.getDomain(sPeer) + "'>" + sPeer + "</option>";
        }
        s += "</select>";
        return s;
    }

    /**
     * Choose a block option number.
     */
    private void blocks(final String sOrganization, final String sPeer, final int nPeer, final String sChannel) {
        final String env = Network.peer(sOrganization, sPeer);
        String k = "";
        if (bBlockchainUseDocker) {
            // getinfo prints the channel height and the current block hash, and the parsing below
            // reads the height from that output.
            String q = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer channel getinfo -c " + sChannel;
            k = Shell.run(q);
        } else {
            String qq = "peer channel getinfo -c " + sChannel;
            k = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_output(sOrganization, sPeer, nPeer, qq);
        }
        String height = ""; // "height":9,"currentBlockHash":"C8B
        int nHeight = 0;
        // The height is the text between height": and the next comma, so
        // "height":9,"currentBlockHash" gives 9; the offset 8 is the length of height":.
        int n = k.indexOf("height\":");
        if (n >= 0) {
            n = n + 8;
            int n2 = k.indexOf(",", n);
            height = k.substring(n, n2);
            nHeight = Integer.parseInt(height);
        }
        ArrayList<String> choices = new ArrayList<>();
        // Block numbers run from 0 to height-1 and are listed newest first, so a height of 9
        // offers 8 down to 0, with 8 preselected.
        for (int i = nHeight - 1; i >= 0; i--) {
            choices.add("" + i);
        }
        // No height (an error, or no container) leaves no block to choose: the answer is shown.
        if (choices.isEmpty()) {
            Log.info(k);
            return;
        }
        ChoiceDialog<String> choice = new ChoiceDialog(choices.get(0), choices);
        // Any button other than OK, or closing the dialog, maps to an empty string, which the
        // check below treats as no fetch.
        choice.setResultConverter(button -> {
            ButtonBar.ButtonData data = button == null ? null : button.getButtonData();
            if (data == ButtonBar.ButtonData.OK_DONE) {
                return choice.getSelectedItem();
            }
            return "";
        });
        choice.setTitle("Blockchain");
        choice.setHeaderText("Fetch a block");
        choice.setContentText("Select a block ");
        Optional<String> result = choice.showAndWait();
        if (result.isPresent()) {
            final String sBlock = result.get();
            if (!sBlock.isEmpty()) {
                process2("number", sOrganization, sPeer, nPeer, sChannel, sBlock);
            }
        }
    } // blocks

    private BlockchainView() {
        init(HTML.body("<form name='form1'>"
                + "<table width='100%'>"
                + "<tr><td valign='top'>"
                + "<table border='0' width='100%'>"
                + "<tr><td valign='top'><blockquote>"
                + "<h3>Fetch a block</h3>View the blockchain information on a specific peer in a Hyperledger Fabric network and read how many blocks were created and how many transactions were performed. Some values are Base64 encoded."
                + "<h4>" + peers() + "<br><br>"
                + channels() + "<br><br> "
                + HTML.a_href(this, "newest", "Newest") + " "
                + HTML.a_href(this, "oldest", "Oldest") + " "
                + HTML.a_href(this, "config", "Config") + " "
                + HTML.a_href(this, "number", "Number")
                + "</blockquote>"
                + "</td> <td>&nbsp;</td></tr>"
                + "</table></td>"
                + "</tr></table>"
                + "</form>"
        ));
    }

    public void newest() {
        process("newest");
    }

    public void oldest() {
        process("oldest");
    }

    public void config() {
        process("config");
    }

    public void number() {
        process("number");
    }

    /**
     * Shared entry for the four actions; sType is newest, oldest, config or number.
     */
    public void process(String sType) {
        String peer = "";
        String sOrg = "";
        int nPeer = 0;
        String channel = "";
        String chaincode = "";
        Object o;
        o = runJavaScript("document.getElementById(\"peer\").value");
        if (o != null) {
            peer = o.toString();
        }
        // The organization is the domain's first label with a capital initial, so org1.example.com
        // gives Org1; without a dot it stays empty.
        int n = peer.indexOf(".");
        if (n >= 0) {
            sOrg = peer.substring(0, 1).toUpperCase() + peer.substring(1, n);
        }
        o = runJavaScript("document.getElementById(\"peer\").selectedIndex");
        if (o != null) {
            // selectedIndex is 0-based, while peer numbers start at 1.
            nPeer = Integer.parseInt(o.toString()) + 1;
        }
        o = runJavaScript("document.getElementById(\"channel\").value");
        if (o != null) {
            channel = o.toString();
        }
        // Only number needs a block chosen first; the other types pass the empty chaincode string
        // as the block, which process2 does not use for them.
        if (sType.equals("number")) {
            blocks(sOrg, peer, nPeer, channel);
        } else {
            process2(sType, sOrg, peer, nPeer, channel, chaincode);
        }
    } // process 

    /**
     * Perform blockchain block information query.
     */
    public void process2(String sType, String sOrg, String peer, int nPeer, String channel, String block) {
        // Both logs are cleared, so only this fetch's output is shown.
        Log.clear();
        log_clear();
        final String env = Network.peer(sOrg, peer);
        String s = "";
        String sBlock = "";
        // Block to fetch: newest, oldest, config or a block number
        if (sType.equals("newest")) {
            sBlock = "newest";
        } else if (sType.equals("oldest")) {
            sBlock = "oldest";
        } else if (sType.equals("config")) {
            sBlock = "config";
        } else {
            // Any other type, which means number coming from blocks, uses the chosen block number.
            sBlock = block;
        }
        String m = "";
        String k = "";
        if (bBlockchainUseDocker) {
            if (OSDetector.isWindows()) {
                // The block is fetched from the first configured orderer over TLS into last.block
                // inside the cli container; the next command decodes that same file, so the two
                // must run in this order.
                m = "peer channel fetch " + sBlock + " -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + "  --tls --cafile " + Network.orderer_cafile(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -c " + channel + " last.block";
            } else {
                m = "peer channel fetch " + sBlock + " -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + "  --tls --cafile " + Network.orderer_cafile(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -c " + channel + " last.block";
            }
            s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli " + m;
            k = Shell.run(s);
            Log.info(k);
            // Decoding turns the protobuf block into JSON, which is what the viewer shows, while
            // the fetch output only goes to the log.
            s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli configtxlator proto_decode --type common.Block --input ./last.block";
            k = Shell.run(s);
        } else {
            // Over SSH the orderer CA path comes from orderer_cafile_remote, and the fetch output
            // is logged only after the decode, following a fresh clear.
            s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_output(sOrg, peer, nPeer,
                    "peer channel fetch " + sBlock + " -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + "  --tls --cafile " + Network.orderer_cafile_remote(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -c " + channel + " last.block"
            );
            k = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_output(sOrg, peer, nPeer, "configtxlator proto_decode --type common.Block --input ./last.block");
            Log.clear();
            Log.info(s);
        }
        BlockView.getInstance().setText(k);
    } // process2

} //  class BlockchainView
