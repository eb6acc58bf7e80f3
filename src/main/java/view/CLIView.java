/*
 * Builds a single HTML form for picking a peer, channel, chaincode and arguments, and turns each
 * link into a Hyperledger Fabric `peer` CLI command. Commands run either through `docker exec`
 * into a `cli` container or remotely through the SSH helpers of DeployView. Link handlers go to
 * process (the peer section) or process22 (the channel section). Both read the form fields through
 * JavaScript and pass them to process2, which builds the command string and hands it to
 * loginfo_and_run to log, list history links and, in docker mode, execute. The static flag
 * bCLIUseDocker picks the mode in every branch, and the two history lists share indexes so that a
 * clicked history link replays the matching command.
 */
package view;

import core.Config;

import java.util.ArrayList;

import javafx.scene.control.Alert;

import util.HTML;
import util.HtmlView;
import util.Log;
import util.Network;
import util.OSDetector;
import util.Shell;
import util.Terminal;

public class CLIView extends HtmlView {

    /**
     * Created lazily by getInstance. resetInstance drops it so that the next getInstance rebuilds
     * the page and re-reads peers and channels from ConfigView, because the constructor builds the
     * HTML only once.
     */
    private static CLIView instance = null;

    public static void resetInstance() {
        instance = null;
    }

    public static CLIView getInstance() {
        if (instance == null) {
            instance = new CLIView();
        }
        return instance;
    }

    /**
     * Builds the channel select with id 'channel' for the peer section. process reads this id, so
     * the id must stay in step with it.
     */
    private String channels2() {
        String s = "<select id='channel'>";
        for (int i=0; i < ConfigView.getChannels().length; i++) {
            String sChannelName = ConfigView.getChannels()[i];
            s += "<option value='" + sChannelName + "'>" + sChannelName + "</option>";
        }
        s += "</select>";
        return s;
    }

    /**
     * Same options as channels2 but under id 'channel2', which is the id process22 reads for the
     * channel section.
     */
    private String channels22() {
        String s = "<select id='channel2'>";
        for (int i=0; i < ConfigView.getChannels().length; i++) {
            String sChannelName = ConfigView.getChannels()[i];
            s += "<option value='" + sChannelName + "'>" + sChannelName + "</option>";
        }
        s += "</select>";
        return s;
    }

    /**
     * The peer section offers a fixed chaincode1 plus the system chaincode qscc; the channel
     * section only offers chaincode1.
     */
    private String chaincodes() {
        return "<select id='chaincode'><option value='chaincode1'>chaincode1</option><option value='qscc'>qscc</option></select>";
    }

    private String chaincodes2() {
        return "<select id='chaincode2'><option value='chaincode1'>chaincode1</option></select>";
    }

    /**
     * Each option's value is the peer's domain, while its text is the peer name. process derives
     * the organization from the value and uses selectedIndex+1 as the peer number, so the option
     * order must match ConfigView.getPeers.
     */
    private String peers() {
        String s = "<select id='peer'>";
        for (int i=0; i < ConfigView.getPeers().length; i++) {
            String sPeer = ConfigView.getPeers()[i];
            s += "<option value='" + ConfigView.getDomain(sPeer) + "'>" + sPeer + "</option>";
        }
        s += "</select>";
        return s;
    }

    /**
     * The first option is an empty placeholder, which peer2_onchange ignores. The other values are
     * peer names, which the invoke branch of process2 later matches against ConfigView.getPeers.
     */
    private String peers2() {
        String s = "<select id='peer2' onchange='CLIView.peer2_onchange()'>";

        s += "<option value=''>Add peer...</option>";
        for (int i=0; i < ConfigView.getPeers().length; i++) {
            String sPeer = ConfigView.getPeers()[i];
            s += "<option value='" + sPeer + "'>" + sPeer + "</option>";
        }
        s += "</select>";
        return s;
    }

    /**
     * True runs commands locally through docker; false routes them through DeployView's SSH
     * helpers. It is public and static, so it is shared by every caller and read by each branch of
     * process2, loginfo_and_run and history.
     */
    public static boolean bCLIUseDocker = true;

