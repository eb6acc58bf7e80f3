/*
 * Builds and starts a local Fabric network from the ConfigView settings, with a page that shows
 * progress and command output. start_network runs the whole sequence in a background task while a
 * modal dialog waits: configuration files, crypto material, channel artifacts, containers,
 * channels, then chaincode install and instantiate. Each stage uses files made by the earlier
 * ones, so the order is fixed. All peer commands go through docker exec into the cli container.
 * Organizations and peers are read as parallel arrays, so the peer at index y belongs to
 * organization y.
 */
package view;

import core.Chaincoder4;
import core.Config;
import core.Docker;

import java.io.File;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressIndicator;

import util.FileSystem;
import util.HTML;
import util.HtmlView;
import util.Log;
import util.Network;
import util.OSDetector;
import util.Shell;

/**
 * The local network of ConfigView's config.txt, run with docker-compose from the project's network
 * directory. Peer commands run in the cli container.
 */
public class NetworkView extends HtmlView {

    /**
     * The single view is created lazily on the first getInstance; resetInstance drops it so the
     * next call builds a fresh page.
     */
    private static NetworkView instance = null;
    public static void resetInstance() {
        instance = null;
    }
    public static NetworkView getInstance() {
        if (instance == null) {
            instance = new NetworkView();
        }
        return instance;
    }

    private NetworkView() {
        init(HTML.body("<table><tr><td valign='top'><table width='1%'><tr><td valign='top'><blockquote><h3>Local Network</h3><h4>" + HTML.a_href(this, "start_network", "Start Network") + "</h4></blockquote></td></tr></table><td valign='top'><h3><br>&nbsp;</h3><div id='mylog'><h5>Guide</h5><h3>Single-host blockchain network for development and test</h3>\n" +
 "Start Network runs the whole network of the config on the local docker engine: orderer, one peer for each organization and the cli container.<br><br>\n" +
 "First the network left from before is removed. Then crypto-config.yaml, configtx.yaml and the docker-compose files are generated from the config, the certificates and keys are made with cryptogen, and the genesis block, the channel transactions and the anchor peer updates with configtxgen.<br><br>\n" +
 "After the containers are up, each channel is created by its first member and joined by all its members, the anchor peers are updated, and chaincode1 is installed on all peers and instantiated on all channels with version 1.0.<br><br>\n" +
 "The Docker view then shows the running containers.\n" +
 " </div></td></tr></table>"));
    }

    private String peer_in_cli(String sOrganization, String sCommand) {
        String sDomain = "";
        // The organization's index picks the peer whose domain is used; an unknown organization
        // leaves the domain "".
        for (int y = 0; y < ConfigView.getOrganizations().length; y++) {
            if (sOrganization.equals(ConfigView.getOrganizations()[y])) {
                sDomain = ConfigView.getDomain(ConfigView.getPeers()[y]);
                break;
            }
        }
        // Whatever Network.peer returns is placed between exec and the container name cli, ahead
        // of the command to run there.
        return Shell.esc(Config.sDockerPath) + " exec " + Network.peer(sOrganization, sDomain) + " cli " + sCommand;
    }

    /**
     * Runs the command synchronously, shows the command and its output on the page and in the log,
     * and returns the output so callers can check it for errors.
     */
    private String run_and_log(String s) {
        log_info(s, "peer ");
        String k = Shell.run(s);
        Log.info(s + "\n" + k);
        log_info(k);
        return k;
    }

