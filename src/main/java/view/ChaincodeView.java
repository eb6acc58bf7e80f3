/*
 * A singleton editor view for chaincode source, which loads a Monaco editor page for the
 * configured chaincode language and saves and reads the chaincode file under the configured
 * chaincode path. compile saves the file, copies it into the container named chaincode, runs a Go
 * build there and moves the editor cursor to the first reported error. install_instantiate shows a
 * modal progress dialog while a background Task finds the next version number, then copies,
 * installs and upgrades the chaincode, either through Docker (NetworkView) or over SSH
 * (DeployView) as bChaincodeUseDocker selects. Errors from the upgrade are parsed into file, line
 * and column and passed to showError, which posts its script to the FX thread. The static alert is
 * shared by install_instantiate, the task's handlers and progressInfo, so progressInfo works only
 * after install_instantiate has created it.
 */
package view;

import core.Config;

import java.io.File;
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
import util.Network;
import util.Shell;

public class ChaincodeView extends HtmlView {

    /**
     * Created lazily by getInstance; after resetInstance the next getInstance builds a new view,
     * which loads the editor page again for the language configured at that moment.
     */
    private static ChaincodeView instance = null;
    /**
     * Replaced on each install_instantiate call and read by progressInfo and the task's completion
     * handlers.
     */
    private static Alert alert;

    public static void resetInstance() {
        instance = null;
    }

    /**
     * The first call constructs the view; later calls return the same object until resetInstance
     * clears it.
     */
    public static ChaincodeView getInstance() {
        if (instance == null) {
            instance = new ChaincodeView();
        }
        return instance;
    }

    private ChaincodeView() {
        // At most one page is loaded; if none of the three language checks holds, no editor page
        // is loaded.
        if (Config.isChaincodeGo()) {
            MonacoAce.loadMonaco(getWebEngine(), Config.sResourcesPathFileSystem+File.separator+"monaco"+File.separator+"chaincode_go.html",this, "editor");
        } else if (Config.isChaincodeJava()) {
            MonacoAce.loadMonaco(getWebEngine(), Config.sResourcesPathFileSystem+File.separator+"monaco"+File.separator+"chaincode_java.html",this, "editor");
        } else if (Config.isChaincodeNodeJS()) {
            MonacoAce.loadMonaco(getWebEngine(), Config.sResourcesPathFileSystem+File.separator+"monaco"+File.separator+"chaincode_node.html",this, "editor");
        }
    }

    /**
     * Reads the saved file on disk, not the editor buffer, so edits made since the last save are
     * not included.
     */
    public String text () {
        return FileSystem.readFileUTF8(Config.sChaincodePath + File.separator + Config.sChaincodeBaseFileName);
    }

    @Override
    public void focusWindow() {
        getView().requestFocus();
        // The typeof guard keeps this from failing while the page is still loading and editor is
        // not yet defined.
        runJavaScript("if(typeof editor !== \"undefined\") editor.focus();");
    }

    public void undo() {
        getView().requestFocus();
        runJavaScript(" editor.trigger('keyboard', 'undo'); ");
    }

    public void redo() {
        getView().requestFocus();
        runJavaScript("  editor.trigger('keyboard','redo'); ");
    }

    public void save() {
        // The editor's current text comes back from the page and is written to the same path that
        // text() reads; focus returns to the editor whether or not the write succeeded.
        String script = "editor.getValue();";
        final Object result = this.runJavaScript(script);

        if (!FileSystem.writeFileUTF8(Config.sChaincodePath + File.separator + Config.sChaincodeBaseFileName, (String) result)) {
            Log.error("Failed to write to " + Config.sChaincodePath + File.separator + Config.sChaincodeBaseFileName);
        } else {
            Log.info(new Date() + " File saved.");
        }
        focusWindow();
    }

    public void find_replace() {
        runJavaScript("editor.trigger('keyboard','actions.find');");
    }

    /**
     * Only the Go setting builds a command: docker cp of the saved chaincode file into
     * /opt/gopath/src/chaincode/ inside the container named chaincode.
     */
    public void cp_chaincode() {
        Log.clear();

        String command = "";
        if (Config.isChaincodeGo()) {
            command = Shell.esc(Config.sDockerPath) + " cp " + Shell.esc(Config.sChaincodePath) + File.separator + Config.sChaincodeBaseFileName +
            " chaincode:/opt/gopath/src/chaincode/" + Config.sChaincodeBaseFileName;
        } else if (Config.isChaincodeJava()) {

        } else if (Config.isChaincodeNodeJS()) {

        }

        Log.info(Shell.run(command));

    }