    /**
     * Appends the chosen peer to the endorsement textarea, one peer per line. The select is reset
     * to the placeholder at index 0 so that choosing the same peer again fires another change.
     */
    public void peer2_onchange() {
        String s = "";
        Object o = runJavaScript("document.getElementById(\"peer2\").options[document.getElementById(\"peer2\").selectedIndex].value");
        if (o != null)
            s = o.toString();
        o = runJavaScript("document.getElementById(\"peer2\").selectedIndex = 0;");
        if (! s.isEmpty()) {
            String peers = "";
            o = runJavaScript("document.getElementById(\"peers\").value");
            if (o != null)
                peers = o.toString();
            if (! peers.isEmpty()) {
                peers += "\n";
            }
            peers += s;
            // The textarea text is written back inside a single-quoted JavaScript string, so real
            // newlines become the two characters \n; for example, lines "a" and "b" become 'a\nb'.
            peers = peers.replace("\n", "\\n");
            o = runJavaScript("document.getElementById(\"peers\").value = '" + peers + "';");
        }
    }

    /**
     * Builds the whole page once. Each second argument to HTML.a_href is the name of a public
     * method below, such as "invoke" or "getinfo", and the element ids (peer, channel, chaincode,
     * query, peers, query2, channel2, chaincode2) are the ones process and process22 read back.
     */
    private CLIView() {
        init (
                HTML.body(
                        "<form name='form1'><table width='100%'><tr><td valign='top'><table border='0' width='100%'><tr><td valign='top'>" +
                        "<blockquote><h3>Peers</h3>Management, monitoring and transactions by Invoke and Query with endorsement on one peer only (e.g. OR policy)." +
                        "<h4>" +
                        peers() + "<br><br>" +
                        channels2() + "<br><br> " +
                        chaincodes() + "<br><br> " +
                        "<input type='text' id='query' value='\"get\", \"dummy\"'><br><br>" +
                        HTML.a_href(this, "invoke", "Invoke") +
                        " " + HTML.a_href(this, "query", "Query") +
                        " " + HTML.a_href(this, "shell", "Shell") +
                        " " + HTML.a_href(this, "logs", "Logs") +
                        "<br>" +
                        "</h4>" +
                        HTML.a_href(this, "version", "Version") +
                        " " + HTML.a_href(this, "channels", "Channels") +
                        " " + HTML.a_href(this, "status", "Status") +
                        " " + HTML.a_href(this, "installed", "Installed") +
                        " " + HTML.a_href(this, "instantiated", "Instantiated") +
                        " " + HTML.a_href(this, "chaincode", "Chaincode") +
                        " " + HTML.a_href(this, "size", "Ledger") +
                        " " + HTML.a_href(this, "getinfo", "Blockchain Height & Hash") +
                        " </blockquote>" +
                        "<blockquote><h3>Channels</h3>Transactions by Invoke with endorsement on several peers of a channel (AND policy) according to the channel endorsement policy." +
                        "<h4>" +
                        channels22() + "<br><br> " +
                        chaincodes2() + "<br><br>" +
                        peers2() + "<br><br>" +
                        "Peers for endorsement<br>" +
                        "<textarea id=\"peers\" rows=\"5\" cols=\"20\" style=' padding: 10px;'></textarea><br><br> " +
                        "<input type='text' id='query2' value='\"set\", \"dummy\", \"123\"'><br><br>" +
                        HTML.a_href(this, "invoke2", "Invoke") +
                        "</h4></blockquote></td>" +
                        "<td valign='top'><div id='mylog'>" +
                        "<br><br>" +
                        "<h5>Guide</h5>" +
                        "At a basic operational level, Hyperledger Fabric is a set of a few binary files that provide APIs. To interact with Fabric, you can use an official, language-specific SDK or use the built-in CLI instead to send calls to those binary files and use their API to perform transactions, various fabric management and monitoring tasks.\n" +
                        "<br><br>\n" +
                        "The commands on the left side use the CLI, for example to reveal what peer has joined what channels." +
                        "<br><br>" +
                        "On the right side, use the script editor to place several CLI commands generated on the left side. Use those CLI commands to call chaincode functions to test your distributed blockchain based smart contract." +
                        "<br><br>" +
                        "<h3>Examples</h3>" +
                        "<br>" +
                        "<h4>Query for reading</h4>" +
                        HTML.font_monospace("\"get\", \"dummy\"") +
                        "<br><br>" +
                        "<h4>Invoke for writing</h4>" +
                        HTML.font_monospace("\"set\",\"dummy\", \"99\"") +
                        "<br><br>" +
                        "<h4>System chaincode qscc</h4>" +
                        HTML.font_monospace("\"GetChainInfo\", \"channel1x2\"") +
                        "</div></td>" +
                        "<td>&nbsp;</td></tr></table></td></tr></table>" +
                        "</form>"
                )
        );
    }

