/*
 * Drives a multi-host Hyperledger Fabric deployment from a JavaFX HTML page whose links are named
 * after the public methods of this class; each step builds shell command text, runs it over ssh or
 * scp against hosts read from ssh.txt, and logs the result. Hosts are indexed in file order: index
 * 0 is treated as the orderer, and index i of 1 or more as the peer of organization i-1 and peer
 * i-1 from ConfigView. Remote commands are queued in the shared sSSHCommands buffer by runSSH or
 * runSSH2. A flush method then sends them, either synchronously through run_ssh or in a new
 * terminal window, and empties the buffer. The numbered steps expect clean_and_build before
 * start_network, then channel create, join and update, cp_chaincode, install and instantiate;
 * sVersion carries the chaincode version from install to instantiate.
 */
package view;

import core.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextInputDialog;

import util.Desktop;
import util.FileSystem;
import util.HTML;
import util.HtmlView;
import util.Log;
import util.Network;
import util.OSDetector;
import util.Shell;
import util.Terminal;

/**
 * Kept as a singleton, so the command buffer, the last flush results and sVersion are shared by
 * every step the page triggers; a sequence of runSSH calls must end in a flush before another step
 * queues its own commands.
 */
public class DeployView extends HtmlView {
    /**
     * Name of the directory inside the Fabric source tree under /opt/gopath that holds the built
     * binaries; every remote path to orderer, peer, configtxgen, cryptogen and configtxlator is
     * formed as the fabric root plus build plus /bin/ plus the tool name.
     */
    public final static String build = ".build";

    /**
     * Lazily created by getInstance; holds the only page and its pending command state.
     */
    private static DeployView instance = null;
    /**
     * Drops the instance so the next getInstance builds a new page with an empty command buffer
     * and sVersion back at "1.0".
     */
    public static void resetInstance() {
        instance = null;
    }
    public static DeployView getInstance() {
        if (instance == null) {
            instance = new DeployView();
        }
        return instance;
    }

    private String ps = "";

    /**
     * Builds the page once per instance: the left columns hold the numbered setup links and the
     * yaml file links, and the right column div with id mylog holds the static guide text
     * explaining the ssh.txt line format and the order of the steps.
     */
    private DeployView() {
        init(HTML.body("<table><tr><td valign='top'><table width='1%'><tr><td valign='top'><blockquote><h3>1. SSH Configuration</h3><h4>" + HTML.a_href(this, "ssh", "ssh.txt") + "</h4><h3>2. Instance Setup</h3><h4>" + HTML.a_href(this, "connect_and_install", "Connect and Install") + "</h4><h3>3. Hyperledger Fabric Setup</h3><h4>" + HTML.a_href(this, "clean_and_build", "Clean and Build") + "</h4><br><h3>Files</h3><h4>" + HTML.a_href(this, "core_yaml", "core.yaml") + "</h4><h4>" + HTML.a_href(this, "orderer_yaml", "orderer.yaml") + "</h4><h4>" + HTML.a_href(this, "crypto_config_yaml", "crypto-config.yaml") + "</h4><h4>" + HTML.a_href(this, "configtx_yaml", "configtx.yaml") + "</h4>TLS is enabled by default.<br><h4>" + HTML.a_href(this, "fabricconfig_copy_only", "Copy core.yaml and orderer.yaml") + "</h4></blockquote><blockquote></blockquote></td><td valign='top'><blockquote><h3>4. Step-by-step</h3><h4>" + HTML.a_href(this, "start_network", "Start Network") + "</h4><h4>" + HTML.a_href(this, "peer_channel_create", "peer channel create") + "</h4><h4>" + HTML.a_href(this, "peer_channel_join", "peer channel join") + "</h4><h4>" + HTML.a_href(this, "peer_channel_update", "peer channel update") + "</h4><h4>" + HTML.a_href(this, "cp_chaincode", "cp chaincode") + "</h4><h4>" + HTML.a_href(this, "peer_chaincode_install", "peer chaincode install") + "</h4><h4>" + HTML.a_href(this, "peer_chaincode_instantiate", "peer chaincode instantiate") + "</h4><br><h4>Read and Write test:</h4><h4>" + HTML.a_href(this, "peer_chaincode_query", "peer chaincode query") + "</h4><h4>" + HTML.a_href(this, "peer_chaincode_invoke", "peer chaincode invoke") + "</h4></blockquote></td></td></tr></table><td valign='top'><h3><br>&nbsp;</h3><div id='mylog'><h5>Guide</h5><h3>Multi-node blockchain network for production environment</h3>\n" +
 "Chaincoder is able to manage multiple independent hosts running in a cloud environment or own network for each organization (peers). It is recommended to use such a setting for production purposes.<br><br>\n" +
 "It enables you to write and deploy native without intermediate layer like Hyperledger Composer and its dependencies. Only the pure system with chaincodes, peers, orderers and channels of Hyperledger Fabric are used.<br><br>\n" +
 "If you setup your nodes in a cloud like AWS it is important that several ports are accessible to the world, e.g. the security group of AWS should allow inbound TCP connections to following ports: <code>22, 7050, 7051, 7052, and 7053</code>. Needless to say, make sure you are in possession of the private key used to run the cloud instances.<br><br>\n" +
 "\n" +
 "Note: The official AWS Blockchain Template for Hyperledger Fabric supports a docker-local container platform at the time of writing only, meaning the Hyperledger Fabric containers are deployed on a single EC2 instance only. \n" +
 "<br>\n" +
 "<h3>Order of the setup</h3>\n" +
 "At first add all configuration information for each node to ssh.txt. Tested OS is Ubuntu 18.04.<br><br>\n" +
 "Each line in this file represents a host in the configuration. The first entry is reserved for the orderer node.<br><br>\n" +
 "<br>\n" +
 "<b>Example:</b><br>\n" +
 "<code>ssh -i \"/fullpath_here/aws_chaincoder.pem\" ubuntu@ec2-203-0-113-10.compute.example;orderer.chaincoder.org;172.31.37.33;203.0.113.10</code>\n" +
 "<br><br>\n" +
 "<b>Format:</b><br>\n" +
 "<code>ssh-command; locally stored private access key to host; connect information; host information; private ip address of host; public ip address of host</code>\n" +
 "\n" +
 "<br><br><br>\n" +
 "First, Chaincoder pre-generates the certificates and secret keys using tool cryptogen bundled with Fabric. Those pre-generated keys are a convenient option to get a Fabric network running quickly. It is not recommended to be used in production.\n" +
 "Next all channel configuration files will be created. <br>\n" +
 "<br>\n" +
 "After that Fabric network infrastructure (peers and orderer), channels (ledger), and chaincodes (smart contract) are made ready.<br>\n" +
 "<br>\n" +
 "The next step is to install chaincode on all orgs\u00a0hosts and instantiate chaincode on\u00a0all channels.<br>\n" +
 " \n" +
 "\n" +
 "<h3>Command description</h3>\n" +
 "<code>Connect and Install:</code> Prepare each host for installation of Fabric by installing all pre-requisites<br>\n" +
 "<code>Clean and Build:</code> Prepare each host for Fabric by installing and configuring Fabric<br>\n" +
 " </div></td></tr></table>"));
    }

    /**
     * Writes one channel creation transaction per configured channel into
     * sampleconfig/channel-artifacts on server 0, the orderer. The loop body runs once with i = 0,
     * so runSSH_flush_nonTerminal(0) sends everything there. For channels a and b, s holds two
     * configtxgen calls joined by "; " that write a.tx and b.tx with profile and channel ID equal
     * to the channel name. It relies on configtx.yaml having been uploaded by clean_and_build,
     * which calls this method near its end.
     */
    public void configtxgen_channel() {
        // create channel artifacts
        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int i=0 ; i<1 ; i++) {
            Log.clear();
            log_clear();

            // The separator is added only between entries; with no channels s stays empty and only
            // the export reaches the host.
            String s = "";
            for (int y = 0; y<ConfigView.getChannels().length; y++) {
                String sChannelName = ConfigView.getChannels()[y];
                if (!s.isEmpty()) {
                    s += "; ";
                }
                s += "/opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/configtxgen -profile "+sChannelName+" -outputCreateChannelTx /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/channel-artifacts/"+sChannelName+".tx -channelID "+sChannelName;

            }
            // Queued ahead of the generated commands so FABRIC_CFG_PATH is already exported in the
            // same ssh session when configtxgen runs; the buffer joins both with ';'.
            runSSH("export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
            runSSH(s);

            runSSH_flush_nonTerminal(i);
        }
    }

