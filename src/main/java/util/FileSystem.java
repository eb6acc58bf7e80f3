package util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File and directory helpers. Failures are logged and reported by the return value.
 */
public class FileSystem {

    public static boolean directoryExists(String sPath) {
        return new File(sPath).isDirectory();
    }

    public static boolean fileExists(String sPath) {
        return new File(sPath).isFile();
    }

    /**
     * A missing or unreadable file gives "".
     */
    public static String readFileUTF8(String sPath) {
        try {
            return new String(Files.readAllBytes(new File(sPath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeFileUTF8(String sPath, String s) {
        try {
            Files.write(new File(sPath).toPath(), s.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.error(e.toString());
            return false;
        }
    }

    /**
     * Creates the directory with any missing parents.
     */
    public static boolean mkdir(String sPath) {
        return new File(sPath).mkdirs();
    }

    /**
     * Removes the directory with all its content.
     */
    public static boolean rmdir(String sPath) {
        Path path = new File(sPath).toPath();
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            return false;
        }
        try (Stream<Path> walk = Files.walk(path)) {
            walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            Log.error(e.toString());
            return false;
        }
        return !Files.exists(path, LinkOption.NOFOLLOW_LINKS);
    }

    public static boolean delete(String sPath) {
        return new File(sPath).delete();
    }

    public static boolean copy(String sSource, String sDestination) {
        try {
            Files.copy(new File(sSource).toPath(), new File(sDestination).toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            return true;
        } catch (IOException e) {
            Log.error(e.toString());
            return false;
        }
    }

    /**
     * Copies the tree below source into destination, keeping file modes.
     */
    public static void copyDirectory(File source, File destination) throws IOException {
        Path from = source.toPath();
        Path to = destination.toPath();
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    /**
     * Entries of the directory sorted by name, or null when it cannot be listed.
     */
    public static File[] getFileArrayFromDirectory(String sPath) {
        File[] files = new File(sPath).listFiles();
        if (files != null) {
            Arrays.sort(files);
        }
        return files;
    }

    /**
     * Names of the directory's entries, one a line; "" when it cannot be listed.
     */
    public static String ls(String sPath) {
        String[] names = new File(sPath).list();
        if (names == null) {
            return "";
        }
        Arrays.sort(names);
        return String.join("\n", names);
    }

    /**
     * Creates an empty file.
     */
    public static boolean empty(String sPath) {
        return writeFileUTF8(sPath, "");
    }

} // class FileSystem