    public void shell() {
        process("shell");
    }

    /**
     * query2 and invoke2 use the channel section's fields through process22; every other handler
     * uses the peer section through process.
     */
    public void query2() {
        process22("query");
    }

    public void invoke2() {
        process22("invoke");
    }

    public void query() {
        process("query");
    }

    public void invoke() {
        process("invoke");
    }

    public void version() {
        process("version");
    }

    public void channels() {
        process("channels");
    }

    public void status() {
        process("status");
    }

    public void installed() {
        process("installed");
    }

    public void instantiated() {
        process("instantiated");
    }

    public void chaincode() {
        process("chaincode");
    }

    public void size() {
        process("size");
    }

    public void logs() {
        process("logs");
    }

    public void getinfo() {
        process("getinfo");
    }

    /**
     * Reads the channel section's fields and calls process2 with an empty organization, an empty
     * peer and peer number 0. The invoke branch then derives the target peer from the first line
     * of the peers text.
     */
    public void process22(String sType) {
        String peers = "";
        String query = "";
        String channel = "";
        String chaincode = "";
        Object o = runJavaScript("document.getElementById(\"peers\").value");
        if (o != null)
            peers = o.toString();
        o = runJavaScript("document.getElementById(\"query2\").value");
        if (o != null)
            query = o.toString();
        o = runJavaScript("document.getElementById(\"channel2\").value");
        if (o != null)
            channel = o.toString();
        o = runJavaScript("document.getElementById(\"chaincode2\").value");
        if (o != null)
            chaincode = o.toString();
        String sOrg = "";
        String peer = "";
        process2(sType, sOrg, peer, 0, peers, query, channel, chaincode);
    }

    /**
     * Reads the peer section's fields. The peer value is a domain, from which the organization
     * name and the 1-based peer number nPeer are derived.
     */
    public void process(String sType) {
        String peer = "";
        int nPeer = 0;
        String query = "";
        String channel = "";
        String chaincode = "";
        Object o = runJavaScript("document.getElementById(\"peer\").value");
        if (o != null)
            peer = o.toString();
        // organization name is the capitalized first part of the peer domain
        String sOrg = "";
        int n = peer.indexOf(".");
        // For example, "org1.example.com" gives "Org1". A value with no dot leaves sOrg empty.
        if (n >= 0)
            sOrg = peer.substring(0, 1).toUpperCase()+peer.substring(1, n);
        // The first peer gives nPeer 1. getLoginCommand later uses nPeer directly as an index into
        // the SSH config list.
        o = runJavaScript("document.getElementById(\"peer\").selectedIndex");
        if (o != null) {
            nPeer = Integer.parseInt(o.toString()) + 1;
        }
        o = runJavaScript("document.getElementById(\"query\").value");
        if (o != null)
            query = o.toString();
        o = runJavaScript("document.getElementById(\"channel\").value");
        if (o != null)
            channel = o.toString();
        o = runJavaScript("document.getElementById(\"chaincode\").value");
        if (o != null)
            chaincode = o.toString();
        process2(sType, sOrg, peer, nPeer, "", query, channel, chaincode);
    }

    /**
     * Parallel lists that are always appended together, so index i names the same command in both.
     * history holds the string that is replayed and history_shown holds the link text. Entries are
     * never removed; only the newest ten are listed.
     */
    private ArrayList<String> history_shown = new ArrayList<String>();
    private ArrayList<String> history = new ArrayList<String>();