    /**
     * Writes an anchor peer update transaction for each (channel, member) pair on server 0.
     * Members come from splitting getChannelMembers(i) on single spaces; e.g. members "Org1 Org2"
     * on channel c give Org1MSPanchors_channelc.tx and Org2MSPanchors_channelc.tx with -asOrg
     * Org1MSP and Org2MSP. peer_channel_update later reads files with exactly these names, so both
     * methods must keep the same naming pattern.
     */
    public void configtxgen_anchors() {
        // create anchor peer update artifacts
        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int k=0 ; k<1 ; k++) {
            String c = servers.get(k).sSSHLoginCommand;
            Log.clear();
            log_clear();

            String s = "";
            for (int i = 0; i<ConfigView.getChannels().length; i++) {
                String sChannelName = ConfigView.getChannels()[i];
                String sChannelMembers = ConfigView.getChannelMembers(i);
                String[] ss = sChannelMembers.split(" ");
                for (int y = 0; y<ss.length; y++) {
                    String sOrganization = ss[y];

                    // A member token is used only if it equals a configured organization name;
                    // tokens matching none, such as empty strings produced by doubled spaces,
                    // produce no command.
                    boolean b = false;
                    for (int x = 0; x < ConfigView.getOrganizations().length; x++) {
                        if (sOrganization.equals(ConfigView.getOrganizations()[x])) {
                            b = true;
                            break;
                        }
                    }

                    if (b) {
                        if (!s.isEmpty()) {
                            s += "; ";
                        }
                        s += "/opt/gopath/src/github.com/hyperledger/fabric/"+ build + "/bin/configtxgen -profile "+sChannelName+" -outputAnchorPeersUpdate /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/channel-artifacts/"+sOrganization+"MSPanchors_channel"+sChannelName+".tx -channelID "+sChannelName+" -asOrg "+sOrganization+"MSP";
                    }
                }

            }

            runSSH("export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
            runSSH(s);

            runSSH_flush_nonTerminal(k);
        }
    }

