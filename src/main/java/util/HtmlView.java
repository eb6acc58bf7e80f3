/*
 * Wraps a JavaFX WebView whose page can call back into this Java object. init writes each page to
 * one reused temporary file and loads it with a fresh query string. After each successful load, a
 * listener registers this object in the page under its simple class name, which is what
 * HTML.a_href and HTML.onchange call. Later updates replace a div's content through JavaScript,
 * after turning terminal color codes into font tags and escaping the text for a double-quoted
 * JavaScript string. Subclasses keep a running log in sLog and redraw it into the "mylog" div.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

public class HtmlView {
    private WebView browser = new WebView();
    private WebEngine webEngine = browser.getEngine();
    /**
     * The page's window object, refreshed on every successful load.
     */
    protected JSObject window = null;
    /**
     * The whole log as HTML; each log call rewrites the div with all of it.
     */
    protected String sLog = "";

    public WebView getView() {
        return browser;
    }

    public WebEngine getWebEngine() {
        return webEngine;
    }


    /**
     * Leaves the view blank until setHtml or init is called.
     */
    protected HtmlView() {
    }

    protected HtmlView(String s) {
        init(s);
    }
    public void setHtml(String s) {
        init(s);
    }

    /**
     * Returns the first vertical scroll bar found among the view's scroll-bar nodes, or null if it
     * has none yet.
     */
    private ScrollBar getVScrollBar(WebView webView) {
        // look through the web view's scroll bars for the vertical one
        Set<Node> scrolls = webView.lookupAll(".scroll-bar");
        for (Node scrollNode : scrolls) {
            if (ScrollBar.class.isInstance(scrollNode)) {
                ScrollBar scroll = (ScrollBar) scrollNode;
                if (scroll.getOrientation() == Orientation.VERTICAL) {
                    // found the vertical scroll bar of the web view
                    return scroll;
                }
            }
        }
        return null;
    }


    /**
     * One temp file per view, rewritten for each page and removed when the JVM exits.
     */
    private File page = null;
    /**
     * Counts page loads; it makes every load URL unique and marks the first one.
     */
    private int loads = 0;

    protected void init(String s) {
        webEngine.setJavaScriptEnabled(true);
        // The page is loaded from a file, since WebKit gives the style sheets and scripts of the
        // data folder (file://) only to pages that come from files.
        try {
            if (page == null) {
                page = File.createTempFile("page", ".html");
                page.deleteOnExit();
            }
            // The byte order mark in front of the UTF-8 bytes lets the reader detect the encoding
            // as UTF-8.
            Files.write(page.toPath(), ("\uFEFF" + s).getBytes(StandardCharsets.UTF_8));
            // Started once a link's onclick, which may have called this, has returned: the
            // link's href='#' would else navigate the page to '#' and drop this load.
            String url = page.toURI() + "?" + (++loads);
            Platform.runLater(() -> webEngine.load(url));
        } catch (IOException e) {
            Log.error(e.toString());
        }
        webEngine.getUserAgent();
        getVScrollBar(browser);
        // one listener, added with the first page, serves every later page of this view
        if (loads == 1) {
            browser.getEngine().getLoadWorker().stateProperty().addListener(
                    (obs, old, neww) -> {
                        if (neww == Worker.State.SUCCEEDED) {
                            // Registering this object under its class's simple name lets page
                            // script call its public methods, then the window is focused after one
                            // second.
                            window = (JSObject) browser.getEngine().executeScript("window");
                            window.setMember(getClass().getSimpleName(), this);
                            String q = " window.setTimeout ( function() { window.focus(); }, 1000);";
                            runJavaScript(q);
                        }
                    }
            );
        }
    }

    /**
     * Queued on the JavaFX thread. Nothing happens if no element has the id sDiv. The text is
     * color-converted and escaped first so it fits inside the double-quoted innerHTML assignment.
     */
    public void setDivHTML(String sDiv, String s) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String k = escapeJavascript(BashColor2HTML(s));
                Object o = runJavaScript("document.getElementById('" + sDiv + "')");
                if (o != null) {
                    String q = "document.getElementById('" + sDiv + "').innerHTML=\"" + k +   "\"";
                    runJavaScript(q);
                }
            }
        });
    }

        public void setDivHTMLandScrollToBottom(String sDiv, String s) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String k = escapeJavascript(BashColor2HTML(s));
                Object o = runJavaScript("document.getElementById('" + sDiv + "')");
                if (o != null) {
                    // After replacing the content, scrolls to the page bottom so the newest output
                    // stays visible.
                    String q = "document.getElementById('" + sDiv + "').innerHTML=\"" + k +
                            "\"; window.scrollTo(0,document.body.scrollHeight);";
                    runJavaScript(q);
                }
            }
        });
    }

    /**
     * Backslashes are doubled first so the backslashes added for quotes and line breaks are not
     * doubled again. For example, a"b becomes a\"b, and a line break becomes \n.
     */
    public String escapeJavascript(String s) {
        String k = s;
        k = k.replace("\\", "\\\\");
        k = k.replace("\"", "\\\"");
        k = k.replace("\n", "\\n");
        k = k.replace("\r", "\\r");
        return k;
    }

    public void focusWindow() {
        runJavaScript("window.focus();");
    }

    public Object runJavaScript(String s) {
        return webEngine.executeScript(s);
    }

    /**
     * Removes the bracketed cursor up/down and line-erase sequences and maps the color sequences
     * to font tags, with [39m closing the color font.
     */
    public String BashColor2HTML(String s) {
        s =s.replace("[6A", "");
        s =s.replace("[6B", "");
        s =s.replace("[5A", "");
        s =s.replace("[5B", "");
        s =s.replace("[1A", "");
        s =s.replace("[2K", "");
        s =s.replace("[3A", "");
        s =s.replace("[3B", "");
        s =s.replace("[4B", "");
        s =s.replace("[2A", "");
        s =s.replace("[2B", "");
        s =s.replace("[1B", "");
        s =s.replace("[4A", "");

        s = s.replace("[39m", "</font>");
        s = s.replace("[31m", "<font color='Red'>");
        s = s.replace("[32m", "<font color='Green'>");
        s = s.replace("[33m", "<font color='Yellow'>");
        s = s.replace("[34m", "<font color='Blue'>");
        s = s.replace("[35m", "<font color='Magenta'>");
        s = s.replace("[36m", "<font color='Cyan'>");

        // The reset sequence closes one font and opens a monospace one, so the text that follows
        // keeps a fixed width.
        s = s.replace("[0m", "</font><font face='monospace'>");

        return s;
    }

    protected void log_clear() {
        sLog = "";
        setDivHTML("mylog", sLog);
    }

    protected void log_info(String s) {
        log_info(s, "");
    }

    /**
     * Text from the first occurrence of sHighlightAfterThis to the end is wrapped in black. For
     * example, "done: ok" with ":" becomes "done<font color='black'>: ok</font>". An empty marker,
     * or one not found, leaves s as it is.
     */
    protected void log_info(String s, String sHighlightAfterThis) {

        if (!sHighlightAfterThis.isEmpty()) {
            int n = s.indexOf(sHighlightAfterThis);
            if (n >= 0) {
                String k = s.substring(n);
                s = s.substring(0, n) + "<font color='black'>" + k + "</font>";
            }
        }

        // Each entry is its own blockquote, appended to the log before the whole log is redrawn.
        sLog += "<blockquote>" + s + "</blockquote>";
        setDivHTML("mylog", sLog);
    }
}
