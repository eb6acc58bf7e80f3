/*
 * Hosts a Monaco editor for a Java Fabric SDK client, then builds and runs that client. save pulls
 * the editor text through JavaScript and writes it as a template file, then writes a .java copy
 * with the crypto-config path substituted. compile_run saves first, then starts a Task on a new
 * thread that calls javac and, if a class file appears, calls java with the SDK jars, while a
 * modal progress alert waits. The Task's failed, succeeded and cancelled handlers close that
 * alert. Compiler errors move the editor cursor through showError, which posts its work back to
 * the JavaFX thread.
 */
package view;

import core.Config;

import java.io.File;
import java.util.Date;
import java.util.Optional;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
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

public class NOTUSEDANYMORE_SDKJavaView2 extends HtmlView {

    /**
     * One shared view: getInstance creates it lazily, and resetInstance drops it so the next call
     * builds a fresh one.
     */
    private static NOTUSEDANYMORE_SDKJavaView2 instance = null;

    public static void resetInstance() {
        instance = null;
    }

    public static NOTUSEDANYMORE_SDKJavaView2 getInstance() {
        if (instance == null) {
            instance = new NOTUSEDANYMORE_SDKJavaView2();
        }
        return instance;
    }

    private NOTUSEDANYMORE_SDKJavaView2() {
        // Loads java_sdk2.html from the resources monaco folder and passes "editor", the same name
        // that the scripts below use.
        MonacoAce.loadMonaco(getWebEngine(), Config.sResourcesPathFileSystem + File.separator + "monaco" + File.separator + "java_sdk2.html", this, "editor");
    }

    /**
     * Returns the saved template with the placeholder still in it, not the generated .java file.
     */
    public String text() {
        return FileSystem.readFileUTF8(Config.sJavaSDKPath + File.separator + "JavaSDKClient2.txt");
    }

    @Override
    public void focusWindow() {
        // The typeof guard skips editor.focus() while the Monaco page has not yet defined editor.
        getView().requestFocus();
        runJavaScript("if(typeof editor !== \"undefined\") editor.focus();");
    }

    /**
     * Focuses the view, then fires the editor's built-in undo; redo below does the same for redo.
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
        // Save editor content
        final String q = "editor.getValue();";
        Object o = runJavaScript(q);
        // runJavaScript returns the editor text as an Object; the cast assumes the script yields a
        // string.
        String k = (String) o;
        // The .txt file keeps the placeholder so the template can be edited again; the .java file
        // is written only after that write succeeds.
        if (!FileSystem.writeFileUTF8(Config.sJavaSDKPath + File.separator + "JavaSDKClient2.txt", k)) {
            Log.error("Failed to write to " + Config.sJavaSDKPath + File.separator + "JavaSDKClient2.txt");
        } else {
            // sDeployLocalPath is joined directly to crypto-config, so it has to end with a
            // separator.
            String h = Config.sDeployLocalPath + "crypto-config";
            if (OSDetector.isWindows()) {
                // Doubles backslashes so the path survives as a Java string literal in the
                // generated source: C:\d\crypto-config becomes C:\\d\\crypto-config.
                h = h.replace("\\", "\\\\");
            }
            k = k.replace("$$$PATH_CRYPTO_CONFIG2$$$", h);
            if (!FileSystem.writeFileUTF8(Config.sJavaSDKPath + File.separator + "JavaSDKClient2.java", k)) {
                Log.error("Failed to write to " + Config.sJavaSDKPath + File.separator + "JavaSDKClient2.java");
            } else {
                Log.info(new Date() + " File saved.");
            }
        }
        // Returns focus to the editor whichever branch ran.
        focusWindow();
    }

    /**
     * Shared by compile_run, progressInfo and the task handlers; each compile_run replaces it with
     * a new dialog.
     */
    private static Alert alert;

