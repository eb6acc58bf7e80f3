package util;

/**
 * Terminal with an interactive shell, such as a bash login
 */
public class Terminal {

    public static void runInNewWindow(String arg) {
        if (OSDetector.isMac()) {
            MacTerminal.runInNewWindow(arg);
        } else if (OSDetector.isWindows()) {
            WindowsTerminal.runInNewWindow(arg);
        } else {
            Log.alert("Not supported on this platform yet", "Sorry.");
        }
    } // runInNewWindow

} // class Terminal
