/*
 * Hosts the Java SDK client source in a Monaco editor inside a web view, and saves, compiles and
 * runs that source. text() supplies the starting source, either the saved JavaSDKClient.java under
 * the SDK path or a built-in sample, and save() writes the editor's current text back to that
 * file. compile, run and deployment all go through compile_run_deployment. It saves, opens a modal
 * progress alert and starts a background Task that shells out to javac and, for modes 1 and 2, to
 * java with network settings built from ConfigView. The mode field and the static alert are shared
 * between the FX thread and the task thread, and showError moves the editor cursor to a compiler
 * error through runLater.
 */
package view;

import core.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import util.FileSystem;
import util.HtmlView;
import util.Log;
import util.MonacoAce;
import util.OSDetector;
import util.Shell;

/**
 * Editor view for the SDK client source; it extends HtmlView for its web view, web engine and
 * script calls, and instances come only through getInstance.
 */
public class SDKJavaView extends HtmlView {

    /**
     * Holds the one view handed out by getInstance until resetInstance clears it.
     */
    private static SDKJavaView instance = null;
    /**
     * Static so that progressInfo and the task's state handlers can reach the alert after
     * compile_run_deployment has built it; each build replaces it with a new one.
     */
    private static Alert alert;
    /**
     * Mode of the latest build request: 0 compiles only, 1 compiles and runs against the local
     * network, 2 compiles and runs against the deployed servers. It is written before the pro
     * check and read later on the task thread.
     */
    private int compile_run_deployment;