    /**
     * Order matters: save writes the editor text to disk, cp_chaincode copies that file into the
     * container, and only then does the build see the current code. Java and Node stop after the
     * save and copy.
     */
    public void compile() {
        Log.clear();

        save();
        cp_chaincode();

        String command = "";
        if (Config.isChaincodeGo()) {
            command = Shell.esc(Config.sDockerPath) + " exec chaincode go build -o chaincode1";
        } else if (Config.isChaincodeJava()) {
            return;
        } else if (Config.isChaincodeNodeJS()) {
            return;
        }

        final String output = Shell.run(command);
        Log.info(output);

        // Any build output is treated as an error report; empty output means the Go build
        // succeeded.
        if (!output.isEmpty()) {
            // "./chaincode1.go:13:10: error returned:"

            // Output without that layout, such as "Error: No such container: chaincode", has no
            // position; it is only logged.
            try {
                // For "./chaincode1.go:13:10: error returned:" this yields file "chaincode1.go"
                // (between "./" and the first colon), line "13", column "10", and the message
                // "error returned:" taken after the first ": ".
                int m = output.indexOf("./");
                String sFile = output.substring(m+2, output.indexOf(":"));

                m = output.indexOf(":");
                String sLine = output.substring(m+1, output.indexOf(":", m+1));

                int u = output.indexOf(":",m+1);
                String sColumn = output.substring(u+1, output.indexOf(":", u+1));

                m = output.indexOf(": ");
                String sError = output.substring(m+2).trim();

                showError(sFile, sLine, sColumn, sError);
            } catch (StringIndexOutOfBoundsException e) {

            }

        } else {
            Log.info(new Date() + " Finished compilation.");
        }

        focusWindow();
    }

