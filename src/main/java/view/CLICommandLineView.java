/*
 * Singleton editor for one CLI script file, found at Config.sCLIPath under Config.sCLIFileName.
 * The editor page holds the working copy, text() reads the saved file from disk, and save writes
 * the editor's value back to it. run saves first and then executes the file through Shell.run,
 * logging the combined output and refocusing the editor.
 */
package view;

import core.Config;

import java.io.File;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import util.FileSystem;
import util.HtmlView;
import util.Log;
import util.MonacoAce;
import util.OSDetector;
import util.Shell;

/**
 * Monaco/Ace editor with CLI commands.
 */
public class CLICommandLineView extends HtmlView {

    private static CLICommandLineView instance = null;

    public static void resetInstance() {
        instance = null;
    }

    public static CLICommandLineView getInstance() {
        if (instance == null) {
            instance = new CLICommandLineView();
        }
        return instance;
    }

    private CLICommandLineView() {
        MonacoAce.loadMonaco(getWebEngine(),
                Config.sResourcesPathFileSystem + File.separator + "monaco" + File.separator + "cli.html",
                this, "editor");
    }

    /**
     * Reads the file rather than the editor, so unsaved edits are not included.
     */
    public String text() {
        return FileSystem.readFileUTF8(Config.sCLIPath + File.separator + Config.sCLIFileName);
    }

    @Override
    public void focusWindow() {
        getView().requestFocus();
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
        String q = "editor.getValue();";
        Object o = runJavaScript(q);
        // A failed write is only logged, and run still goes on to execute whatever the file holds.
        if (!FileSystem.writeFileUTF8(Config.sCLIPath + File.separator + Config.sCLIFileName, (String) o)) {
            Log.error("Failed to write to " + Config.sCLIPath + File.separator + Config.sCLIFileName);
        }
        focusWindow();
    }

    public void run() {
        Log.clear();
        // Saving first makes the executed file match the editor contents.
        save();
        final String q = "editor.getValue();";
        runJavaScript(q);
        String k;
        if (OSDetector.isWindows()) {
            // On Windows the script is passed to cmd /c explicitly; elsewhere the file path itself
            // is the command handed to the shell.
            k = Shell.run("cmd /c " + Config.sCLIPath + File.separator + Config.sCLIFileName);
        } else {
            k = Shell.run(Config.sCLIPath + File.separator + Config.sCLIFileName);
        }
        Log.info(k);
        focusWindow();
    }

    public void clipboardCopy(String s) {
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(s);
        clipboard.setContent(content);
    }

    public void alert(String s) {
        Log.alert("!!§", s);
    }

    /**
     * Command is saved when keyboard shortcut is recognized.
     */
    public void performSaveTriggerdByKeyboard() {
        save();
    }

    /**
     * Command is run when keyboard shortcut is recognized.
     */
    public void performRunTriggerdByKeyboard() {
        run();
    }

} // class CLICommandLineView