    public static String getLoginCommand(int nPeer) {
        return getLoginCommand(nPeer, false);
    }

    /**
     * Returns an empty string in docker mode unless overridden. Otherwise it takes the SSH config
     * entry at nPeer from DeployView and inserts -t before -i to request a terminal; for example,
     * "ssh -i key host" becomes "ssh -t -i key host". A login command without " -i " is left
     * unchanged, and an out-of-range nPeer makes the list's get call throw.
     */
    public static String getLoginCommand(int nPeer, boolean bOverridebCLIUseDocker) {
        String sSSHLoginCommand = "";
        if (! bCLIUseDocker || bOverridebCLIUseDocker) {
            ArrayList<SSHConfig> servers = DeployView.getInstance().reloadSSHConfig();
            sSSHLoginCommand = servers.get(nPeer).sSSHLoginCommand;
            sSSHLoginCommand = sSSHLoginCommand.replace(" -i ", " -t -i ");
        }
        return sSSHLoginCommand;
    }

    /**
     * Clears both logs, then builds one command for sType in the branch below. env comes from
     * Network.peer for the chosen organization and peer and goes right after `docker exec`. Any
     * non-empty result, or any result in SSH mode, is passed to loginfo_and_run.
     */
    public void process2(String sType, String sOrg, String peer, int nPeer, String peers, String query, String channel, String chaincode) {
        Log.clear();
        log_clear();
        String env = Network.peer(sOrg, peer);
        String s = "";

        String sSSHLoginCommand = getLoginCommand(nPeer);

        if (sType.equals("query")) {
            // chaincode query -C mychannel -n mycc -c '{"Args":["query","a"]}'
            String m = "";
            // On Windows the argument quotes are backslash-escaped and the JSON is wrapped in
            // double quotes, so "get", "dummy" becomes -c "{\"Args\":[\"get\", \"dummy\"]}".
            // Elsewhere the JSON is wrapped in single quotes.
            if (bCLIUseDocker) {
                if (OSDetector.isWindows()) {
                    query = query.replace("\"", "\\\"");
                    m = "peer chaincode query -C " + channel + " -n " + chaincode + " -c \"{\\\"Args\\\":[" + query + "]}\"";
                } else {
                    m = "peer chaincode query -C " + channel + " -n " + chaincode + " -c '{\"Args\":[" + query + "]}'";
                }
                // The command runs inside the container named cli, with env selecting which peer
                // it talks to. The same string is recorded as both the history entry and the link
                // text.
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli " + m;
                history.add(s);
                history_shown.add(s);
            } else {
                m = "peer chaincode query -C " + channel + " -n " + chaincode + " -c '{\"Args\":[" + query + "]}'";
                // In SSH mode, history records DeployView.sExecutedSSHCommands as it stands after
                // this helper call, not the returned string.
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, m, true, false);
                history.add(DeployView.sExecutedSSHCommands);
                history_shown.add(DeployView.sExecutedSSHCommands);
            }
        } else if (sType.equals("invoke")) {
            String peerAddresses = "";
            String tlsRootCertFiles = "";
            // The peers text is only non-empty when the call comes from process22. Each line adds
            // one --peerAddresses on port 7051 and a matching TLS root certificate, so the invoke
            // is endorsed by every listed peer.
            if (! peers.isEmpty()) {
                String[] ss = peers.split("\n");
                // A text made only of newlines splits into an empty array, and then nothing is
                // run.
                if (ss.length == 0)
                    return;
                // The first listed peer decides where the command runs. Its 1-based position in
                // ConfigView.getPeers sets nPeer, and a name not found there stops the call. env
                // and the SSH login are then recomputed from the parallel organization and peer
                // lists at nPeer-1.
                nPeer = 0;
                for(int i=0; i < ConfigView.getPeers().length; i++) {
                    if (ss[0].equals(ConfigView.getPeers()[i]))
                        nPeer = i+1;
                }
                if (nPeer == 0)
                    return;
                env = Network.peer(ConfigView.getOrganizations()[nPeer-1], ConfigView.getDomain(ConfigView.getPeers()[nPeer-1]));
                sSSHLoginCommand = getLoginCommand(nPeer);
                for(int i=0; i < ss.length; i++) {
                    peerAddresses += " --peerAddresses \"" + ss[i] + ":7051\"";
                    // The certificate path depends on the mode: docker uses peer/crypto inside the
                    // cli container, while SSH uses sampleconfig/crypto.
                    if (bCLIUseDocker)
                        tlsRootCertFiles += " --tlsRootCertFiles \"/opt/gopath/src/github.com/hyperledger/fabric/peer/crypto/peerOrganizations/" + ConfigView.getDomain(ss[i]) + "/peers/" + ss[i] + "/tls/ca.crt\"";
                    else
                        tlsRootCertFiles += " --tlsRootCertFiles \"/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/peerOrganizations/" + ConfigView.getDomain(ss[i]) + "/peers/" + ss[i] + "/tls/ca.crt\"";
                }
            }
            // With no listed peers, q is a single space and the invoke carries no explicit
            // endorsing peers.
            String q = peerAddresses+" "+tlsRootCertFiles;
            String m = "";
            if (bCLIUseDocker) {
                // The Windows docker invoke doubles the quotes instead of escaping them, so "set"
                // becomes ""set"", matching the doubled quotes around Args. The orderer is always
                // the first entry of ConfigView.getOrderers.
                if (OSDetector.isWindows()) {
                    query = query.replace("\"", "\"\"");
                    m = "peer chaincode invoke -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + "  --tls --cafile " + Network.orderer_cafile(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -C " + channel + " -n " + chaincode + q+ " -c '{\"\"Args\"\":[" + query + "]}'";
                } else {
                    m = "peer chaincode invoke -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + "  --tls --cafile " + Network.orderer_cafile(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -C " + channel + " -n " + chaincode + q+ " -c '{\"Args\":[" + query + "]}'";
                }
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli " + m;
                history.add(s);
                history_shown.add(s);
            } else {
                // SSH mode uses orderer_cafile_remote instead of orderer_cafile for the orderer's
                // CA path.
                m += "peer chaincode invoke -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + "  --tls --cafile " + Network.orderer_cafile_remote(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -C " + channel + " -n " + chaincode + q+ " -c '{\"Args\":[" + query + "]}'";
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, m, true, false);
                // The history entry is the SSH login plus the escaped command string, so
                // history(i) can replay it with Shell.run in SSH mode.
                history.add(sSSHLoginCommand+DeployView.getInstance().esc_multiple_ssh_commands_with_setting(s));
                history_shown.add(sSSHLoginCommand+DeployView.getInstance().esc_multiple_ssh_commands_with_setting(s));
            }
        } else if (sType.equals("version")) {
            if (bCLIUseDocker) {
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer version";
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "peer version");
            }
        } else if (sType.equals("channels")) {
            // peer channel list
            if (bCLIUseDocker) {
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer channel list";
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "peer channel list", true, false);
            }
        } else if (sType.equals("status")) {
            if (bCLIUseDocker) {
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer node status";
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "peer node status", true, false);
            }
        } else if (sType.equals("installed")) {
            // peer chaincode list --installed
            if (bCLIUseDocker) {
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer chaincode list --installed";
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "peer chaincode list --installed", true, false);
            }
        } else if (sType.equals("instantiated")) {
            // peer chaincode list --instantiated -C mychannel
            if (bCLIUseDocker) {
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer chaincode list --instantiated -C " + channel;
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "peer chaincode list --instantiated -C " + channel, true, false);
            }
        } else if (sType.equals("getinfo")) {
            if (bCLIUseDocker) {
                s = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer channel getinfo -c " + channel;
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "peer channel getinfo -c " + channel, true, false);
            }
        } else if (sType.equals("shell")) {
            if (bCLIUseDocker) {
                // Opens an interactive bash in the peer container. Its name is peer0. followed by
                // the peer domain, for example peer0.org1.example.com. s stays empty.
                Terminal.runInNewWindow (Shell.esc(Config.sDockerPath) + " exec -it peer0." + peer + " bash");
            } else {
                sSSHLoginCommand = getLoginCommand(nPeer);
                // Removes the -t that getLoginCommand inserted before opening the terminal window.
                Terminal.runInNewWindow (sSSHLoginCommand.replace(" -t ", " "));
            }
        } else if (sType.equals("logs")) {
            // Logs are only offered in docker mode. SSH mode shows a dialog and returns before the
            // final logging step.
            if (! bCLIUseDocker) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Logs");
                alert.setHeaderText("Not available here for Deploy");
                alert.setContentText("For the logs check the running terminal windows");
                alert.showAndWait();
                return;
            }
            Terminal.runInNewWindow (Shell.esc(Config.sDockerPath) + " logs peer0." + peer);
        } else if (sType.equals("chaincode")) {
            if (bCLIUseDocker) {
                Log.info("/var/hyperledger/production/chaincodes\n");
                // chaincode and size run in the peer container itself, not in the cli container,
                // so env is not used.
                s = Shell.esc(Config.sDockerPath) + " exec peer0." + peer + " ls -l /var/hyperledger/production/chaincodes";
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "ls -l /var/hyperledger/production/chaincodes");
                Log.info("in /var/hyperledger/production/chaincodes\n");
            }
        } else if (sType.equals("size")) {
            if (bCLIUseDocker) {
                s = Shell.esc(Config.sDockerPath) + " exec peer0." + peer + " du -h /var/hyperledger/production/ledgersData";
            } else {
                s = DeployView.getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrg, peer, nPeer, "du -h /var/hyperledger/production/ledgersData");
            }
        }
        // In docker mode, an empty s (shell, logs) skips the call. In SSH mode the call always
        // happens, but loginfo_and_run then only logs and lists history, since it executes
        // commands only in docker mode. In docker mode sSSHLoginCommand is empty, so both branches
        // pass s alone.
        if (! s.isEmpty() || ! bCLIUseDocker) {
            if (bCLIUseDocker) {
                loginfo_and_run(sSSHLoginCommand + s);
            } else {
                loginfo_and_run(sSSHLoginCommand + s);
            }
        }
    }

    /**
     * Logs the command: s in docker mode, or DeployView.sExecutedSSHCommands in SSH mode. It then
     * lists history links and, only in docker mode, runs s with Shell.run and logs the output.
     */
    public void loginfo_and_run(String s) {
        if (bCLIUseDocker) {
            if (! s.isEmpty())
                log_info(s, "peer ");
        } else {
            if (! s.isEmpty())
                log_info(DeployView.sExecutedSSHCommands, "peer ");
        }
        // show the last 10 commands as links, newest first
        int x = 0;
        // x is compared before it is incremented, so at most ten entries are shown, newest first;
        // with fifteen entries, indices 14 down to 5 are listed.
        for (int i=history.size()-1; i>=0 && x++ < 10; i--) {
            // The heading is only written on the loop's first pass, so an empty history shows no
            // heading.
            if (i == history.size()-1)
                log_info("<h4>History</h4>");
            // the entry's index is passed, so every entry shown has a handler
            log_info("<a href='#' onclick='CLIView.history(" + i + ")'>" + history_shown.get(i) + "</a>", "peer ");
        }
        if (bCLIUseDocker) {
            String k = Shell.run(s);
            Log.info(k);
        }
    }

    /**
     * Replays the entry at fixed index 0, the oldest command. The nine handlers below do the same
     * for indexes 1 to 9.
     */
    public void history0() {
        history(0);
    }

    public void history1() {
        history(1);
    }

    public void history2() {
        history(2);
    }

    public void history3() {
        history(3);
    }

    public void history4() {
        history(4);
    }

    public void history5() {
        history(5);
    }

    public void history6() {
        history(6);
    }

    public void history7() {
        history(7);
    }

    public void history8() {
        history(8);
    }

    public void history9() {
        history(9);
    }

    /**
     * Clears the logs and replays entry i. In SSH mode the stored full SSH line is run here,
     * because loginfo_and_run only executes in docker mode; in docker mode loginfo_and_run runs
     * it. An index outside the list throws.
     */
    public void history(int i) {
        Log.clear();
        log_clear();
        if (! bCLIUseDocker) {
            String k = Shell.run(history.get(i));
            Log.info(k);
        }
        loginfo_and_run(history.get(i));
    }

}
