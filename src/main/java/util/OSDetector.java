package util;

/**
 * Operating system of the running JVM, from the os.name property.
 */
public class OSDetector {

    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWindows() {
        return OS.contains("win");
    }

    public static boolean isMac() {
        return OS.contains("mac");
    }

    public static boolean isLinux() {
        return OS.contains("linux");
    }

} // class OSDetector
