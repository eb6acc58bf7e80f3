/*
 * Opens a new Windows console that runs the given command; the outer cmd runs start, and /k keeps
 * the new window open afterwards. Launch failures are logged.
 */
package util;

import java.io.IOException;

/**
 * Open shells
 */
public class WindowsTerminal {

    public static void runInNewWindow(String arg) {
        Runtime rt = Runtime.getRuntime();
        try {
            String s = "cmd.exe /k start cmd /k " + arg;
            rt.exec(s, null);
        } catch (IOException ex) {
            Log.error(ex.toString());
        }
    } // runInNewWindow

} // class WindowsTerminal
