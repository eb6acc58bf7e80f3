/*
 * Singleton JSON viewer backed by a Monaco editor page, block.html. It keeps the last text handed
 * to it and pushes that text into the editor, and it also offers undo, redo, clipboard and alert
 * helpers.
 */
package view;

import core.Config;

import java.io.File;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import util.HtmlView;
import util.Log;
import util.MonacoAce;

/**
 * JSON highlighted / editor with Monaco/Ace
 */
public class BlockView extends HtmlView {

    private static BlockView instance = null;

    /**
     * The next getInstance call builds a new view and reloads the editor page.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static BlockView getInstance() {
        if (instance == null) {
            instance = new BlockView();
        }
        return instance;
    }

    private BlockView() {
        MonacoAce.loadMonaco(getWebEngine(),
                Config.sResourcesPathFileSystem + File.separator + "monaco" + File.separator + "block.html",
                this, "editor");
    }

    private String ss = "";

    public String text() {
        return ss;
    }

    public void setText(String s) {
        ss = s;
        // The script fetches the stored value through text() instead of embedding it, so quotes or
        // newlines in the JSON need no escaping.
        String q = "editor.setValue( BlockView.text() );";
        runJavaScript(q);
    }

    @Override
    public void focusWindow() {
        getView().requestFocus();
        runJavaScript("if(typeof editor !== \"undefined\") editor.focus();");
    }

    /**
     * Undo code change with keyboard
     */
    public void undo() {
        getView().requestFocus();
        runJavaScript(" editor.trigger('keyboard', 'undo'); ");
    }

    /**
     * Redo code change with keyboard
     */
    public void redo() {
        getView().requestFocus();
        runJavaScript("  editor.trigger('keyboard','redo'); ");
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

} // class BlockView
