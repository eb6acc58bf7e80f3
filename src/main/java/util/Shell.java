/*
 * Runs external commands through the configured shell and returns their output as text. run starts
 * the shell with -c, or /c on Windows, adds /usr/local/bin to PATH on Mac and Linux, drains stdout
 * and stderr on two threads into local buffers, and returns stdout followed by stderr once both
 * streams end. run_instantiate_checking_for_container_logs runs one long command on a merged
 * stream. Meanwhile a second thread calls run each second to list Docker containers and read their
 * logs, and ends the command early on a success or error line. esc prepares paths with spaces for
 * these command strings.
 */
package util;

import core.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Execute shell commands and await results.
 */
public class Shell {

    public static boolean bContinueRun = true;

    /**
     * Shared results of run_instantiate_checking_for_container_logs: its reader thread appends the
     * merged output to sout and its monitor thread appends container errors to serr, and both are
     * reset at the start of each call.
     */
    public static String sout = "";
    public static String serr = "";

    /**
     * Escape paths with spaces for OS.
     */
    public static String esc(String s) {
        // Only non-Windows shells get a backslash before each space, so /opt/my tools/docker
        // becomes /opt/my\ tools/docker, while Windows paths are returned unchanged.
        if (!OSDetector.isWindows()) {
            s = s.replace(" ", "\\ ");
        }
        return s;
    }

    /**
     * Run shell command and wait for completion such as:
     * sh /path/to/myscript.sh aa bb cc
     */
    public static String run(String arg) {
        String s = "";
        // its own buffers, as the instantiate run's monitor calls this while that run fills sout
        StringBuffer sout = new StringBuffer();
        StringBuffer serr = new StringBuffer();
        try {
            ProcessBuilder pb;
            if (OSDetector.isMac()) {
                pb = new ProcessBuilder(Config.sShellPath, "-c", arg);
            } else if (OSDetector.isLinux()) {
                pb = new ProcessBuilder(Config.sShellPath, "-c", arg);
            } else if (OSDetector.isWindows()) {
                pb = new ProcessBuilder(Config.sShellPath, "/c", arg);
            } else {
                // An unrecognised OS starts nothing and yields an empty result.
                return "";
            }
            Map<String, String> env = pb.environment();
            String sPath = env.get("PATH");
            if (OSDetector.isMac() || OSDetector.isLinux()) {
                // The existing PATH is kept and /usr/local/bin is added last, so commands
                // installed there are found as well.
                env.put("PATH", sPath + ":/usr/local/bin");
            }
            Process p = pb.start();
            BufferedReader br_in =
                    new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader br_error =
                    new BufferedReader(new InputStreamReader(p.getErrorStream()));
            boolean bRun = true;
            // stdout and stderr are read on separate threads, so neither pipe can fill up and
            // stall the child while the other is being drained.
            Thread in = new Thread() {
                @Override
                public void run() {
                    try {
                        String sLine;
                        while (bRun && (sLine = br_in.readLine()) != null) {
                            sout.append(sLine + "\n");
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            in.start();
            Thread error = new Thread() {
                @Override
                public void run() {
                    try {
                        String sLine;
                        while (bRun && (sLine = br_error.readLine()) != null) {
                            serr.append(sLine + "\n");
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            error.start();
            try {
                p.waitFor();
                // the output is complete once both readers have reached its end
                in.join();
                error.join();
                // stderr is appended after stdout rather than interleaved with it; an interrupt
                // while waiting, or an IOException from start, leaves the result empty.
                s = sout.toString() + serr;
            } catch (InterruptedException ex1) {
            }
        } catch (IOException ex1) {
            Log.error(ex1.toString());
        }
        return s;
    } // run

    private static boolean bRun;

    /**
     * Run shell command and await completion or abort because of a chaincode
     * installation error.
     */
    public static String run_instantiate_checking_for_container_logs(String arg, String sChaincodeName) {
        // Reset before the process starts, so that the reader and monitor loops run and output
        // from a previous call does not reach this result.
        bRun = true;
        String s = "";
        sout = "";
        serr = "";
        try {
            ProcessBuilder pb;

            if (OSDetector.isMac()) {
                pb = new ProcessBuilder(Config.sShellPath, "-c", arg);
            } else if (OSDetector.isLinux()) {
                pb = new ProcessBuilder(Config.sShellPath, "-c", arg);
            } else if (OSDetector.isWindows()) {
                pb = new ProcessBuilder(Config.sShellPath, "/c", arg);
            } else {
                return "";
            }
            Map<String, String> env = pb.environment();
            String sPath = env.get("PATH");
            if (OSDetector.isMac() || OSDetector.isLinux()) {
                env.put("PATH", sPath + ":/usr/local/bin");
            }
            // one stream, so the peer's errors are in the result and no pipe fills up unread
            pb.redirectErrorStream(true);
            Process p = pb.start();
            BufferedReader br_in
                    = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader br_error
                    = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            Thread in = new Thread() {
                @Override
                public void run() {
                    try {
                        String sLine;
                        while (bRun && (sLine = br_in.readLine()) != null) {
                            sout += sLine + "\n";
                        }
                    } catch (Exception e) {
                    }
                }
            };
            in.start();
            // Monitor thread: every second it asks Docker for containers whose names contain dev-
            // and chaincode1, and only when both ID lists are identical does it read that
            // container's logs.
            new Thread() {
                @Override
                public void run() {
                    try {
                        while (bRun) {
                            Thread.sleep(1000);
                            // The filter is wrapped in single quotes for sh-style shells and in
                            // double quotes for cmd, which does not treat single quotes as
                            // quoting.
                            String k = "'";
                            if (OSDetector.isWindows()) {
                                k = "\"";
                            }
                            Log.info(".");
                            String sId = Shell.run(Shell.esc(Config.sDockerPath) + "  ps -a -f " + k + "name=dev-" + k + " --format {{.ID}}");
                            String sId2 = Shell.run(Shell.esc(Config.sDockerPath) + "  ps -a -f " + k + "name=chaincode1" + k + " --format {{.ID}}");
                            if (sId.equals(sId2)) {
                                String s = Shell.run(Shell.esc(Config.sDockerPath) + " logs " + sId);
                                // A success line clears bRun, which also stops the reader loop,
                                // and falls through to destroy the process.
                                if (s.contains("Instantiated chaincode")) {
                                    bRun = false;
                                    break;
                                } else if (s.contains("node chaincode1.js") && s.contains("Error")) {
                                    String sLine;
                                    if (br_error.ready() && (sLine = br_error.readLine()) != null) {
                                        serr += sLine + "\n";
                                    }
                                    serr += s;
                                    p.destroy();
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    p.destroy();
                }
            }.start();
            try {
                p.waitFor();
                // the output is complete once the reader has reached its end
                in.join();
                // Clearing the flag here ends the monitor loop when the command finished on its
                // own.
                bRun = false;
                s = sout + serr;
            } catch (InterruptedException e) {
                System.out.println(e.getMessage());
            }
        } catch (IOException e1) {
            Log.error(e1.toString());
        }
        return s;
    } // run_instantiate_checking_for_container_logs

} // class Shell