    /**
     * Starts the orderer and every peer, each in its own terminal window because the processes run
     * in the foreground there. For each host the command is queued and then runSSH_flush adds that
     * host's login command and opens the window. Returns without doing anything when
     * Config.checkPro() is false, as the other step methods that call it do.
     */
    public void start_network() {
        // Start Network

        if (!Config.checkPro()) {
            return;
        }

        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int i=0 ; i<servers.size() ; i++) {
            String c = servers.get(i).sSSHLoginCommand;
            // Host 0 of ssh.txt is the orderer; every later valid line is a peer host.
            boolean bOrderer = i == 0;

            Log.clear();
            log_clear();

            // start network:
            if (bOrderer) {
                // Start Orderer

                // stop orderer if running
                runSSH("sudo pkill orderer; sudo  FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig /opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/orderer");
            } else {
                // Start Peers

                // stop peers if running (kill peer and remove chaincode container)
                String s = "sudo pkill peer; sudo docker ps -aq | xargs sudo docker kill &> /dev/null; sudo docker ps -aq | xargs sudo docker rm -f &> /dev/null; sudo docker images | grep \"dev-\" | grep \"chaincode1\" | xargs sudo docker rmi -f &> /dev/null; sudo docker images | grep \"<none>\" | xargs sudo docker rmi -f &> /dev/null; sudo chmod -R 0777 /var/hyperledger; " + " sudo FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig /opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer node start";
                if (OSDetector.isWindows()) {
                    s = s.replace("\"", "\"\"");
                }
                runSSH(s);
            }

            // One window per host; the flush empties the buffer, so the next host's command starts
            // fresh.
            runSSH_flush(c);
        }
    }

    /**
     * Creates every configured channel from its .tx artifact, acting as the first member
     * organization of that channel: Network.peer_remote exports that organization's peer settings
     * ahead of each create. All creates run in one ssh session on server 0 against the first
     * orderer with TLS and its CA file. peer_channel_join later reads <channel>.block from the
     * home directory of that same host.
     */
    public void peer_channel_create() {
        // Create Channel for all channels

        if (!Config.checkPro()) {
            return;
        }

        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int x=0 ; x<1 ; x++) {

            Log.clear();
            log_clear();

            String s = "";

            // peer channel create for all channels
            for (int i = 0; i<ConfigView.getChannels().length; i++) {
                String sChannelName = ConfigView.getChannels()[i];

                String sChannelMembers = ConfigView.getChannelMembers(i);
                String[] ss = sChannelMembers.split(" ");

                // Get first channel member
                String sOrganization = ss[0];
                // y is the index of the first member in getOrganizations and is reused to pick the
                // matching entry of getPeers, so both arrays must be in the same order and the
                // member must be listed; when nothing matches, the loop ends with y equal to the
                // organization count.
                int y = 0;
                for (; y < ConfigView.getOrganizations().length; y++) {
                    if (sOrganization.equals(ConfigView.getOrganizations()[y])) {
                        break;
                    }
                }

                // Each channel contributes two segments, the peer exports and the create, each
                // separated from what came before by "; ".
                if (!s.isEmpty()) {
                    s += "; ";
                }
                s += Network.peer_remote(sOrganization, ConfigView.getDomain(ConfigView.getPeers()[y]));

                if (!s.isEmpty()) {
                    s += "; ";
                }
                // peer channel create
                s += "/opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer channel create -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -c "+sChannelName+" -f /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/channel-artifacts/" + sChannelName + ".tx --tls --cafile " + Network.orderer_cafile_remote(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0]));

            }

            runSSH("export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
            runSSH(s);

            runSSH_flush_nonTerminal(x);
        }
    }

    /**
     * Joins the peer of every member organization to each channel it belongs to, all from server 0
     * in one session. For each member the exports switch to that organization's peer right before
     * its join; with members "Org1 Org2" on channel c the session runs Org1 exports, join c.block,
     * Org2 exports, join c.block.
     */
    public void peer_channel_join() {
        // Join Channel for all organizations

        if (!Config.checkPro()) {
            return;
        }

        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int z=0 ; z<1 ; z++) {

            Log.clear();
            log_clear();

            String s = "";

            // peer channel join for every member of every channel
            for (int i = 0; i<ConfigView.getChannels().length; i++) {
                String sChannelName = ConfigView.getChannels()[i];

                String sChannelMembers = ConfigView.getChannelMembers(i);
                String[] ss = sChannelMembers.split(" ");

                // Same member lookup as in peer_channel_create: y indexes getPeers, so every
                // member token must be a configured organization.
                for (int q = 0; q < ss.length; q++) {
                    String sOrganization = ss[q];
                    int y = 0;
                    for (; y < ConfigView.getOrganizations().length; y++) {
                        if (sOrganization.equals(ConfigView.getOrganizations()[y])) {
                            break;
                        }
                    }

                    if (!s.isEmpty()) {
                        s += "; ";
                    }
                    s += Network.peer_remote(sOrganization, ConfigView.getDomain(ConfigView.getPeers()[y]));

                    // The join segment begins with cd to the home directory because -b names the
                    // block file by the relative path <channel>.block.
                    if (!s.isEmpty()) {
                        s += "; ";
                    }

                    // peer channel join
                    s += "cd; /opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer channel join -b " + sChannelName + ".block";
                }
            }

            runSSH("export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
            runSSH(s);

            runSSH_flush_nonTerminal(z);
        }
    }

    /**
     * Submits the anchor peer update for each (channel, member) pair to the first orderer with
     * TLS, under that member's exports, reading the <Org>MSPanchors_channel<channel>.tx files
     * written by configtxgen_anchors. Unlike that method it does not skip unmatched members, so
     * every member must be a configured organization for y to index getPeers.
     */
    public void peer_channel_update() {
        // Update Channel for all organizations

        if (!Config.checkPro()) {
            return;
        }

        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int z=0 ; z<1 ; z++) {

            Log.clear();
            log_clear();

            String s = "";

            // peer channel update for every member of every channel
            for (int i = 0; i<ConfigView.getChannels().length; i++) {
                String sChannelName = ConfigView.getChannels()[i];

                String sChannelMembers = ConfigView.getChannelMembers(i);
                String[] ss = sChannelMembers.split(" ");

                for (int q = 0; q < ss.length; q++) {
                    String sOrganization = ss[q];
                    int y = 0;
                    for (; y < ConfigView.getOrganizations().length; y++) {
                        if (sOrganization.equals(ConfigView.getOrganizations()[y])) {
                            break;
                        }
                    }

                    if (!s.isEmpty()) {
                        s += "; ";
                    }
                    s += Network.peer_remote(sOrganization, ConfigView.getDomain(ConfigView.getPeers()[y]));

                    if (!s.isEmpty()) {
                        s += "; ";
                    }
                    // peer channel update
                    s += "/opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer channel update -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -c " + sChannelName + " -f /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/channel-artifacts/" + sOrganization + "MSPanchors_channel" +sChannelName+".tx --tls --cafile " + Network.orderer_cafile_remote(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0]));
                }
            }

            runSSH("export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
            runSSH(s);

            runSSH_flush_nonTerminal(z);
        }
    }

    /**
     * Installs chaincode1 at version sVersion on each peer host from index 1 on, one ssh session
     * per host; host i uses organization i-1 and peer i-1 from ConfigView. The package path
     * depends on the chaincode language: Go by import path under GOPATH, Java and Node.js by
     * absolute directory, matching where cp_chaincode uploads the sources. When no language is
     * set, the command is emptied and only the ';' that runSSH appends is sent.
     */
    public void peer_chaincode_install2(String sVersion) {
        ArrayList<SSHConfig> servers = reloadSSHConfig();

        Log.clear();
        log_clear();

        for (int i=1 ; i<servers.size() ; i++) {
            String s = "";

            if (!s.isEmpty()) {
                s += "; ";
            }

            // Organization of this peer host
            String sOrganization = ConfigView.getOrganizations()[(i-1)];
            // Exports for this host's own organization, so the install lands on the peer that runs
            // on this host.
            s += Network.peer_remote(sOrganization, ConfigView.getDomain(ConfigView.getPeers()[i-1]));

            if (!s.isEmpty()) {
                s += "; ";
            }

            // Sets the config path, Go toolchain and GOPATH the install needs, and ends with the
            // binary directory without /bin, so each language branch below must begin with
            // /bin/peer.
            s += "export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig;export PATH=$PATH:~/go/bin/; export GOPATH=/opt/gopath; export GOROOT=~/go; /opt/gopath/src/github.com/hyperledger/fabric/" + build + "";

            if (Config.isChaincodeGo()) {
                s += "/bin/peer chaincode install -n chaincode1 -v " + sVersion + " -p github.com/chaincode/go";
            } else if (Config.isChaincodeJava()) {
                s += "/bin/peer chaincode install -l java -n chaincode1 -v " + sVersion + " -p /opt/gopath/src/github.com/chaincode/java";
            } else if (Config.isChaincodeNodeJS()) {
                s += "/bin/peer chaincode install -l node -n chaincode1 -v " + sVersion + " -p /opt/gopath/src/github.com/chaincode/node ";
            } else {
                s = "";
            }

            runSSH(s);

            runSSH_flush_nonTerminal(i);
        }
    }

    /**
     * Uploads the local chaincode to each peer host from index 1 on. For each host it first
     * creates the target directory through an ssh session on that host, then runs scp locally with
     * the host's key. Java also copies build.gradle and settings.gradle from Config.sGradlePath,
     * Node.js also copies package.json, and the final scp of the chaincode file itself runs after
     * the language branch. Local paths pass through Shell.esc and, on Windows, get double quotes
     * from scp_esc.
     */
    public void cp_chaincode() {
        // Copy Chaincode to all Peers

        if (!Config.checkPro()) {
            return;
        }

        ArrayList<SSHConfig> servers = reloadSSHConfig();

        Log.clear();
        log_clear();

        for (int i=1 ; i<servers.size() ; i++) {
            String s = "";

            if (Config.isChaincodeGo()) {
                // The directory is created and flushed before scp runs, since scp does not create
                // missing parent directories on the target.
                runSSH("cd /opt/gopath/src/github.com; mkdir -p chaincode/go");
                runSSH_flush_nonTerminal(i);
                s = "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sChaincodePath) + File.separator + Config.sChaincodeBaseFileName) + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/chaincode/go/";
            } else if (Config.isChaincodeJava()) {
                runSSH("cd /opt/gopath/src/github.com; mkdir -p chaincode/java/src/main/java/org/hyperledger/fabric/example");
                runSSH_flush_nonTerminal(i);
                s = "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sGradlePath) + File.separator + "build.gradle") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/chaincode/java/";
                log_info(s);
                Log.info(Shell.run(s));
                s = "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sGradlePath) + File.separator + "settings.gradle") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/chaincode/java/";
                log_info(s);
                Log.info(Shell.run(s));
                s = "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sChaincodePath) + File.separator + Config.sChaincodeBaseFileName) + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/chaincode/java/src/main/java/org/hyperledger/fabric/example/";
            } else if (Config.isChaincodeNodeJS()) {
                runSSH("cd /opt/gopath/src/github.com; mkdir -p chaincode/node");
                runSSH_flush_nonTerminal(i);
                s = "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sChaincodePath) + File.separator+ Config.sChaincodeBaseFileName) + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/chaincode/node/";
                log_info(s);
                Log.info(Shell.run(s));
                s = "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sChaincodePath) + File.separator+"package.json") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/chaincode/node/";
            }


            log_info(s);
            Log.info(Shell.run(s));
        }
    }

    /**
     * Chaincode version shared by install and instantiate: peer_chaincode_install sets it,
     * peer_chaincode_instantiate reads it and clean_and_build resets it to "1.0". It lives on the
     * singleton, so it persists between clicks until resetInstance.
     */
    String sVersion = "1.0";

    /**
     * Derives the next version from what peer host 1 reports: it lists installed chaincode there
     * under that peer's exports, lets ChaincodeView.getOldVersion pick the old version from the
     * output and adds one. E.g. an old version "2.0" gives 3.0 and sVersion "3.0"; an unparsable
     * value leaves d at 1.0 and gives "2.0". It then installs that version on all peer hosts.
     */
    public void peer_chaincode_install() {
        // Install Chaincode to all Peers

        if (!Config.checkPro()) {
            return;
        }

        String s = run_ssh_env(1);
        s += "/opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer chaincode list --installed";
        String k = run_ssh(s, 1);

        // run_ssh returns the listing output; the parse below falls back to 1.0 when getOldVersion
        // yields anything Double.parseDouble rejects.
        String old = ChaincodeView.getOldVersion(k);
        double d = 1.0;

        try {
            d = Double.parseDouble(old);
        } catch (NumberFormatException ex) {
        }

        d = d + 1.0;
        sVersion = "" + d;

        peer_chaincode_install2(sVersion);
    }

    /**
     * Chooses instantiate when sVersion is "1.0", the value clean_and_build sets, and upgrade for
     * any other value, such as "2.0" after one install, then runs the chosen action in a terminal
     * window.
     */
    public void peer_chaincode_instantiate() {
        // Instantiate Chaincode on all Peers

        if (!Config.checkPro()) {
            return;
        }

        String sAction = "";

        if (sVersion.equals("1.0")) {
            sAction = "instantiate";
        } else {
            sAction = "upgrade";
        }

        peer_chaincode_instantiate2(sVersion, sAction, true);
    }

    /**
     * Builds one instantiate or upgrade per channel, each under the exports of that channel's
     * first member organization, passing the channel's endorsement policy from
     * getChannelPolicies()[i] to -P and init arguments init, dummy, 0. Everything runs from server
     * 0. With bRunInTerminal false the commands go through run_ssh and its output is returned;
     * otherwise they open in a terminal window through runSSH_flush2 and "" is returned.
     */
    public String peer_chaincode_instantiate2(String sVersion, String sAction, boolean bRunInTerminal) {
        ArrayList<SSHConfig> servers = reloadSSHConfig();

        Log.clear();
        log_clear();

        // Only informational log text; the instantiation itself follows the same path for all
        // languages apart from the -l flag.
        if (Config.isChaincodeJava()) {
            Log.info("\nPlease note, Java chaincode instantiation might take time as it compiles chaincode and downloads docker container with java environment. Your computer need to be online in order to download packages for java.");
        } else if (Config.isChaincodeNodeJS()) {
            Log.info("\nThe instantiation of the Node.js chaincode will take roughly a minute. The command is not hanging; rather it is installing the fabric-shim layer as the image is being compiled. Your computer need to be online in order to download packages for node.");
        }
        for (int z=0 ; z<1 ; z++) {
            String c = servers.get(z).sSSHLoginCommand;
            String s = "";
            for (int i = 0; i<ConfigView.getChannels().length; i++) {
                String sChannelName = ConfigView.getChannels()[i];
                String sChannelMembers = ConfigView.getChannelMembers(i);
                String[] ss = sChannelMembers.split(" ");
                String sChannelPolicy = ConfigView.getChannelPolicies()[i];
                // Get first channel member
                String sOrganization = ss[0];
                int y = 0;
                for (; y < ConfigView.getOrganizations().length; y++) {
                    if (sOrganization.equals(ConfigView.getOrganizations()[y])) {
                        break;
                    }
                }


                if (!s.isEmpty()) {
                    s += "; ";
                }
                s += Network.peer_remote(sOrganization, ConfigView.getDomain(ConfigView.getPeers()[y]));

                if (!s.isEmpty()) {
                    s += "; ";
                }

                String sLanguage = "";
                // Go is the peer CLI's default chaincode language, so -l is added only for Java
                // and Node.js.
                if (!Config.isChaincodeGo()) {
                    if (Config.isChaincodeJava()) {
                        sLanguage=" -l java ";
                    } else if (Config.isChaincodeNodeJS()) {
                        sLanguage=" -l node ";
                    }
                }
                // On Windows the whole command ends up inside double quotes, so every double quote
                // in the policy and the JSON arguments is written as \" here; e.g. a policy
                // containing "x" is passed as \"x\" inside the outer escaped quotes.
                if (OSDetector.isWindows()) {
                    sChannelPolicy = sChannelPolicy.replace("\"", "\\\"");

                    s += "/opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer chaincode " + sAction + " -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " --tls --cafile " + Network.orderer_cafile_remote(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -C " + sChannelName + " -n chaincode1 -v " + sVersion + sLanguage + " -c '{\\\"Args\\\":[\\\"init\\\", \\\"dummy\\\", \\\"0\\\"]}' -P \\\"" + sChannelPolicy + "\\\"";
                } else {
                    s += "/opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer chaincode " + sAction + " -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " --tls --cafile " + Network.orderer_cafile_remote(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -C " + sChannelName + " -n chaincode1 -v " + sVersion + sLanguage + " -c '{\"Args\":[\"init\", \"dummy\", \"0\"]}' -P \"" + sChannelPolicy + "\"";
                }
            }

            // On Windows an echo is queued first so the terminal shows a wait message before the
            // long-running command.
            if (OSDetector.isWindows()) {
                runSSH("echo \"peer chaincode instantiate. Please wait...it will take some time!\"");
            } else {
                // The terminal gets the commands in single quotes as they are; run_ssh escapes its own.
                if (bRunInTerminal) {
                    s = s.replace("'", "'\"'\"'");
                }
            }
            runSSH("export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
            runSSH(s);

            // The non-terminal path passes the raw text to run_ssh, which applies its own quote
            // escaping for the local shell.
            if (!bRunInTerminal) {
                return runSSH_flush_nonTerminal(0);
            } else {
                runSSH_flush2(c);
                return "";
            }
        }
        return "";
    }

    /**
     * Reads key dummy from chaincode1 on the first channel through peer host 1. The four-argument
     * overload runs the command with only FABRIC_CFG_PATH exported and returns the full command
     * text, which is then logged after CLIView.getLoginCommand(1, true) with single quotes
     * escaped, so the user sees a repeatable command line.
     */
    public void peer_chaincode_query() {
        // Read

        if (!Config.checkPro()) {
            return;
        }

        // Organization and peer are passed along, but the overload used below turns exports off,
        // so they do not reach the command.
        String sOrganization = ConfigView.getOrganizations()[0];
        String sPeer = ConfigView.getDomain(ConfigView.getPeers()[0]);
        String channel = ConfigView.getChannels()[0];
        String chaincode = "chaincode1";

        int nPeer = 1;
        String sSSHLoginCommand = CLIView.getLoginCommand(nPeer, true);

        // peer is prefixed with the full binary path by
        // run_command_on_peer_via_ssh_and_return_executed_command because the command starts with
        // "peer ".
        String m = "peer chaincode query -C " + channel + " -n " + chaincode + " -c '{\"Args\":[\"get\",\"dummy\"]}'";
        String s = getInstance().run_command_on_peer_via_ssh_and_return_executed_command(sOrganization, sPeer, nPeer, m);

        Log.info("Let\u2019s query for the value of dummy to make sure the chaincode was properly instantiated and the state DB was populated: ");
        log_info(sSSHLoginCommand + getInstance().esc_multiple_ssh_commands_with_setting(s, true), "peer ");
    }

    /**
     * Runs sCommand unchanged on server nPeer after exporting FABRIC_CFG_PATH and returns the
     * command, not its output; the output only reaches the log through runSSH_flush_nonTerminal.
     */
    public String run_history_command_on_peer_via_ssh_and_return_executed_command(int nPeer, String sCommand) {

        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int i=0 ; i<1 ; i++) {
            String c = servers.get(i).sSSHLoginCommand;

            Log.clear();
            log_clear();

            runSSH("export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
            runSSH(sCommand);

            runSSH_flush_nonTerminal(nPeer);

            return sCommand;
        }
        return "";
    }

    /**
     * Exports the peer settings and returns the command's output instead of its text.
     */
    public String run_command_on_peer_via_ssh_and_return_output(String sOrganization, String sPeer, int nPeer, String sCommand) {
        return run_command_on_peer_via_ssh_and_return_executed_command(sOrganization, sPeer, nPeer, sCommand, true, true);
    }

    /**
     * Runs without peer exports and returns the executed command text, as peer_chaincode_query
     * logs it.
     */
    public String run_command_on_peer_via_ssh_and_return_executed_command(String sOrganization, String sPeer, int nPeer, String sCommand) {
        return run_command_on_peer_via_ssh_and_return_executed_command(sOrganization, sPeer, nPeer, sCommand, false, false);
    }

    public String sWORKAROUNDReturned = "";

    /**
     * Runs one command on server nPeer and returns either its output or the assembled command. A
     * command starting with "peer " or "configtxlator " gets the full binary path; e.g. "peer
     * channel list" becomes /opt/gopath/src/github.com/hyperledger/fabric/.build/bin/peer channel
     * list. The returned command text lacks the ';' that runSSH appends to the buffer.
     */
    public String run_command_on_peer_via_ssh_and_return_executed_command(String sOrganization, String sPeer, int nPeer, String sCommand, boolean bAllExportValues, boolean bReturnOutput) {
        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int i=0 ; i<1 ; i++) {
            String c = servers.get(i).sSSHLoginCommand;

            Log.clear();
            log_clear();

            String s = "";

            if (!s.isEmpty()) {
                s += "; ";
            }

            // Peer exports are added only when requested and an organization is given; an empty
            // organization runs the command with just FABRIC_CFG_PATH.
            if (bAllExportValues && !sOrganization.isEmpty()) {
                s += Network.peer_remote(sOrganization, sPeer);

                if (!s.isEmpty()) {
                    s += "; ";
                }
            }

            s += "export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig; ";

            if (sCommand.startsWith("peer ") || sCommand.startsWith("configtxlator ")) {
                s += "/opt/gopath/src/github.com/hyperledger/fabric/"+ DeployView.build+"/bin/" + sCommand;
            } else {
                s += sCommand;
            }


            runSSH(s);

            // The flush clears the buffer and returns the ssh output; log display of the command
            // is off here.
            String sReturn = runSSH_flush_nonTerminal(nPeer, false);

            if (bReturnOutput) {
                return sReturn;
            } else {
                return s;
            }

        }
        return "";
    }

    /**
     * Asks for a new value of key dummy, defaulting to 999, and writes it through chaincode1's set
     * function on the first channel via the first orderer with TLS, running on peer host 1 without
     * peer exports. Closing the dialog without a result returns before anything is queued. The
     * logged line pairs peer 1's login command with the escaped invoke so the user can rerun it.
     */
    public void peer_chaincode_invoke() {
        // Write

        if (!Config.checkPro()) {
            return;
        }

        String sValue = "";
        TextInputDialog dialog = new TextInputDialog("999");
        dialog.setTitle("peer chaincode invoke");
        dialog.setHeaderText("Set a value for key 'dummy'");
        dialog.setContentText("Please enter a value:");
        Optional<String> result = dialog.showAndWait();
        // showAndWait yields an empty Optional when the dialog is cancelled, which ends the step.
        if (result.isPresent()) {
            sValue = result.get();
        } else {
            return;
        }

        String chaincode = "chaincode1";

        int nPeer = 1;
        String sSSHLoginCommand = CLIView.getLoginCommand(nPeer, true);

        ArrayList<SSHConfig> servers = reloadSSHConfig();

        Log.clear();
        log_clear();

        String s = "";

        for (int i=0; i<1 ; i++) {
            String c = servers.get(i).sSSHLoginCommand;

            if (!s.isEmpty()) {
                s += "; ";
            }

            String sChannel = ConfigView.getChannels()[0];

            for (int z = 0; z < 1; z++) {


                if (!s.isEmpty()) {
                    s += "; ";
                }

                s += "export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig; ";

                // The value sits inside a JSON string inside a single-quoted shell argument, so
                // json_arg_in_single_quotes escapes it for both layers before it is embedded.
                s += "/opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/peer chaincode invoke -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + "  --tls --cafile " + Network.orderer_cafile_remote(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " -C " + sChannel + " -n " + chaincode + " -c '{\"Args\":[\"set\",\"dummy\",\""+json_arg_in_single_quotes(sValue)+"\"]}'";
            }
            runSSH(s);

            runSSH_flush_nonTerminal(nPeer, false);

            Log.info("Now let\u2019s change the value of dummy. This transaction will cut a new block and update the state DB.");
            log_info(sSSHLoginCommand + getInstance().esc_multiple_ssh_commands_with_setting(s, true), "peer ");
        }
    }

    /**
     * First part of host preparation: a background Task installs docker.io on every host over ssh
     * while the FX thread waits in the progress alert's showAndWait. The alert offers only Cancel;
     * the Task's failed, succeeded and cancelled handlers report the state and close the alert on
     * the FX thread. Only success continues with connect_and_install2.
     */
    public void connect_and_install() {
        // Connect and Install Prerequisites

        if (!Config.checkPro()) {
            return;
        }

        InstallationView.alert = new Alert(Alert.AlertType.INFORMATION);
        InstallationView.alert.setTitle("Connect and Install. Please wait. It will take a minute...");
        InstallationView.alert.setHeaderText("Preparing...");
        InstallationView.alert.setContentText("");
        ProgressIndicator progressIndicator = new ProgressIndicator();
        InstallationView.alert.setGraphic(progressIndicator);

        // Removes the default OK button so the user can only cancel; the alert otherwise closes
        // through the Task handlers.
        InstallationView.alert.getButtonTypes().clear();
        InstallationView.alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        // create a task to do the heavy task on background
        Task<Void> task = new Task<Void>() {
            {
                setOnFailed(event -> {
                    InstallationView.progressInfo("Failed");
                    Platform.runLater(new Runnable() {
                        public void run() {
                            InstallationView.alert.hide();
                            InstallationView.alert.close();
                        }
                    });
                });

                setOnSucceeded(event -> {
                    InstallationView.progressInfo("Succeeded");
                    Platform.runLater(new Runnable() {
                        public void run() {
                            InstallationView.alert.hide();
                            InstallationView.alert.close();

                            // Continue with Part II once the progress alert's loop has been left
                            Platform.runLater(() -> connect_and_install2());
                        }
                    });
                });

                setOnCancelled(event -> {
                    InstallationView.progressInfo("Cancelled");
                    Platform.runLater(new Runnable() {
                        public void run() {
                            InstallationView.alert.hide();
                            InstallationView.alert.close();
                        }
                    });
                });
            }
            // Runs on the task thread; each host gets apt-get update and the docker install in one
            // synchronous ssh session, with YES piped into the install's prompt, and progressInfo
            // shows the current host count such as 2 of 3.
            @Override protected Void call() throws Exception {
                ArrayList<SSHConfig> servers = reloadSSHConfig();
                log_clear();
                Log.clear();
                for (int i=0 ; i<servers.size() ; i++) {
                    InstallationView.progressInfo((i+1) + " of " + servers.size() + "\n\nInstall Docker on " + servers.get(i).sSSHUserName);

                    runSSH("sudo apt-get update");
                    runSSH("echo \"YES\" | sudo apt install docker.io");

                    runSSH_flush_nonTerminal(i);
                }

                return null;
            }
        };

        // run the task using a thread
        Thread taskThread = new Thread(task);
        taskThread.start();

        // cancel the task if the dialog was cancelled while it is still running
        Optional<ButtonType> result = InstallationView.alert.showAndWait();
        // Closing the alert from a handler also returns here, so task.isRunning() keeps a task
        // that already ended from being cancelled.
        if (result.isPresent() && result.get() == ButtonType.CANCEL && task.isRunning()) {
            task.cancel();
        }
    }

    /**
     * Second part, one terminal window per host: on non-Windows systems it first restricts the key
     * file to mode 400 locally, then installs build tools, docker-compose, Java or Node.js tooling
     * by chaincode language and the Go toolchain, clones Fabric into /opt/gopath, checks out
     * release-1.4 and builds. Host 0 builds peer, orderer, their docker images, configtxgen and
     * cryptogen; other hosts build peer, its image and configtxlator, the tools the later steps
     * call on each kind of host.
     */
    public void connect_and_install2() {

        ArrayList<SSHConfig> servers = reloadSSHConfig();
        log_clear();
        Log.clear();
        Log.info("Connect and Install. Please wait. It will take a minute...");

        for (int i=0 ; i<servers.size() ; i++) {
            String c = servers.get(i).sSSHLoginCommand;

            if (!OSDetector.isWindows()) {
                // ssh refuses private key files that others can read, hence mode 400 before any
                // login to the host.
                Log.info(Shell.run("chmod 400 " + servers.get(i).sSSHLoginPEMFilePath));
            }

            boolean bOrderer = i == 0;

            runSSH("sudo apt-get update");
            runSSH("sudo apt-get install -y libltdl3-dev");
            runSSH("sudo apt-get install -y build-essential");
            runSSH("echo \"YES\" | sudo sudo apt install make");
            runSSH("echo \"YES\" | sudo apt install docker-compose");
            if (Config.isChaincodeJava()) {
                runSSH("echo \"YES\" | sudo apt install gradle");
                runSSH("echo \"YES\" | sudo apt install openjdk-8-jdk-headless ");
            }
            if (Config.isChaincodeNodeJS()) {
                runSSH("echo \"YES\" | sudo apt install nodejs");
                runSSH("echo \"YES\" | sudo apt install npm -g");
            }
            // Replaces any earlier ./go in the login directory with the downloaded toolchain,
            // which the GOROOT=~/go settings below point at.
            runSSH("rm -rf ./go; wget https://storage.googleapis.com/golang/go1.10.5.linux-amd64.tar.gz; tar xpzf go1.10.5.linux-amd64.tar.gz");

            // One multi-line script recreating /var/hyperledger and the Fabric tree under the
            // login user's ownership, then building with GOPATH, GOROOT and PATH given inline to
            // sudo; for Java chaincode the tree is hard-reset to tag v1.4.0 before building.
            runSSH(   "sudo mkdir -p /var/hyperledger;\n" +
                        "sudo chown $(whoami):$(whoami) /var/hyperledger;\n" +
                        "sudo rm -rf /opt/gopath/src/github.com/hyperledger/fabric;\n" +
                        "sudo mkdir -p /opt/gopath/src/github.com/hyperledger/fabric;\n"+
                        "sudo chown -R $(whoami):$(whoami) /opt/gopath/;\n"+
                        "sudo rm -rf /opt/gopath/src/github.com/hyperledger/fabric/build;\n"+
                        "sudo git clone https://github.com/hyperledger/fabric /opt/gopath/src/github.com/hyperledger/fabric;\n"+
                        " cd /opt/gopath/src/github.com/hyperledger/fabric;\n"+
                        "sudo git pull; git fetch;"+
                        "sudo git checkout release-1.4;"+
                        (Config.isChaincodeJava() ? "git reset --hard v1.4.0;" : "") +
                        "sudo GOPATH=/opt/gopath GOROOT=~/go PATH=$PATH:~/go/bin/ make gotools;\n" +
                        (bOrderer ? "sudo GOPATH=/opt/gopath GOROOT=~/go PATH=$PATH:~/go/bin/ make peer orderer peer-docker orderer-docker configtxgen cryptogen" : "sudo GOPATH=/opt/gopath GOROOT=~/go PATH=$PATH:~/go/bin/ make peer peer-docker configtxlator") +
                        "; sudo chmod -R 0777 /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig  ");

            // Opens the window with this host's login command and the escaped buffer; the install
            // and build output appears there, not in the log.
            runSSH_flush(c);
        }
    }

    /**
     * Pending remote commands; a flush sends the whole buffer to one host and empties it, so
     * commands queued for different hosts must be separated by a flush.
     */
    private String sSSHCommands = "";
    /**
     * Output of the last non-terminal flush, also written to the log.
     */
    private String sSSHCommandsNonTerminal1 = "";
    /**
     * Command text sent by the last non-terminal flush.
     */
    private String sSSHCommandsNonTerminal2 = "";
    /**
     * Appends without a separator, for callers that place their own ';', as the /etc/hosts loop in
     * clean_and_build does.
     */
    private void runSSH2(String s) {
        sSSHCommands += s;
    }
    /**
     * Appends the command and a ';'; e.g. runSSH("a") then runSSH("b") leaves "a;b;" in the
     * buffer.
     */
    private void runSSH(String s) {
        sSSHCommands += s + ";";
    }
    /**
     * Flush with the command text kept out of log_info.
     */
    private String runSSH_flush_nonTerminal(int nServer) {
        return runSSH_flush_nonTerminal(nServer, false);
    }
    /**
     * Sends the buffer to server nServer through run_ssh, waiting for it to finish, logs the
     * output and optionally the commands, empties the buffer and returns the output so callers can
     * inspect it, as clean_and_build does.
     */
    private String runSSH_flush_nonTerminal(int nServer, boolean bShow_log_info) {
        String k = run_ssh(sSSHCommands, nServer);
        sSSHCommandsNonTerminal1 = k;
        sSSHCommandsNonTerminal2 = sSSHCommands;
        Log.info(sSSHCommandsNonTerminal1);

        if (bShow_log_info) {
            log_info(sSSHCommandsNonTerminal2, "peer ");
        }

        sSSHCommands = "";

        return k;
    }
    /**
     * Opens a terminal with login command s and the raw buffer in double quotes on Windows or
     * single quotes elsewhere, without escaping, so callers must escape quotes beforehand, as
     * peer_chaincode_instantiate2 does. StrictHostKeyChecking=no lets ssh reach a host missing
     * from known_hosts without a prompt.
     */
    private void runSSH_flush2(String s) {
        if (OSDetector.isWindows()) {
            Terminal.runInNewWindow(s + " -o StrictHostKeyChecking=no \"" + sSSHCommands + "\"");
        } else {
            Terminal.runInNewWindow(s + " -o StrictHostKeyChecking=no '" + sSSHCommands + "'");
        }

        log_info(sSSHCommands);
        sSSHCommands = "";
    }
    /**
     * Escapes with the docker setting of CLIView applied as it stands.
     */
    public String esc_multiple_ssh_commands_with_setting(String s) {
        return esc_multiple_ssh_commands_with_setting(s, false);
    }
    /**
     * Produces the part that follows an ssh login command: options plus the quoted remote command.
     * Single quotes become '"'"' unless CLIView.bCLIUseDocker is set without the override; on
     * Windows double quotes then become \" and the result goes in double quotes, elsewhere in
     * single quotes. E.g. on Linux without docker, echo 'x' becomes -o StrictHostKeyChecking=no
     * 'echo '"'"'x'"'"''.
     */
    public String esc_multiple_ssh_commands_with_setting(String s, boolean bOverridebCLIUseDocker) {
        // Escape single quotes unless the CLI runs in Docker (or the override is set)
        if (!CLIView.bCLIUseDocker || bOverridebCLIUseDocker) {
            s = s.replace("'", "'\"'\"'");
        }
        if (OSDetector.isWindows()) {
            s = s.replace("\"", "\\\"");
            if (CLIView.bCLIUseDocker && !bOverridebCLIUseDocker) {
                return " -o StrictHostKeyChecking=no \"" + s + "\"";
            } else {
                return " -o StrictHostKeyChecking=no \"" + s + "\"";
            }
        } else {
            if (CLIView.bCLIUseDocker && !bOverridebCLIUseDocker) {
                return " -o StrictHostKeyChecking=no '" + s + "'";
            } else {
                return " -o StrictHostKeyChecking=no '" + s + "'";
            }
        }
    }
    /**
     * Terminal flush with escaping: the buffer goes through esc_multiple_ssh_commands_with_setting
     * and is appended to the login command s, then the buffer is logged and emptied.
     */
    private void runSSH_flush(String s) {
        String k = esc_multiple_ssh_commands_with_setting(sSSHCommands);

        if (OSDetector.isWindows()) {
        }

        Terminal.runInNewWindow(s + k);
        log_info(sSSHCommands);
        sSSHCommands = "";
    }

    /**
     * Resets and configures every host for Fabric in a background Task while the FX thread waits
     * in a progress alert with only Cancel. Per host it registers all hosts in /etc/hosts, clears
     * the sampleconfig directories and uploads configuration; the orderer generates crypto
     * material and the genesis block, which are downloaded to the local deploy folder, and each
     * peer then receives its own part. Finally the channel and anchor artifacts are generated on
     * the orderer.
     */
    public void clean_and_build() {
        // Clean & Build for all Organizations

        if (!Config.checkPro()) {
            return;
        }

        InstallationView.alert = new Alert(Alert.AlertType.INFORMATION);
        InstallationView.alert.setTitle("Clean and Build. Please wait...");
        InstallationView.alert.setHeaderText("Preparing...");
        InstallationView.alert.setContentText("");
        ProgressIndicator progressIndicator = new ProgressIndicator();
        InstallationView.alert.setGraphic(progressIndicator);
        InstallationView.alert.getButtonTypes().clear();
        InstallationView.alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        // create a task to do the heavy task on background
        Task<Void> task = new Task<Void>() {
            {
                setOnFailed(event -> {
                    InstallationView.progressInfo("Failed");
                    Platform.runLater(new Runnable() {
                        public void run() {
                            InstallationView.alert.hide();
                            InstallationView.alert.close();
                        }
                    });
                });

                setOnSucceeded(event -> {
                    InstallationView.progressInfo("Succeeded");
                    Platform.runLater(new Runnable() {
                        public void run() {
                            InstallationView.alert.hide();
                            InstallationView.alert.close();
                        }
                    });
                });

                setOnCancelled(event -> {
                    InstallationView.progressInfo("Cancelled");
                    Platform.runLater(new Runnable() {
                        public void run() {
                            InstallationView.alert.hide();
                            InstallationView.alert.close();
                        }
                    });
                });
            }
            @Override protected Void call() throws Exception {
                // Resets the shared version so the next peer_chaincode_instantiate performs a
                // first instantiate.
                sVersion = "1.0";
                ArrayList<SSHConfig> servers = reloadSSHConfig();
                log_clear();
                Log.clear();

                // Regenerates crypto-config.yaml and configtx.yaml from ConfigView before they are
                // uploaded to the orderer below.
                ConfigView.generateFile_crypto_config_yaml();
                ConfigView.generateFile_configtx_yaml();


                // Hosts run in file order, and host 0 must come first: it produces the crypto
                // material that later hosts receive from the local copy. isCancelled is checked
                // between stages, so a cancel takes effect at the next check rather than
                // mid-command.
                for (int i=0 ; i<servers.size() && !isCancelled(); i++) {
                    boolean bOrderer = i == 0;

                    InstallationView.progressInfo((i+1) + " of " + servers.size() + "\n\n" + servers.get(i).sSSHUserName + ":\n\nAdd hosts to /etc/hosts");

                    // Add all IP addresses and hostnames to /etc/hosts if missing
                    for (int x=0 ; x<servers.size() && !isCancelled(); x++) {
                        // Every host learns every host's private IP under both its hostname and
                        // peer0.<hostname>; grep -q skips names already present, so reruns add no
                        // duplicates. runSSH2 with explicit ';' joins the if/fi blocks, e.g. two
                        // hosts give four blocks.
                        if (x > 0) {
                            runSSH2(";");
                        }
                        runSSH2( "if ! grep -q " + servers.get(x).sHostname + " /etc/hosts; then " + "echo \"" + servers.get(x).sPrivateIP +  " " + servers.get(x).sHostname+ "\" | sudo tee -a /etc/hosts >/dev/null; fi");
                        runSSH2( ";if ! grep -q  peer0." + servers.get(x).sHostname + " /etc/hosts; then " + "echo \"" + servers.get(x).sPrivateIP +  " peer0." + servers.get(x).sHostname+ "\" | sudo tee -a /etc/hosts >/dev/null; fi");

                    }
                    if (!isCancelled()) {
                        runSSH_flush_nonTerminal(i);
                    }

                    InstallationView.progressInfo((i+1) + " of " + servers.size() + "\n\n" + servers.get(i).sSSHUserName + ":\n\nPrepare directories");

                    // Clears ledger data and resets msp, crypto, tls and core.yaml in sampleconfig
                    // so each build starts from empty material.
                    runSSH("sudo rm -rf /var/hyperledger/production/*");
                    runSSH("cd /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
                    runSSH("sudo rm -rf msp");
                    runSSH("sudo rm -rf crypto");
                    runSSH("mkdir crypto");
                    runSSH("sudo rm -rf tls");
                    runSSH("sudo mkdir tls");
                    runSSH("sudo rm core.yaml");

                    // The orderer also drops configtx.yaml, orderer.yaml and the channel artifacts
                    // it will regenerate; peers instead get empty crypto-config and crypto
                    // directories for the material uploaded later.
                    if (bOrderer) {
                        runSSH("sudo rm configtx.yaml");
                        runSSH("sudo rm orderer.yaml");
                        runSSH("sudo rm -rf crypto-config");
                        runSSH("sudo mkdir crypto-config");

                        runSSH("sudo rm -rf channel-artifacts");
                        runSSH("sudo mkdir channel-artifacts");
                    } else {
                        runSSH("sudo rm -rf crypto-config");
                        runSSH("sudo mkdir crypto-config");

                        // The buffered commands share one shell session, so this cd into crypto
                        // carries over and ordererOrganizations with the orderer's domain is
                        // created under crypto.
                        runSSH("cd crypto; sudo mkdir peerOrganizations");


                        String sDomain = ConfigView.getDomain(ConfigView.getOrderers()[0]);
                        runSSH("sudo mkdir ordererOrganizations; cd ordererOrganizations; sudo mkdir " + sDomain);
                    }

                    if (!isCancelled()) {
                        runSSH_flush_nonTerminal(i);
                    }

                    InstallationView.progressInfo((i+1) + " of " + servers.size() + "\n\n" + servers.get(i).sSSHUserName + ":\n\nCopy files");

                    // The orderer receives orderer.yaml, core.yaml copied unchanged from
                    // core_src.yaml, and the generated crypto-config.yaml and configtx.yaml,
                    // joined by Config.cmdSeperator into one local shell run.
                    if (bOrderer) {
                        // Copy configuration files to the orderer
                        FileSystem.copy(Config.sDeployLocalPath + "core_src.yaml", Config.sDeployLocalPath + "core.yaml");

                        String s = "";
                        s += "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "orderer.yaml") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/";
                        s += Config.cmdSeperator + "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "core.yaml") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/";
                        s += Config.cmdSeperator + "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sNetworkPath) + File.separator + "crypto-config.yaml") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/";
                        s += Config.cmdSeperator + "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sNetworkPath) + File.separator + "configtx.yaml") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/";

                        if (!isCancelled()) {
                            log_info(s);
                            Log.info(Shell.run(s));
                        }
                    } else {
                        String s = "";

                        // Create core.yaml for this peer from the template
                        String s2 = FileSystem.readFileUTF8(Config.sDeployLocalPath + "core_src.yaml");

                        // Peer host i uses organization i-1 and peer i-1: the template's
                        // placeholder peer name becomes sPeer and OrgMSP becomes e.g. Org1MSP for
                        // Org1. The local core.yaml is rewritten for each host, so each upload
                        // must follow its own write.
                        String sOrganization = ConfigView.getOrganizations()[(i-1)];
                        String sPeer = ConfigView.getPeers()[(i-1)];
                        s2 = s2.replace("peer0.org.chaincoder.org", sPeer);
                        s2 = s2.replace("OrgMSP", sOrganization+"MSP");
                        FileSystem.writeFileUTF8(Config.sDeployLocalPath + "core.yaml", s2);

                        s += "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "core.yaml") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/";

                        if (!isCancelled()) {
                            log_info(s);
                            Log.info(Shell.run(s));
                        }
                    }

                    // On the orderer, cryptogen builds every organization's keys from
                    // crypto-config.yaml, the orderer's own msp and tls go to crypto and tls,
                    // configtxgen writes genesis.block from profile OrdererGenesis, and the whole
                    // crypto-config tree is copied into crypto.
                    if (bOrderer) {

                        InstallationView.progressInfo((i+1) + " of " + servers.size() + "\n\n" + servers.get(i).sSSHUserName + ":\n\nOrderer generates crypto material");

                        runSSH("cd /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");
                        runSSH("sudo FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig /opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/cryptogen generate --config=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config.yaml");

                        String sDomain = ConfigView.getDomain(ConfigView.getOrderers()[0]);
                        String sOrderer = ConfigView.getOrderers()[0];
                        runSSH("cd /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config/ordererOrganizations/"+sDomain+"/orderers/"+sOrderer);

                        runSSH("sudo cp -r ./msp/* /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto");
                        runSSH("sudo cp -r ./tls/* /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/tls");

                        runSSH("sudo FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig /opt/gopath/src/github.com/hyperledger/fabric/" + build + "/bin/configtxgen -profile OrdererGenesis -outputBlock /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/genesis.block");

                        runSSH("cd /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config");
                        runSSH("sudo cp -r ./* /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto");

                        runSSH("sudo chmod -R 0777 /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");

                        if (!isCancelled()) {
                            // If the output shows either tool binary missing, call returns here,
                            // ending the task and skipping the peer hosts and the channel artifact
                            // steps.
                            String k = runSSH_flush_nonTerminal(i);
                            if (k.contains("cryptogen: No such file or directory")){
                                return null;
                            }
                            if (k.contains("configtxgen: No such file or directory")){
                                return null;
                            }
                        }

                        // Recreate local directories for the crypto material
                        FileSystem.rmdir(Config.sDeployLocalPath+"crypto-config");
                        FileSystem.rmdir(Config.sDeployLocalPath+"ordererOrganizations");
                        FileSystem.rmdir(Config.sDeployLocalPath+"peerOrganizations");
                        FileSystem.mkdir(Config.sDeployLocalPath+"crypto-config");
                        FileSystem.mkdir(Config.sDeployLocalPath+"crypto-config"+File.separator+"ordererOrganizations");
                        FileSystem.mkdir(Config.sDeployLocalPath+"crypto-config"+File.separator+"peerOrganizations");
                        FileSystem.mkdir(Config.sDeployLocalPath+"ordererOrganizations");
                        FileSystem.mkdir(Config.sDeployLocalPath+"peerOrganizations");
                        // The downloaded material lands in three places: crypto-config with both
                        // subtrees, and top-level ordererOrganizations and peerOrganizations; the
                        // peer branch below uploads from exactly these paths.
                        if (!isCancelled()) {
                            String k = Shell.run("scp  -i " + servers.get(i).sSSHUserPrivateKey + " -r " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config/ordererOrganizations/* " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "crypto-config" + File.separator +"ordererOrganizations"));
                            Log.info(k);

                            Log.info(Shell.run("scp  -i " + servers.get(i).sSSHUserPrivateKey + " -r " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config/peerOrganizations/* " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "crypto-config" + File.separator +"peerOrganizations")));
                            Log.info(Shell.run("scp  -i " + servers.get(i).sSSHUserPrivateKey + " -r " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config/ordererOrganizations/* " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "ordererOrganizations")));
                            Log.info(Shell.run("scp  -i " + servers.get(i).sSSHUserPrivateKey + " -r " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config/peerOrganizations/* " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "peerOrganizations")));
                        }
                    } else {
                        runSSH("sudo chmod -R 0777 /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig");

                        if (!isCancelled()) {
                            runSSH_flush_nonTerminal(i);
                        }

                        // Crypto material reaches peers from the local copy made during the
                        // orderer pass, never from the orderer directly.
                        InstallationView.progressInfo((i+1) + " of " + servers.size() + "\n\n" + servers.get(i).sSSHUserName + ":\n\nCopy crypto material");

                        String s = "";

                        String sOrganization = ConfigView.getOrganizations()[(i-1)];
                        String sDomain = ConfigView.getDomain(ConfigView.getOrderers()[0]);

                        s += "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "peerOrganizations" + File.separator + sOrganization + "." + sDomain + File.separator + "peers" +  File.separator + "peer0." + sOrganization  + "." + sDomain + File.separator + "msp" + File.separator + "*") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto";
                        s += Config.cmdSeperator + "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "peerOrganizations" + File.separator + sOrganization + "." + sDomain + File.separator + "peers" +  File.separator + "peer0." + sOrganization  + "." + sDomain + File.separator + "tls" + File.separator + "*") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/tls";
                        s += Config.cmdSeperator + "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "crypto-config/*") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto-config";
                        s += Config.cmdSeperator + "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "ordererOrganizations/*") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/ordererOrganizations";
                        s += Config.cmdSeperator + "scp -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath) + "peerOrganizations/*") + " " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/crypto/peerOrganizations";
                        if (!isCancelled()) {
                            log_info(s);
                            Log.info(Shell.run(s));
                        }
                    }
                }

                // Channel and anchor artifacts are made on the orderer only after every host is
                // set up; each of these calls clears the log again.
                configtxgen_channel();
                configtxgen_anchors();

                return null;
            }
        };

        // run the task using a thread
        Thread taskThread = new Thread(task);
        taskThread.start();

        // cancel the task if the dialog was cancelled while it is still running
        Optional<ButtonType> result = InstallationView.alert.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.CANCEL && task.isRunning()) {
            task.cancel();
        }
    }

    /**
     * Refreshes configuration without rebuilding: deletes orderer.yaml on host 0 and core.yaml on
     * peer hosts over ssh, then uploads the local orderer.yaml, or a core.yaml made from
     * core_src.yaml with peer i-1 and organization i-1 filled in, the same substitution
     * clean_and_build applies.
     */
    public void fabricconfig_copy_only() {
        // Copy core.yaml, orderer.yaml to server

        ArrayList<SSHConfig> servers = reloadSSHConfig();
        for (int i = 0; i < servers.size(); i++) {
            boolean bOrderer = i == 0;

            if (bOrderer) {
                runSSH("rm /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/orderer.yaml");
            } else {
                runSSH("rm /opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/core.yaml");
            }

            // Each host's deletion is flushed before its upload, so the fresh file is not removed.
            String k = runSSH_flush_nonTerminal(i);

            Log.info(k);

            if (bOrderer) {
                String s = "";
                s += "scp  -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath)) +"orderer.yaml " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/";
                Log.info(Shell.run(s));
            } else {
                String s = "";

                String s2 = FileSystem.readFileUTF8(Config.sDeployLocalPath + "core_src.yaml");
                s2 = s2.replace("peer0.org.chaincoder.org", ConfigView.getPeers()[(i-1)]);
                s2 = s2.replace("OrgMSP", ConfigView.getOrganizations()[(i-1)] + "MSP");
                FileSystem.writeFileUTF8(Config.sDeployLocalPath+"core.yaml", s2);

                s += "scp  -i " + servers.get(i).sSSHUserPrivateKey + " -r " + scp_esc(Shell.esc(Config.sDeployLocalPath))+ "core.yaml " + servers.get(i).sSSHUserName + ":/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig/";

                Log.info(Shell.run(s));
            }
        }
    }

    /**
     * Opens ssh.txt, the host list every step rereads through reloadSSHConfig.
     */
    public void ssh() {
        Desktop.openFile(Config.sDeployLocalPath + File.separator + "ssh.txt");
    }

    /**
     * Parses ssh.txt on every call, so edits apply to the next step without a restart. Lines are
     * split on newline with carriage returns removed and blank lines dropped; only lines with
     * exactly four ';'-separated fields are kept and others are skipped without notice, so indices
     * count valid lines only. E.g. a blank line between the orderer and the first peer still
     * leaves that peer at index 1.
     */
    public ArrayList<SSHConfig> reloadSSHConfig() {
        String s = FileSystem.readFileUTF8(Config.sDeployLocalPath + File.separator + "ssh.txt");
        ArrayList<SSHConfig> servers = new ArrayList<SSHConfig>();

        String[] ss = s.split("\n");
        for (int i=0 ; i<ss.length ; i++) {
            String k = ss[i].trim().replace("\r","");
            k = k.trim();
            if (k.isEmpty()) continue;
            String[] kk = k.split(";");
            // Any other field count, such as a trailing ';' that adds an empty fifth field, drops
            // the whole line.
            if (kk.length == 4) {
                // Force pseudo-terminal allocation
                if (!kk[0].contains(" -t ")) {
                    // The check looks for -t with spaces on both sides, so an existing -t between
                    // other options is not added twice.
                    kk[0] += " -t ";
                }
                servers.add(new SSHConfig(kk[0], kk[1], kk[2], kk[3]));
            }
        }
        return servers;
    }

    // JSON string content placed inside a single-quoted shell argument
    private static String json_arg_in_single_quotes(String v) {
        StringBuilder sb = new StringBuilder();
        for (char ch : v.toCharArray()) {
            if (ch == '\\') {
                sb.append("\\\\");
            } else if (ch == '"') {
                sb.append("\\\"");
            } else if (ch == '\'') {
                sb.append("'\"'\"'");
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // OS dependent
    private static String scp_esc(String s) {
        // On Windows the whole escaped path goes in double quotes; on other systems the Shell.esc
        // result is returned unchanged.
        if (OSDetector.isWindows()) {
            s = "\"" + s + "\"";
        }
        return s;
    }

    /**
     * Prefix for a command on peer host nServer: exports FABRIC_CFG_PATH and the peer settings of
     * organization nServer-1, ending in "; " so a command can be appended directly, as
     * peer_chaincode_install does. nServer must be at least 1, since 0 would index organization
     * -1.
     */
    public String run_ssh_env(int nServer) {
        String sOrganization = ConfigView.getOrganizations()[(nServer-1)];
        String sPeer = ConfigView.getDomain(ConfigView.getPeers()[(nServer-1)]);

        String s = "export FABRIC_CFG_PATH=/opt/gopath/src/github.com/hyperledger/fabric/sampleconfig";
        if (!s.isEmpty()) {
            s += "; ";
        }

        // Export correct values
        s += Network.peer_remote(sOrganization, sPeer);

        if (!s.isEmpty()) {
            s += "; ";
        }

        return s;
    }

    /**
     * Last complete ssh command line built by run_ssh, public static so it can be read without the
     * instance.
     */
    public static String sExecutedSSHCommands = "";

    /**
     * Runs s on server nServer synchronously through Shell.run and returns its output; ssh.txt is
     * reread for each call.
     */
    public String run_ssh(String s, int nServer) {
        sExecutedSSHCommands = "";
        ArrayList<SSHConfig> servers = reloadSSHConfig();
        String k = "";

        String m;
        if (OSDetector.isWindows()) {
            s = s.replace("\"", "\"\"");
            m = "ssh -o StrictHostKeyChecking=no -i " + servers.get(nServer).sSSHUserPrivateKey + " " + servers.get(nServer).sSSHUserName + " \"" + s + "\"";
        } else {
            // Closes the outer single quote, adds a double-quoted quote and reopens; e.g. echo 'a'
            // becomes 'echo '"'"'a'"'"''. On Windows the branch above doubles double quotes and
            // wraps s in double quotes instead.
            s = s.replace("'", "'\"'\"'");
            m = "ssh -o StrictHostKeyChecking=no -i " + servers.get(nServer).sSSHUserPrivateKey + " " + servers.get(nServer).sSSHUserName + " '" + s + "'";
        }
        // Saved before running, so it holds the command even when Shell.run reports an error.
        sExecutedSSHCommands = m;
        k = Shell.run(m);

        return k;
    }

    /**
     * Opens the template core_src.yaml rather than core.yaml, because core.yaml is rewritten from
     * it before each peer upload.
     */
    public void core_yaml() {
        Desktop.openFile(Config.sDeployLocalPath + File.separator + "core_src.yaml");
    }

    /**
     * Opens the orderer.yaml that clean_and_build and fabricconfig_copy_only upload unchanged to
     * host 0.
     */
    public void orderer_yaml() {
        Desktop.openFile(Config.sDeployLocalPath + File.separator + "orderer.yaml");
    }

    /**
     * Opens the crypto-config.yaml in Config.sNetworkPath that clean_and_build uploads to the
     * orderer for cryptogen.
     */
    public void crypto_config_yaml() {
        Desktop.openFile(Config.sNetworkPath + File.separator + "crypto-config.yaml");
    }

    /**
     * Opens the configtx.yaml in Config.sNetworkPath that configtxgen reads on the orderer for the
     * genesis block and channel artifacts.
     */
    public void configtx_yaml() {
        Desktop.openFile(Config.sNetworkPath + File.separator + "configtx.yaml");
    }

}