    /**
     * The header change is posted to the FX thread because the background task calls this from its
     * own thread.
     */
    private static void progressInfo(String s) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                alert.setHeaderText(s);
            }
        });
    }

    /**
     * Chooses the local Docker commands when true and the SSH commands through DeployView when
     * false, both for listing versions and for each later step.
     */
    public static boolean bChaincodeUseDocker = true;


    public void install_instantiate() {

        Log.clear();
        Log.info("Installing & Instantiating...");

        // A fresh dialog per call; the task's handlers and progressInfo read it through the static
        // field.
        alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Install & Upgrade");
        alert.setHeaderText("Preparing...");
        alert.setContentText("");

        ProgressIndicator progressIndicator = new ProgressIndicator();
        alert.setGraphic(progressIndicator);

        // The default button is removed, so Cancel is the dialog's only button and pressing it
        // cancels the task.
        alert.getButtonTypes().clear();
        alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        // Makes sure both singletons exist before the background task starts calling into them.
        NetworkView.getInstance();
        DeployView.getInstance();

        // Background task: determine the next version, then copy, install and upgrade the chaincode
        final Task<Void> task = new Task<Void>() {

            {
                // Each end state (failed, succeeded, cancelled) first shows its name in the
                // header, then closes the dialog, which ends the showAndWait call in
                // install_instantiate.
                setOnFailed((e) -> {
                    progressInfo("Failed");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.hide();
                            alert.close();
                        }
                    });
                });

                setOnSucceeded((e) -> {
                    progressInfo("Succeeded");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.hide();
                            alert.close();
                        }
                    });
                });

                setOnCancelled((e) -> {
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

                String output = "";

                if (bChaincodeUseDocker) {
                    // Lists the installed chaincode through the cli container with the peer
                    // environment for Org1; its output feeds getOldVersion.
                    String env = Network.peer("Org1", "org1.chaincoder.org");
                    String command = Shell.esc(Config.sDockerPath) + " exec " + env + " cli peer chaincode list --installed";

                    output = Shell.run(command);

                } else {
                    String command = DeployView.getInstance().run_ssh_env(1);
                    command += "/opt/gopath/src/github.com/hyperledger/fabric/.build/bin/peer chaincode list --installed";
                    output = DeployView.getInstance().run_ssh(command, 1);

                }

                // The new version is the highest installed version plus one: installed 1.1 and 2.0
                // give "2.0" and then "3.0"; nothing installed gives "0.0" and then "1.0".
                String old =  getOldVersion(output);
                double d = 1.0;
                try {
                    d = Double.parseDouble(old);
                } catch (NumberFormatException e) {

                }
                d+=1.0;
                final String sVersion = ""+d;

                // Cancellation is checked only between stages, so Cancel stops the task before the
                // next step and does not interrupt one already running.
                if (!isCancelled()) { // returns true if this task has been cancelled.
                    Log.info(new Date() + " Upgrading...");
                    progressInfo("Copying...");

                    if (bChaincodeUseDocker) {
                        NetworkView.getInstance().cp_chaincode();
                    } else {
                        DeployView.getInstance().cp_chaincode();
                    }
                }
                if (!isCancelled()) { // returns true if this task has been cancelled.
                    progressInfo("Installing...");

                    if (bChaincodeUseDocker) {
                        // In the Docker path a failed install ends the task without upgrading; the
                        // SSH path goes on to the upgrade whatever the install returned.
                        if (!NetworkView.getInstance().peer_chaincode_install2(sVersion)) return null;
                    } else {
                        DeployView.getInstance().peer_chaincode_install2(sVersion);
                    }
                }
                if (!isCancelled()) { // returns true if this task has been cancelled.
                    progressInfo("Upgrading...");
                    String r = "";
                    if (bChaincodeUseDocker) {
                        r = NetworkView.getInstance().peer_chaincode_instantiate2(sVersion, "upgrade");
                    } else {
                        r = DeployView.getInstance().peer_chaincode_instantiate2(sVersion, "upgrade", false);
                    }

                    // For Node chaincode an error or timeout in the upgrade output triggers
                    // reading the logs of the new version's dev container to find the failing
                    // line.
                    if (Config.isChaincodeNodeJS() && (r.contains("Error")
                            || r.contains("msg timeout expired while starting chaincode") || r.contains("error sending: timeout expired while executing transaction"))) {

                        String s = "";
                        if (bChaincodeUseDocker) {
                            // This collects the logs of the dev container for the new version,
                            // "chaincode1-" plus sVersion, to find Node runtime errors.
                            s = Shell.run(Shell.esc(Config.sDockerPath) + " ps -a | grep 'dev-' | grep 'chaincode1-"+sVersion+"' | cut -f 1 -d ' ' | xargs "+Shell.esc(Config.sDockerPath)+" logs");
                        } else {
                            s = DeployView.getInstance().run_ssh_env(1);
                            s += "docker ps -a | grep 'dev-' | grep 'chaincode1-"+sVersion+"' | cut -f 1 -d ' ' | xargs docker logs";
                            s = DeployView.getInstance().run_ssh(s,1);
                        }

                        if (r.contains("/usr/local/src/chaincode1.js:")){
                            String sFile = "";
                            String sLine = "";
                            String sColumn = "1";
                            String sError = "";
                            try {
                                // The line number is the text between the script path and the next
                                // colon. The error runs from "ERROR" up to the end of that line.
                                // File stays empty and the column is 1, and a parse failure leaves
                                // whatever was already filled.
                                int m = r.indexOf("/usr/local/src/chaincode1.js:") + "/usr/local/src/chaincode1.js:".length();
                                int h = r.indexOf(":", m);
                                sLine = sLine + r.substring(m, h);

                                int h2 = r.indexOf("ERROR");
                                int h3 = r.indexOf("\n", h2);
                                sError = r.substring(h2, h3).trim();

                                // Error: ENOENT: no such file or directory, open '/usr/local/src/chaincode1.js'
                            } catch (Exception e) {

                            }
                            Log.info(sError+" in line "+sLine);
                            showError(sFile, sLine, sColumn, sError);

                        } else
                        if (s.contains("(node:")) {

                            // The position comes from the container logs: the last "(node:" line
                            // before the first mention of the script path gives the message after
                            // ") ", the next line is appended, and the first parenthesized text
                            // after that, such as "/usr/local/src/chaincode1.js:20:5", splits at
                            // colons into file, line "20" and column "5".
                            String sFile = "";
                            String sLine = "";
                            String sColumn = "";
                            String sError = "";
                            try {
                                int qq =  s.indexOf("/usr/local/src/chaincode1.js");
                                String z = s.substring(0, qq);
                                int m = z.lastIndexOf("(node:");
                                String q = s.substring(m);
                                int h = q.indexOf("\n");
                                int m2 = q.indexOf(") ");
                                sError = q.substring(m2 + 2, h);
                                s = q.substring(h + 1);
                                sError = sError + s.substring(0, s.indexOf("\n"));

                                m = s.indexOf("(");
                                m2 = s.indexOf(")");
                                String w = s.substring(m + 1, m2);
                                String ss[] = w.split(":");
                                sFile = ss[0];
                                sLine = ss[1];
                                sColumn = ss[2];


                            } catch (Exception e) {

                            }
                            Log.info(sError);
                            showError(sFile, sLine, sColumn, sError);

                        }
                    } else if (r.contains("Error returned from build")) {

                        // Sample Error:
                        //Error endorsing chaincode: rpc error: code = Unknown desc = Error returned from build: 2 Compilation of the query failed:
                        //query.go:104: syntax error: unexpected assign, expecting (
                        //; peer chaincode upgrade -o orderer.example.com:7050 --tls --cafile /etc/hyperledger/orderer/tls/ca.crt -C mychannel -n mycc1 -v 1.1 -c {"Args":["init","a","100","b","200"]} -P OR    ('Org1MSP.member','Org2MSP.member')

                            String sFile = "";
                            String sLine = "";
                            String sColumn = "";
                            String sError = "";
                            try {
                                // The text is cut from the build error up to the echoed upgrade
                                // command, then to the part between the first double quote
                                // (skipping it and the next two characters) and the last one;
                                // file, line and column are then read between colons as in
                                // compile().
                                int m = r.indexOf("Error returned from build");
                                String q = r.substring(m);

                                // Compilation error
                                m = q.indexOf("peer chaincode upgrade");
                                q = q.substring(0, m);

                                m = q.indexOf("\"");
                                q = q.substring(m+3);
                                m = q.lastIndexOf("\"");
                                q = q.substring(0, m);

                            sFile = q.substring(0, q.indexOf(":"));

                            m = q.indexOf(":");
                            sLine = q.substring(m+1, q.indexOf(":", m+1));

                            int u = q.indexOf(":",m+1);
                            sColumn = q.substring(u+1, q.indexOf(":", u+1));

                            m = q.indexOf(": ");
                            sError = q.substring(m+2).trim();


                            } catch (Exception e) {

                            }
                            // Called even if parsing stopped early; showError ignores a line or
                            // column that is not purely digits.
                            showError(sFile, sLine, sColumn, sError);

                    }
                    // Any other error, such as a timeout, is not a finished upgrade.
                    else if (!r.contains("Error")) {
                        Log.info(new Date() + " Finished Upgrading.");
                    }

                }
                // The Void task has no result; the handlers react only to the end state.
                return null;
            }
        };

        // Runs on the calling FX thread before the task starts, so the copy step sends the current
        // editor text.
        save();
        NetworkView.getInstance();