    /**
     * Clears the cached view so the next getInstance constructs a new one, which loads the editor
     * page again.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Creates the view on the first call and returns that same instance on every later call until
     * resetInstance.
     */
    public static SDKJavaView getInstance() {
        if (instance == null) {
            instance = new SDKJavaView();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance; it loads java_sdk.html from the monaco
     * folder under the resources path into this view's web engine through MonacoAce.
     */
    private SDKJavaView() {
        MonacoAce.loadMonaco(getWebEngine(), Config.sResourcesPathFileSystem + File.separator + "monaco" + File.separator + "java_sdk.html", this, "editor");
    }

    /**
     * Returns the source the editor starts with. In the full version this is the saved
     * JavaSDKClient.java from the SDK folder; otherwise it is a fixed sample client that queries
     * get, invokes set with value 99 and then queries again.
     */
    public String text() {
        String sText;

        if (Config.bFullVersion) {
            sText = FileSystem.readFileUTF8(Config.sJavaSDKPath + File.separator + "JavaSDKClient.java");
        } else {
            // Built-in sample kept as one string; each piece ends in a newline so the editor shows
            // it line by line.
            sText = "/*\n"
                    + "\n"
                    + "Simple Java Client for Hyperlegder Fabric\n"
                    + "=========================================\n"
                    + "This source file provides query (read) and invoke (write) access to a running environment.\n"
                    + "\n"
                    + " - sets and gets a value from the ledger\n "
                    + "\n"
                    + "Check the installation requirements under 'Installation' before running this source code file!\n"
                    + "Start the Network before running this file.\n"
                    + "\n"
                    + "*/ \n"
                    + "\n"
                    + "import java.io.*;\n"
                    + "\n"
                    + "import java.security.*;\n"
                    + "import java.security.spec.*;\n"
                    + "\n"
                    + "import java.util.*;\n"
                    + "import java.util.concurrent.*;\n"
                    + "\n"
                    + "import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;\n"
                    + "import org.bouncycastle.jce.provider.BouncyCastleProvider;\n"
                    + "import org.bouncycastle.openssl.PEMParser;\n"
                    + "import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;\n"
                    + "\n"
                    + "import org.hyperledger.fabric.sdk.*;\n"
                    + "import org.hyperledger.fabric.sdk.exception.*;\n"
                    + "import org.hyperledger.fabric.sdk.security.*;\n"
                    + "\n"
                    + "\n"
                    + "public class JavaSDKClient {\n"
                    + "     \n"
                    + "    public static void main(String[] args) {\n"
                    + "        try {\n"
                    + "          \n"
                    + "            init(args);\n"
                    + "\n"
                    + "            HFClient client = createClient(\"Org1MSP\", \"peer0.org1.fabric.example\");\n"
                    + "            Channel channel = createChannel(client, \"channel1x2\", new String[]{\"peer0.org1.fabric.example\", \"peer0.org2.fabric.example\"});\n"
                    + " \n"
                    + "            query(client, channel, \"get\", new String[]{\"dummy\"});\n"
                    + "\n"
                    + "            invoke(client, channel, \"set\", new String[]{\"dummy\", \"99\"});\n"
                    + "\n"
                    + "            query(client, channel, \"get\", new String[]{\"dummy\"});\n"
                    + "\n"
                    + "        } catch (Exception ex) {\n"
                    + "            System.out.println(ex.toString());\n"
                    + "        }\n"
                    + "    }\n"
                    + "  \n"
                    + "    /**\n"
                    + "     * Run a query calling a function with arguments for reading from the\n"
                    + "     * blockchain\n"
                    + "     *\n"
                    + "     * @param client\n"
                    + "     * @param channel\n"
                    + "     * @param sFunctionName\n"
                    + "     * @param args\n"
                    + "     */\n"
                    + "    static void query(HFClient client, Channel channel, String sFunctionName, String[] args) {\n"
                    + "        QueryByChaincodeRequest qpr = client.newQueryProposalRequest();\n"
                    + "        qpr.setChaincodeID(CHAINCODE_ID);\n"
                    + "\n"
                    + "        qpr.setFcn(sFunctionName);\n"
                    + "        qpr.setArgs(args);\n"
                    + "        \n"
                    + "        Collection<ProposalResponse> res;\n"
                    + "        try {\n"
                    + "            res = channel.queryByChaincode(qpr);\n"
                    + "\n"
                    + "            for (ProposalResponse pres : res) {\n"
                    + "                String s = new String(pres.getChaincodeActionResponsePayload());\n"
                    + "\n"
                    + "                System.out.println(s);\n"
                    + "            }\n"
                    + "        } catch (InvalidArgumentException ex) {\n"
                    + "            System.out.println(ex.toString());\n"
                    + "        } catch (ProposalException ex) {\n"
                    + "            System.out.println(ex.toString());\n"
                    + "        }\n"
                    + "    }\n"
                    + "\n"
                    + "    /**\n"
                    + "     * Invoke a function with arguments for writing into the blockchain\n"
                    + "     *\n"
                    + "     * @param client\n"
                    + "     * @param channel\n"
                    + "     * @param sFunctionName\n"
                    + "     * @param args\n"
                    + "     */\n"
                    + "    static void invoke(HFClient client, Channel channel, String sFunctionName, String[] args) {\n"
                    + "        TransactionProposalRequest req = client.newTransactionProposalRequest();\n"
                    + "        req.setChaincodeID(CHAINCODE_ID);\n"
                    + "        req.setFcn(sFunctionName);\n"
                    + "        req.setArgs(args); \n"
                    + "\n"
                    + "        final Collection<ProposalResponse> responses;\n"
                    + "        try {\n"
                    + "\n"
                    + "            responses = channel.sendTransactionProposal(req, channel.getPeers());\n"
                    + "\n"
                    + "            CompletableFuture<BlockEvent.TransactionEvent> txFuture = channel.sendTransaction(responses, client.getUserContext());\n"
                    + "\n"
                    + "            BlockEvent.TransactionEvent event;\n"
                    + "            try {\n"
                    + "                event = txFuture.get();\n"
                    + "                System.out.println(event.toString());\n"
                    + "            } catch (InterruptedException ex) {\n"
                    + "                System.out.println(ex.toString());\n"
                    + "            } catch (ExecutionException ex) {\n"
                    + "                System.out.println(ex.toString());\n"
                    + "            }\n"
                    + "        } catch (ProposalException ex) {\n"
                    + "            System.out.println(ex.toString());\n"
                    + "        } catch (InvalidArgumentException ex) {\n"
                    + "            System.out.println(ex.toString());\n"
                    + "        }\n"
                    + "    }\n"
                    + "\n"
                    + "    // needed helper functions follow in professinal edition now\n"
                    + "\n"
                    + "";
        }

        return sText;
    }

    @Override
    public void focusWindow() {
        // The web view gets focus first so keys reach it, then the editor itself; the typeof guard
        // makes the script do nothing while the page has not yet defined editor.
        getView().requestFocus();

        runJavaScript("if(typeof editor !== \"undefined\") editor.focus();");
    }

    /**
     * Undo and redo go through the editor's keyboard command trigger, so they act as the shortcuts
     * would; the view is focused first.
     */
    public void undo() {
        getView().requestFocus();

        runJavaScript(" editor.trigger('keyboard', 'undo'); ");
    }

    public void redo() {
        getView().requestFocus();

        runJavaScript("  editor.trigger('keyboard','redo'); ");
    }

    public void save() {
        // Reads the whole editor text through JavaScript; the result is cast to String, so the
        // script must return the editor's value.
        String sScript = "editor.getValue();";

        Object result = runJavaScript(sScript);
        String sContent = (String) result;

        // Overwrites JavaSDKClient.java in the SDK folder; a false return from writeFileUTF8 is
        // logged as an error, and a true one logs the time of the save.
        if (!FileSystem.writeFileUTF8(Config.sJavaSDKPath + File.separator + "JavaSDKClient.java", sContent)) {
            Log.error("Failed to write to " + Config.sJavaSDKPath + File.separator + "JavaSDKClient.java");
        } else {
            Log.info(new Date() + " File saved.");
        }

        // Hands focus back to the editor after the save.
        focusWindow();
    }

    /**
     * Defers the header change to the FX thread. The task handlers call this and then post a
     * second runLater that hides the alert, so the two run in the order they were posted.
     */
    private static void progressInfo(String s) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                alert.setHeaderText(s);
            }
        });
    }

    // building commnds
    public void compile() {
        // Each public entry passes its mode: compile 0, run 1, deployment 2.
        compile_run_deployment(0);
    }

    public void run() {
        compile_run_deployment(1);
    }

    public void deployment() {
        compile_run_deployment(2);
    }

    /**
     * Saves, shows a modal alert whose only button is Cancel, and runs the build on a new thread.
     * The call blocks in showAndWait until the alert closes, either through a task state handler
     * or through the user.
     */
    public void compile_run_deployment(int mode) {
        // Stored before the pro check because the task reads this field rather than the parameter.
        compile_run_deployment = mode;

        // If the pro check fails, nothing is saved, shown or run.
        if (!Config.checkPro()) {
            return;
        }

        alert = new Alert(Alert.AlertType.INFORMATION);
        // Any mode above 0 includes a run, hence the longer title.
        alert.setTitle(compile_run_deployment > 0 ? "Build & Run" : "Build");
        alert.setHeaderText("Building...");
        alert.setContentText("");

        ProgressIndicator progressIndicator = new ProgressIndicator();
        alert.setGraphic(progressIndicator);

        // Alert.getButtonTypes is the dialog pane's list, so clearing it removes the default OK
        // button and the add leaves Cancel as the only button.
        alert.getButtonTypes().clear();
        alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        // Background build job; call runs on taskThread, while the state handlers run on the FX
        // thread.
        Task<Void> task = new Task<Void>() {

            {
                // The handlers are set in the instance initializer so they are in place before the
                // thread starts. Each of the three end states sets a header and then closes the
                // alert, which ends showAndWait in compile_run_deployment.
                setOnFailed(event -> {
                    progressInfo("Failed");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.hide();
                            alert.close();
                        }
                    });
                });
                setOnSucceeded(event -> {
                    progressInfo("Succeeded");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.hide();
                            alert.close();
                        }
                    });

                });
                setOnCancelled(event -> {
                    progressInfo("Cancelled");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.hide();
                            alert.close();
                        }
                    });
                });
            }

            @Override
            protected Void call() throws InterruptedException {
                // The javac and java steps run on this task's thread, so the window stays free
                // while they run and Cancel stops them.
                if (!isCancelled()) {
                    // The Runnable is built and invoked in place with run() rather than handed to
                    // a thread, so cancel() and isCancelled() inside it resolve to the enclosing
                    // Task.
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.clear();

                            // javac command: a classpath of the Fabric SDK jar and two
                            // BouncyCastle jars joined by File.pathSeparator, then the source
                            // file. Without -d, javac writes the class next to the source, which
                            // is where sClass looks.
                            String s = Shell.esc(Config.sJavacPath)
                                    + " -cp " + Shell.esc(Config.sResourcesPathFileSystem)
                                    + File.separator + "sdk" + File.separator + "fabric-sdk-java-1.1.0.jar" + File.pathSeparator
                                    + Shell.esc(Config.sResourcesPathURL) + File.separator + "sdk" + File.separator + "bcpkix-jdk15on-159.jar" + File.pathSeparator
                                    + Shell.esc(Config.sResourcesPathURL) + File.separator + "sdk" + File.separator + "bcprov-jdk15on-159.jar "
                                    + Shell.esc(Config.sJavaSDKPath) + File.separator + "JavaSDKClient.java";

                            // javac writes no class file when the source has errors, and only
                            // a class file leads to the run step; warnings and notes alone still
                            // give one.
                            String sClass = Config.sJavaSDKPath + File.separator + "JavaSDKClient.class";
                            // Removing the class from the previous build first keeps a stale class
                            // file from making a failed compile look successful.
                            FileSystem.delete(sClass);
                            // javac's output comes back as one string and is parsed below only
                            // when no class file appears.
                            String k = Shell.run(s);

                            // A missing class file means compile errors, so the output is logged
                            // and the first reported error is parsed for its position. Output
                            // without the expected colons makes substring throw, which ends the
                            // task through the failed handler.
                            if (!FileSystem.fileExists(sClass)) {
                                Log.info(k);

                                // error
                                int m = 0;
                                // Windows paths begin with a drive letter, so the search for the
                                // colon starts at index 3. For C:\src\JavaSDKClient.java:41:
                                // error: x, the file is C:\src\JavaSDKClient.java, the line is 41
                                // and the message is error: x.
                                if (OSDetector.isWindows()) {
                                    m = k.indexOf(":", 3);
                                    String sFile = k.substring(0, m);

                                    int m2 = k.indexOf(":", m + 1);
                                    String sLine = k.substring(m + 1, m2);

                                    String sError = k.substring(m2 + 1).trim();

                                    // The column is fixed at 1; only the line number is taken from
                                    // the output.
                                    showError(sFile, sLine, "1", sError);
                                } else {
                                    // ./JavaSDKClient.java:41: error: illegal start of type
                                    m = k.indexOf("./");
                                    // Tracing the example: m is 0, the file is JavaSDKClient.java
                                    // up to the first colon, and 41 lies between the first and
                                    // second colons. The message starts after the first colon that
                                    // is followed by a space, giving error: illegal start of type.
                                    String sFile = k.substring(m + 2, k.indexOf(":"));

                                    m = k.indexOf(":");
                                    String sLine = k.substring(m + 1, k.indexOf(":", m + 1));

                                    m = k.indexOf(": ");
                                    String sError = k.substring(m + 2).trim();

                                    showError(sFile, sLine, "1", sError);
                                }

                                // Marks the task cancelled, which skips the run branch and fires
                                // the cancelled handler that closes the alert.
                                cancel();
                            } else // run
                             if (compile_run_deployment > 0 && !isCancelled()) {
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.clear();

                                            String PATH_CRYPTO_CONFIG;
                                            // Mode 1 takes the crypto material of the local
                                            // network, mode 2 that of the deployed copy.
                                            if (compile_run_deployment == 1) {
                                                PATH_CRYPTO_CONFIG = Shell.esc(Config.sNetworkPath
                                                        + File.separator + "crypto-config");
                                            } else {
                                                PATH_CRYPTO_CONFIG = Shell.esc(Config.sDeployLocalPath
                                                        + File.separator + "crypto-config");
                                            }

                                            // Sets the separator for the joined lists. For
                                            // example, organizations Org1 and Org2 become Org1\
                                            // Org2 outside Windows and Org1 Org2 on Windows, where
                                            // the quote k wraps each argument instead.
                                            String sEscape = "\\";
                                            if (OSDetector.isWindows()) {
                                                sEscape = "";
                                            }

                                            String ORGANIZATIONS = join(ConfigView.getOrganizations(), sEscape + " ");
                                            String ORDERERS = join(ConfigView.getOrderers(), sEscape + " ");
                                            String PEERS = join(ConfigView.getPeers(), sEscape + " ");

                                            // one orderer!
                                            String IPS = "";
                                            // Mode 1 lists the orderer at localhost:7050 and then
                                            // each peer, 100 ports apart from 7051; three peers
                                            // add localhost:7051, localhost:7151 and
                                            // localhost:7251. Mode 2 takes the first SSH server as
                                            // the orderer on 7050 and every later server as a peer
                                            // on 7051; an empty server list leaves IPS empty.
                                            if (compile_run_deployment == 1) {
                                                IPS += "localhost:7050";
                                                for (int i = 0; i < ConfigView.getPeers().length; i++) {
                                                    IPS = IPS + sEscape + " " + "localhost:" + (7051 + i * 100);
                                                }
                                            } else {
                                                ArrayList<SSHConfig> servers = DeployView.getInstance().reloadSSHConfig();
                                                for (int z = 0; z < servers.size(); z++) {
                                                    if (z == 0) {
                                                        IPS += servers.get(z).sPublicIP + ":7050";
                                                    } else {
                                                        IPS = IPS + sEscape + " " + servers.get(z).sPublicIP + ":7051";
                                                    }
                                                }
                                            }
                                            String CHANNELS = join(ConfigView.getChannels(), sEscape + " ");
                                            String POLICIES = join(ConfigView.getChannelPolicies(), sEscape + " ");

                                            // Chaincode name passed to the client as its last
                                            // argument.
                                            String CHAINCODE_ID = "chaincode1";

                                            // arguments all as one
                                            String sArgs = "";

                                            String k = "";
                                            // Quote that wraps each argument on Windows; it stays
                                            // empty elsewhere.
                                            if (OSDetector.isWindows()) {
                                                k = "\"";
                                            }

                                            // Argument order is crypto-config path, organizations,
                                            // orderers, peers, addresses, channels, policies,
                                            // chaincode id. POLICIES is wrapped in double quotes
                                            // on every platform, not through k.
                                            sArgs += " " + k + PATH_CRYPTO_CONFIG + k;
                                            sArgs += " " + k + ORGANIZATIONS + k;
                                            sArgs += " " + k + ORDERERS + k;
                                            sArgs += " " + k + PEERS + k;
                                            sArgs += " " + k + IPS + k;
                                            sArgs += " " + k + CHANNELS + k;
                                            sArgs += " \"" + POLICIES + "\"";
                                            sArgs += " " + k + CHAINCODE_ID + k;

                                            // java command: the classpath starts with the SDK
                                            // folder so the freshly compiled JavaSDKClient class
                                            // is found, then the SDK jar and its dependency jars,
                                            // then the main class and the arguments.
                                            String s = Shell.esc(Config.sJavaPath)
                                                    + " --illegal-access=deny"
                                                    + " -cp " + Shell.esc(Config.sJavaSDKPath) + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathFileSystem) + "/sdk/fabric-sdk-java-1.1.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/bcpkix-jdk15on-159.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/bcprov-jdk15on-159.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-logging-1.2.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-compress-1.16.1.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/proto-google-common-protos-1.0.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-cli-1.4.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-codec-1.10.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-io-2.6.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/error_prone_annotations-2.1.2.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-context-1.9.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-core-1.9.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-netty-1.9.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-netty-1.9.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-protobuf-1.9.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-protobuf-lite-1.9.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-stub-1.9.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/gson-2.7.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/guava-19.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/httpclient-4.5.5.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/httpcore-4.4.9.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/instrumentation-api-0.4.3.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/javax.json-api-1.1.2.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/javax.json-api-1.1.2.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/jsr305-3.0.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-buffer-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-http-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-http2-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-socks-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-common-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-handler-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-handler-proxy-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-resolver-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-tcnative-boringssl-static-2.0.7.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-transport-4.1.17.Final.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/objenesis-2.6.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/opencensus-api-0.10.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/opencensus-contrib-grpc-metrics-0.10.0.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/protobuf-java-3.5.1.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/protobuf-java-util-3.5.1.jar" + File.pathSeparator
                                                    + Shell.esc(Config.sResourcesPathURL) + "/sdk/snakeyaml-1.19.jar JavaSDKClient"
                                                    + sArgs;

                                            // On Windows, every forward slash in the whole line,
                                            // arguments included, becomes the platform separator.
                                            if (OSDetector.isWindows()) {
                                                s = s.replace("/", File.separator);
                                            }

                                            // The client's output comes back as one string.
                                            String kk = Shell.run(s);

                                            // Any output at all is logged and ends the task as
                                            // cancelled; only a run that prints nothing ends as
                                            // succeeded. With an empty line number, showError
                                            // moves no cursor.
                                            if (!kk.isEmpty()) {
                                                Log.info(kk);

                                                String sFile = "";
                                                String sLine = "";
                                                String sError = kk;

                                                showError(sFile, sLine, "1", sError);

                                                cancel();
                                            }
                                        }
                                    }.run();
                                }
                        }
                        }.run();
                    }

                // Returning without a cancel lets the Task end as succeeded.
                return null;
                }
                }; // task

                // Runs on the FX thread before the task starts, so javac compiles exactly what the
                // editor shows.
                save();
                // The deployment's servers are read through this view, which only the FX thread
                // may create.
                DeployView.getInstance();

                // start the task
                Thread taskThread = new Thread(task);
                // The task runs on its own thread, so the FX thread is free to show the alert
                // next.
                taskThread.start();

                // Blocks here while FX events keep being processed, so the task's handlers can
                // still close the alert.
                Optional<ButtonType> result = alert.showAndWait();

                // After a Cancel result, only a task that is still running is cancelled; a task
                // that has already finished keeps its end state.
                if(result.isPresent() && result.get() == ButtonType.CANCEL) {

                if(task.isRunning()) {

                task.cancel();
                }

                }

                // Gives the editor focus back once the alert is gone.
                focusWindow();
}

        /**
         * Puts the separator between items: [a, b, c] with a comma gives a,b,c, a single item
         * gives just that item, and an empty array gives an empty string.
         */
        private static String join (String[] ss, String sSeparator){
        String s = "";
        for(int i = 0; i < ss.length; i++) {

        if(i > 0) {

        s += sSeparator;
        }

                s += ss[i];
        }

        return s;
        }

        /**
         * Called from the task thread; builds a script that places the cursor at the given line
         * and column and scrolls that line into view.
         */
        private void showError(final String sFile, final String sLine, final String sColumn, final String sError){
        // Without a numeric line and column there is no position to show.
        if (!sLine.matches("[0-9]+") || !sColumn.matches("[0-9]+")) return;
        String sScript = "editor.setPosition({\n"
                + "            lineNumber:" + sLine + ",\n"
                + "            column: " + sColumn + "\n"
                + "        });";
        sScript += "editor.revealLineInCenterIfOutsideViewport(" + sLine + ");";
        final String script = sScript;

        // Web engine scripts must run on the FX thread, so the call is posted with runLater.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                runJavaScript(script);
            }

        });

        }

        /**
         * Puts s on the system clipboard as plain text, replacing its current content.
         */
        public void clipboardCopy(String s){
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(s);
        clipboard.setContent(content);
        }

        /**
         * Forwards s to Log.alert with a fixed first argument.
         */
        public void alert(String s){
        Log.alert("!!\u00A7", s);
        }

        /**
         * Keyboard entry points: this and the three methods below only call save, compile, run or
         * deployment.
         */
        public void performSaveTriggerdByKeyboard() {
        save();
        }

        public void performCompileTriggerdByKeyboard() {
        compile();
        }

        public void performRunTriggerdByKeyboard() {
        run();
        }

        public void performDeploymentTriggerdByKeyboard(){
        deployment();
        }
        }
