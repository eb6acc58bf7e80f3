/*
 * Loads an editor page from a local file into a WebEngine and, once it has loaded, links it to an
 * HtmlView. On success, the view is registered in the page under its simple class name, and an
 * editor variable named "editor" is filled from the view's text() method. The Ace variant also
 * resets scrolling, the cursor, focus and undo history; the Monaco variant asks the editor to lay
 * itself out again.
 */
package util;

import java.io.File;
import java.net.MalformedURLException;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

public class MonacoAce {


    /**
     * The file name becomes a file: URL. The listener added here fires each time this engine
     * finishes a load, and it is added again on every call. A malformed URL is only logged.
     */
    public static void loadAce(WebEngine webEngine, String sFileName, HtmlView view, String sEditorName){
        try {
            File f = new File(sFileName);
            String s = f.toURI().toURL().toString();

            webEngine.setJavaScriptEnabled(true);
            webEngine.load(s);

            webEngine.getLoadWorker().stateProperty().addListener(
                    (obs, old, neww) -> {
                        if (neww  == Worker.State.SUCCEEDED) {
                            JSObject jsobj = (JSObject)webEngine.executeScript("window");
                            jsobj.setMember(view.getClass().getSimpleName(), view);

                            // The text setup runs only when the editor name is exactly "editor";
                            // any other name only gets the view registered.
                            if(sEditorName.equals("editor")) {
                                String q =
                                        sEditorName+".setValue("+view.getClass().getSimpleName()+".text());" +
                                        sEditorName+".setScrollSpeed(0.05);"+
                                        sEditorName+".gotoLine(1);"+
                                        sEditorName+".clearSelection();"+
                                        sEditorName+".focus();"+
                                        sEditorName+".getSession().setUndoManager(new ace.UndoManager())";
                                view.runJavaScript(q);

                            }

                        }
                    }
            );

        } catch (MalformedURLException e) {
            Log.error(e.toString());
        }
    }

    /**
     * Same loading and registration as loadAce, but for a Monaco editor page.
     */
    public static void loadMonaco(WebEngine webEngine, String sFileName, HtmlView view, String sEditorName){
        try {
            File f = new File(sFileName);
            String s = f.toURI().toURL().toString();

            webEngine.setJavaScriptEnabled(true);
            webEngine.load(s);

            webEngine.getLoadWorker().stateProperty().addListener(
                    (obs, old, neww) -> {
                        if (neww  == Worker.State.SUCCEEDED) {
                            JSObject jsobj = (JSObject)webEngine.executeScript("window");
                            jsobj.setMember(view.getClass().getSimpleName(), view);

                            if(sEditorName.equals("editor")) {
                                String q =
                                        sEditorName+".setValue("+view.getClass().getSimpleName()+".text());";
                                view.runJavaScript(q);
                                // Runs after the text is set so the editor recomputes its size
                                // inside the WebView.
                                q ="editor.layout();";
                                view.runJavaScript(q);

                            }

                        }
                    }
            );

        } catch (MalformedURLException e) {
            Log.error(e.toString());
        }
    }

}