    private String orderer() {
        // Every channel and instantiate command talks to the first orderer only, over TLS with
        // that orderer's CA file.
        return " -o " + Network.orderer_address(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0])) + " --tls --cafile " + Network.orderer_cafile(ConfigView.getHostname(ConfigView.getOrderers()[0]), ConfigView.getDomain(ConfigView.getOrderers()[0]));
    }

    public void start_network() {
        // Start Network

        InstallationView.alert = new Alert(Alert.AlertType.INFORMATION);
        InstallationView.alert.setTitle("Start Network. Please wait...");
        InstallationView.alert.setHeaderText("Preparing...");
        InstallationView.alert.setContentText("");
        ProgressIndicator progressIndicator = new ProgressIndicator();
        InstallationView.alert.setGraphic(progressIndicator);
        // The default buttons are replaced by a single Cancel, which is the user's only way to
        // close the dialog.
        InstallationView.alert.getButtonTypes().clear();
        InstallationView.alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        // create a task to do the heavy task on background
        Task<Void> task = new Task<Void>() {
            {
                // Task handlers run on the JavaFX thread, and each handler closes the dialog; only
                // success also switches to the Docker view.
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
                            Chaincoder4.showDocker();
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
            // Runs on the background thread started below, so the blocking shell commands do not
            // freeze the interface.
            @Override protected Void call() throws Exception {
                log_clear();
                Log.clear();
                String sNetwork = Config.sNetworkPath;

                InstallationView.progressInfo("Removing the network left from before");
                // The old network is taken down first, so containers started later use the crypto
                // material generated in this run.
                Log.info(Docker.downDontShow() + "\n");

                InstallationView.progressInfo("Generating configuration files");
                ConfigView.generateFile_crypto_config_yaml();
                ConfigView.generateFile_configtx_yaml();
                ConfigView.generateFile_docker_compose_base_yaml();
                ConfigView.generateFile_docker_compose_cli_yaml();

                // Cancel is only checked between stages; a running command finishes first, and
                // returning null then ends the task.
                if (isCancelled()) return null;
                InstallationView.progressInfo("Generating crypto material");
                // The previous output is removed so cryptogen and configtxgen start clean;
                // channel-artifacts is recreated empty because configtxgen writes into it.
                FileSystem.rmdir(sNetwork + File.separator + "crypto-config");
                FileSystem.rmdir(sNetwork + File.separator + "channel-artifacts");
                FileSystem.mkdir(sNetwork + File.separator + "channel-artifacts");
                run_and_log(Shell.esc(Config.sCryptogenPath) + " generate --config=" + Shell.esc(sNetwork) + File.separator + "crypto-config.yaml --output=" + Shell.esc(sNetwork) + File.separator + "crypto-config");

                if (isCancelled()) return null;
                InstallationView.progressInfo("Generating channel artifacts");
                // The prefix sets FABRIC_CFG_PATH to the network directory for the command, so
                // configtxgen finds the configtx.yaml generated above.
                String configtxgen = Config.cmdExport + " FABRIC_CFG_PATH=" + Shell.esc(sNetwork) + Config.cmdSeperator + " " + Shell.esc(Config.sConfigtxgenPath);
                String artifacts = Shell.esc(sNetwork) + File.separator + "channel-artifacts" + File.separator;
                run_and_log(configtxgen + " -profile OrdererGenesis -outputBlock " + artifacts + "genesis.block");
                for (int i = 0; i < ConfigView.getChannels().length; i++) {
                    String sChannelName = ConfigView.getChannels()[i];
                    // Each channel has a configtx profile of the same name, used for its creation
                    // transaction and its anchor updates.
                    run_and_log(configtxgen + " -profile " + sChannelName + " -outputCreateChannelTx " + artifacts + sChannelName + ".tx -channelID " + sChannelName);
                    // Members are space-separated; for channel ch1 with "Org1 Org2" this writes
                    // Org1MSPanchors_channelch1.tx and Org2MSPanchors_channelch1.tx, the same
                    // names the update step reads later.
                    String[] ss = ConfigView.getChannelMembers(i).split(" ");
                    for (int y = 0; y < ss.length; y++) {
                        run_and_log(configtxgen + " -profile " + sChannelName + " -outputAnchorPeersUpdate " + artifacts + ss[y] + "MSPanchors_channel" + sChannelName + ".tx -channelID " + sChannelName + " -asOrg " + ss[y] + "MSP");
                    }
                }

                if (isCancelled()) return null;
                InstallationView.progressInfo("Starting containers");
                Log.info(Docker.upDontShow() + "\n");

                // The channel loop also stops as soon as the task is cancelled.
                for (int i = 0; i < ConfigView.getChannels().length && !isCancelled(); i++) {
                    String sChannelName = ConfigView.getChannels()[i];
                    String[] ss = ConfigView.getChannelMembers(i).split(" ");
                    InstallationView.progressInfo("Channel " + sChannelName);
                    // The first member creates the channel, which writes ch1.block into cli's
                    // working directory, so creation must come before the joins that read it.
                    run_and_log(peer_in_cli(ss[0], "peer channel create" + orderer() + " -c " + sChannelName + " -f ./channel-artifacts/" + sChannelName + ".tx"));
                    for (int y = 0; y < ss.length; y++) {
                        run_and_log(peer_in_cli(ss[y], "peer channel join -b " + sChannelName + ".block"));
                    }
                    for (int y = 0; y < ss.length; y++) {
                        run_and_log(peer_in_cli(ss[y], "peer channel update" + orderer() + " -c " + sChannelName + " -f ./channel-artifacts/" + ss[y] + "MSPanchors_channel" + sChannelName + ".tx"));
                    }
                }

                if (isCancelled()) return null;
                InstallationView.progressInfo("Installing chaincode");
                // The chaincode must be in the cli container before install, which reads it from
                // there; install and instantiate both use version 1.0.
                cp_chaincode();
                peer_chaincode_install2("1.0");
                if (isCancelled()) return null;
                InstallationView.progressInfo("Instantiating chaincode");
                // The returned output of instantiate is not used here; the page already shows it.
                peer_chaincode_instantiate2("1.0", "instantiate");
                return null;
            }
        };

        // run the task using a thread
        Thread taskThread = new Thread(task);
        // The task gets its own thread so showAndWait can block the JavaFX thread with the dialog.
        taskThread.start();

        // cancel the task if the dialog was cancelled while it is still running
        Optional<ButtonType> result = InstallationView.alert.showAndWait();
        // Cancel is only sent while the task still runs, so closing the dialog after the task has
        // ended does not cancel it.
        if (result.isPresent() && result.get() == ButtonType.CANCEL && task.isRunning()) {
            task.cancel();
        }
    }

    /**
     * Copies the chaincode file for the configured language into the cli container under the paths
     * the install command expects; if no language matches, nothing is copied.
     */
    public void cp_chaincode() {
        // Copy the chaincode into the cli container, where peer chaincode install reads it

        String sCli = " cli:/opt/gopath/src/github.com/chaincode/";
        String sFile = Shell.esc(Config.sChaincodePath) + File.separator + Config.sChaincodeBaseFileName;
        if (Config.isChaincodeGo()) {
            // mkdir -p makes the target directory first, since docker cp needs it to exist.
            run_and_log(Shell.esc(Config.sDockerPath) + " exec cli mkdir -p /opt/gopath/src/github.com/chaincode/go");
            run_and_log(Shell.esc(Config.sDockerPath) + " cp " + sFile + sCli + "go/");
        } else if (Config.isChaincodeJava()) {
            run_and_log(Shell.esc(Config.sDockerPath) + " exec cli mkdir -p /opt/gopath/src/github.com/chaincode/java/src/main/java/org/hyperledger/fabric/example");
            // For Java, build.gradle and settings.gradle go to the java root that install names
            // with -p, and the source goes to the org/hyperledger/fabric/example package
            // directory.
            run_and_log(Shell.esc(Config.sDockerPath) + " cp " + Shell.esc(Config.sGradlePath) + File.separator + "build.gradle" + sCli + "java/");
            run_and_log(Shell.esc(Config.sDockerPath) + " cp " + Shell.esc(Config.sGradlePath) + File.separator + "settings.gradle" + sCli + "java/");
            run_and_log(Shell.esc(Config.sDockerPath) + " cp " + sFile + sCli + "java/src/main/java/org/hyperledger/fabric/example/");
        } else if (Config.isChaincodeNodeJS()) {
            run_and_log(Shell.esc(Config.sDockerPath) + " exec cli mkdir -p /opt/gopath/src/github.com/chaincode/node");
            run_and_log(Shell.esc(Config.sDockerPath) + " cp " + sFile + sCli + "node/");
            run_and_log(Shell.esc(Config.sDockerPath) + " cp " + Shell.esc(Config.sChaincodePath) + File.separator + "package.json" + sCli + "node/");
        }
    }

    /**
     * Installs chaincode1 in the given version on every peer. False when an output holds "Error".
     */
    public boolean peer_chaincode_install2(String sVersion) {
        boolean b = true;
        for (int i = 0; i < ConfigView.getPeers().length; i++) {
            // Go takes an import path below the gopath, while Java and Node take an absolute path
            // and an explicit -l language.
            String s = "peer chaincode install -n chaincode1 -v " + sVersion;
            if (Config.isChaincodeGo()) {
                s += " -p github.com/chaincode/go";
            } else if (Config.isChaincodeJava()) {
                s += " -l java -p /opt/gopath/src/github.com/chaincode/java";
            } else if (Config.isChaincodeNodeJS()) {
                s += " -l node -p /opt/gopath/src/github.com/chaincode/node";
            }
            // The loop runs over peers but picks the organization at the same index, one peer per
            // organization; a failing peer sets false without stopping the other installs.
            if (run_and_log(peer_in_cli(ConfigView.getOrganizations()[i], s)).contains("Error")) {
                b = false;
            }
        }
        return b;
    }

    /**
     * Instantiates or upgrades (sAction) chaincode1 on every channel by its first member. Returns
     * each output followed by "; " and the peer command that gave it.
     */
    public String peer_chaincode_instantiate2(String sVersion, String sAction) {
        String r = "";
        for (int i = 0; i < ConfigView.getChannels().length; i++) {
            String sChannelName = ConfigView.getChannels()[i];
            String[] ss = ConfigView.getChannelMembers(i).split(" ");
            String sChannelPolicy = ConfigView.getChannelPolicies()[i];

            // Go gets no -l flag, leaving the peer's default language.
            String sLanguage = "";
            if (Config.isChaincodeJava()) {
                sLanguage = " -l java";
            } else if (Config.isChaincodeNodeJS()) {
                sLanguage = " -l node";
            }
            String m = "peer chaincode " + sAction + orderer() + " -C " + sChannelName + " -n chaincode1 -v " + sVersion + sLanguage;
            if (OSDetector.isWindows()) {
                // Windows gets escaped double quotes and the other systems single quotes, so both
                // pass the init arguments init, dummy and 0; the policy is double-quoted because
                // it contains spaces.
                m += " -c \"{\\\"Args\\\":[\\\"init\\\",\\\"dummy\\\",\\\"0\\\"]}\" -P \"" + sChannelPolicy + "\"";
            } else {
                m += " -c '{\"Args\":[\"init\",\"dummy\",\"0\"]}' -P \"" + sChannelPolicy + "\"";
            }
            // Only the channel's first member instantiates, once per channel.
            String s = peer_in_cli(ss[0], m);
            log_info(s, "peer ");
            // Unlike run_and_log, this goes through a separate Shell method given the chaincode
            // name, so the logging is repeated here.
            String k = Shell.run_instantiate_checking_for_container_logs(s, "chaincode1");
            Log.info(s + "\n" + k);
            log_info(k);
            // Example: output K for channel ch1 adds "K; peer chaincode instantiate ... -C ch1
            // ..." and a newline.
            r += k + "; " + m + "\n";
        }
        return r;
    }

}