// start background thread
        Thread taskThread = new Thread(task);
        // The task is started before showAndWait, which blocks here until a completion handler or
        // the Cancel button closes the dialog.
        taskThread.start();

        Optional<ButtonType> result = alert.showAndWait();
        // If the task has already ended, nothing is cancelled.
        if (result.isPresent() && result.get() == ButtonType.CANCEL) {
            // ... user chose CANCEL or closed the dialog
            if (task.isRunning()) {
                task.cancel();
            }
        }

        focusWindow();
    }


    /**
     * The known prefix and path text are stripped so each installed line begins with its version;
     * every line containing a dot contributes the text up to its first space with commas removed,
     * and the largest value parsed is returned, or "0.0" when none parses.
     */
    public static String getOldVersion(String s) {

        s = s.replace("Name: chaincode1, Version: ", "");
        s = s.replace(", Path: /opt/gopath/src/github.com/chaincode/node, Id:", "");

        double d = 0d;
        double dMax = 0d;

        // Highest version number found among the installed chaincode lines
        String[] lines = s.split("\n");
        for (int i = 0; i < lines.length; i++) {

            if (lines[i].contains(".")) {
                // For "Name: chaincode1, Version: 2.0, Path:
                // /opt/gopath/src/github.com/chaincode/node, Id: abc" the stripped line is "2.0
                // abc", so the version read is "2.0".
                String version = lines[i].substring(0, lines[i].indexOf(" "));

                try {
                    version = version.replace(",","");
                    d = Double.parseDouble(version);

                    if (d>dMax) {
                        dMax = d;
                    }
                } catch (NumberFormatException e) {

                }
            }
        }

        return ""+dMax;
    }

    private void showError(final String sFile, final String sLine, final String sColumn, final String sError) {


        // Line and column are inserted into JavaScript unquoted, so without numeric text for both
        // there is no position to show.
        if (!sLine.matches("[0-9]+") || !sColumn.matches("[0-9]+")) return;
        // Moves the cursor to the reported line and column and scrolls that line into view only
        // when it is off screen; the file name is not used.
        String q = "editor.setPosition({\n" +
                "            lineNumber:" + sLine + ",\n" +
                "            column: " + sColumn + "\n" +
                "        });";

        q +=  "editor.revealLineInCenterIfOutsideViewport(" + sLine + ");";
        // The upgrade task calls this from its own thread; the page is only run on the FX thread.
        final String script = q;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                runJavaScript(script);
                    }
                });
            }

    /**
     * Replaces the system clipboard's contents with s as plain text.
     */
    public void clipboardCopy(final String s) {
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(s);
        clipboard.setContent(content);
    }

    public void alert(String s) {
        Log.alert("!!§", s);
    }


    /**
     * These three methods only delegate to save, compile and install_instantiate.
     */
    public void performSaveTriggerdByKeyboard() {
        save();
    }
    public void performCompileTriggerdByKeyboard() {
        compile();
    }
    public void performInstallTriggerdByKeyboard() {
        install_instantiate();
    }



}
