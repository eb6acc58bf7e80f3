/*
 * Runs a shell command in a new macOS Terminal window by passing an AppleScript line to osascript.
 */
package util;

import java.io.IOException;

/**
 * Open shells in the macOS Terminal
 */
public class MacTerminal {

    public static void runInNewWindow(String arg) {
        Runtime rt = Runtime.getRuntime();
        try {
            // Backslashes are doubled before quotes are escaped, so a"b becomes a\"b inside the
            // AppleScript string; the other order would double the added backslashes too.
            String s = arg.replace("\\", "\\\\").replace("\"", "\\\"");
            rt.exec(new String[]{"osascript", "-e", "tell application \"Terminal\" to do script \"" + s + "\""});
        } catch (IOException ex) {
            Log.error(ex.toString());
        }
    } // runInNewWindow

} // class MacTerminal