    private static void progressInfo(String s) {
        // Header changes go through Platform.runLater so they reach the dialog on the JavaFX
        // thread, whatever thread calls this.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                alert.setHeaderText(s);
            }
        });
    }

    public void compile_run() {

        // The dialog has only a Cancel button, so it closes either through the task handlers or
        // when the user cancels.
        alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Build & Run");
        alert.setHeaderText("Building...");
        alert.setContentText("");
        ProgressIndicator progressIndicator = new ProgressIndicator();
        alert.setGraphic(progressIndicator);
        alert.getButtonTypes().clear();
        alert.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);

        //Task has setOnFailed, setOnSucceeded, setOnCancelled...
        final Task<Void> task = new Task<Void>() {
            {
                // All three handlers follow one pattern: set the header, then queue hide and close
                // after it. Closing the dialog ends showAndWait below.
                setOnFailed((WorkerStateEvent event) -> {
                    progressInfo("Failed");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.hide();
                            alert.close();
                        }
                    });
                });

                setOnSucceeded((WorkerStateEvent event) -> {
                    progressInfo("Succeeded");
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.hide();
                            alert.close();
                        }
                    });
                });

                setOnCancelled((WorkerStateEvent event) -> {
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
                // The steps run on this task's thread, so the window stays free and Cancel
                // stops them.
                if (!isCancelled()) {
                    // The nested Runnables are invoked directly with run(), so both steps execute
                    // in order on the task's own thread.
                    new Runnable() {
                        @Override
                        public void run() {
                            Log.clear();

                            //COMPILE: javac JavaSDKClient2.java
                            String s = Config.sJavacPath
                                    + " -cp " + Shell.esc(Config.sResourcesPathFileSystem) + File.separator + "sdk" + File.separator + "fabric-sdk-java-1.1.0.jar" + File.pathSeparator
                                    + Shell.esc(Config.sResourcesPathURL) + File.separator + "sdk" + File.separator + "bcpkix-jdk15on-159.jar" + File.pathSeparator
                                    + Shell.esc(Config.sResourcesPathURL) + File.separator + "sdk" + File.separator + "bcprov-jdk15on-159.jar "
                                    + Shell.esc(Config.sJavaSDKPath) + File.separator + "JavaSDKClient2.java";

                            // javac writes no class file when the source has errors; warnings
                            // and notes alone still give one.
                            String sClass = Config.sJavaSDKPath + File.separator + "JavaSDKClient2.class";
                            // Deleting the old class first makes the existence check below a
                            // pass/fail test for this compile only; a stale class would otherwise
                            // look like success.
                            FileSystem.delete(sClass);
                            // Shell.run returns the command's output as text, which is parsed
                            // below when compiling fails.
                            String k = Shell.run(s);

                            if (!FileSystem.fileExists(sClass)) {

                                Log.info(k);

                                int m = 0;

                                if (OSDetector.isWindows()) {
                                    // Starting at index 3 skips the drive-letter colon. For
                                    // C:\x\JavaSDKClient2.java:12: error: ';' expected, m lands
                                    // right after .java, so sFile is the path, sLine is 12 and
                                    // sError starts at error:. If the output lacks these colons,
                                    // substring throws and the task ends as failed.
                                    m = k.indexOf(":", 3);
                                    String sFile = k.substring(0, m);
                                    int m2 = k.indexOf(":", (m + 1));
                                    String sLine = k.substring(m + 1, m2);
                                    String sError = k.substring(m2 + 1).trim();
                                    showError(sFile, sLine, "1", sError);
                                } else {
                                    //mac, linux
                                    m = k.indexOf("./");
                                    // Expects output such as ./JavaSDKClient2.java:12: error: ';'
                                    // expected. That gives sFile JavaSDKClient2.java, sLine 12,
                                    // and sError from error: onward.
                                    String sFile = k.substring(m + 2, k.indexOf(":"));
                                    m = k.indexOf(":");
                                    String sLine = k.substring(m + 1, k.indexOf(":", (m + 1)));
                                    m = k.indexOf(": ");
                                    String sError = k.substring(m + 2).trim();
                                    showError(sFile, sLine, "1", sError);
                                }
                                // Cancelling moves the task to the cancelled state, whose handler
                                // closes the dialog under the header Cancelled.
                                cancel(); //cancel this task
                            } else {
                                // Checked again so that a Cancel pressed during compiling skips
                                // the run step.
                                if (!isCancelled()) {
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The run classpath is the SDK folder, which holds the
                                            // freshly built class, plus the jars under sdk; the
                                            // main class is JavaSDKClient2.
                                            Log.clear();
                                            // compilation succeeded, so we can execute
                                            String s = Shell.esc(Config.sJavaPath)
                                                    + " -cp " + Shell.esc(Config.sJavaSDKPath)
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathFileSystem) + "/sdk/fabric-sdk-java-1.1.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/bcpkix-jdk15on-159.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/bcprov-jdk15on-159.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-logging-1.2.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-compress-1.16.1.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/proto-google-common-protos-1.0.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-cli-1.4.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-codec-1.10.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/commons-io-2.6.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/error_prone_annotations-2.1.2.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-context-1.9.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-core-1.9.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-netty-1.9.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-netty-1.9.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-protobuf-1.9.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-protobuf-lite-1.9.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/grpc-stub-1.9.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/gson-2.7.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/guava-19.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/httpclient-4.5.5.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/httpcore-4.4.9.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/instrumentation-api-0.4.3.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/javax.json-api-1.1.2.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/javax.json-api-1.1.2.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/jsr305-3.0.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-buffer-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-http-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-http2-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-codec-socks-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-common-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-handler-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-handler-proxy-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-resolver-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-tcnative-boringssl-static-2.0.7.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/netty-transport-4.1.17.Final.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/objenesis-2.6.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/opencensus-api-0.10.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/opencensus-contrib-grpc-metrics-0.10.0.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/protobuf-java-3.5.1.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/protobuf-java-util-3.5.1.jar"
                                                    + File.pathSeparator + Shell.esc(Config.sResourcesPathURL) + "/sdk/snakeyaml-1.19.jar"
                                                    + " JavaSDKClient2";

                                            // On Windows every forward slash in the whole command
                                            // becomes the platform separator, not only those in
                                            // the jar entries.
                                            if (OSDetector.isWindows()) {
                                                s = s.replace("/", File.separator);
                                            }

                                            String k = Shell.run(s);
                                            // Any output at all is treated as an error. It is
                                            // logged, showError returns at once because the line
                                            // is empty, and the task is cancelled, so only a
                                            // silent run ends as Succeeded.
                                            if (!k.isEmpty()) {
                                                Log.info(k);
                                                String sFile = "";
                                                String sLine = "";
                                                String sError = k;
                                                showError(sFile, sLine, "1", sError);
                                                cancel(); //cancel this task
                                            }
                                        }
                                    }.run();
                                }
                            }

                        }
                    }.run();
                }
                // Returning normally after cancel() leaves the task cancelled; otherwise it ends
                // as succeeded.
                return null;
            }

        };

        // Runs on the calling thread before the task starts, so javac compiles the current editor
        // text and runJavaScript is not called from the worker.
        save();

        Thread taskThread = new Thread(task);
        taskThread.start();

        // showAndWait blocks until a handler closes the dialog or the user presses Cancel.
        Optional<ButtonType> result = alert.showAndWait();
        if (result.isPresent()) {
            if (result.get() == ButtonType.CANCEL) {
                // Only a task that is still running is cancelled; if a handler has already closed
                // the dialog, the task has finished.
                if (task.isRunning()) { // cancel it when task is running
                    task.cancel();
                }
            }
        }

        focusWindow();
    }

    private void showError(String sFile, String sLine, String sColumn, String sError) {
        // Without a numeric line and column there is no position to show.
        if (!sLine.matches("[0-9]+") || !sColumn.matches("[0-9]+")) return;
        String q = "editor.setPosition({\n"
                + "            lineNumber:" + sLine + ",\n"
                + "            column: " + sColumn + "\n"
                + "        });";
        q += "editor.revealLineInCenterIfOutsideViewport(" + sLine + ");"; //scroll to line
        final String script = q;

        // Called from the task thread, so the script is posted to the JavaFX thread, where WebView
        // scripts must run.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                runJavaScript(script);
            }
        });
    }

    public void clipboardCopy(final String s) {
        // Replaces the system clipboard's contents with s as plain text; JavaFX requires this call
        // on its application thread.
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(s);
        clipboard.setContent(content);
    }

    /**
     * Entry points for keyboard shortcuts that reuse save and compile_run.
     */
    public void performSaveTriggerdByKeyboard() {
        save();
    }

    public void performCompileTriggerdByKeyboard() {
        compile_run();
    }

}
