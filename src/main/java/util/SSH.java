/*
 * Runs the configured SSH program with an empty argument followed by the given argument, and
 * returns everything it printed. Standard error is merged into the output, and lines are read
 * until the stream ends or the shared flag is cleared.
 */
package util;

import core.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SSH {
    /**
     * Checked before each line is read; setting it to false stops collecting output, and the text
     * read so far is returned.
     */
    public static boolean bContinueRun  = true;

    public static String run(String arg) {
        String s = "";
        try {
            ProcessBuilder pb;
            // Mac, Linux and Windows build the same command; any other system returns an empty
            // string without running anything.
            if (  OSDetector.isMac()) {
                pb = new ProcessBuilder(Config.sSSHPath, "", arg);
            }else  if (  OSDetector.isLinux()) {
                pb = new ProcessBuilder(Config.sSSHPath, "", arg);
            }else if (  OSDetector.isWindows()) {
                pb = new ProcessBuilder(Config.sSSHPath, "", arg);
            }else {
                return ""; // not supported
            }


            // one stream, so what the command prints is kept and no pipe fills up unread
            pb.redirectErrorStream(true);
            Process p = pb.start();

            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;

            // Each line gets a "\n" appended. On an IOException, the output gathered so far is
            // still returned after the error is logged.
            while (bContinueRun && (line = br.readLine()) != null) {
                s += line + "\n";
            }
        }catch (IOException e) {
            Log.error(e.toString());
        }
        return s;
    }
}
