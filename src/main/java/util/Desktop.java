/*
 * Opens a web page or a file with the desktop's default handler by starting the platform's own
 * open command, picked by OSDetector; a failure to start it is only logged.
 */
package util;

import java.io.IOException;
import java.net.URL;

/**
 * Hands web pages and files to the desktop's opener.
 */
public class Desktop {

    public static void openWebpage(URL url) {
        open(url.toString());
    }

    public static void openFile(String sFilePath) {
        open(sFilePath);
    }

    private static void open(String s) {
        Runtime rt = Runtime.getRuntime();
        try {
            if (OSDetector.isMac()) {
                // exec returns once the command has started and does not wait for the handler.
                rt.exec(new String[]{"open", s});
            } else if (OSDetector.isWindows()) {
                // The empty argument fills start's window-title slot, so a quoted path is not
                // taken as the title.
                rt.exec(new String[]{"cmd", "/c", "start", "", s});
            } else {
                rt.exec(new String[]{"xdg-open", s});
            }
        } catch (IOException ex) {
            Log.error(ex.toString());
        }
    } // open

} // class Desktop
