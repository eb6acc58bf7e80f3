/*
 * Checks a file against an expected MD5 checksum, hashing it as a stream so large files are not
 * held in memory.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * True when the MD5 digest of the file, in lower case hex, equals md5.
     */
    public static boolean checksum(String md5, String sFilePath) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (InputStream is = new DigestInputStream(Files.newInputStream(Paths.get(sFilePath)), md)) {
            byte[] buffer = new byte[8192];
            // Reading through the DigestInputStream feeds every byte into md, so the loop body is
            // empty and only drains the file.
            while (is.read(buffer) != -1) {
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Each byte becomes two lower-case hex digits, negative bytes included, so the digest
            // becomes 32 characters.
            sb.append(String.format("%02x", b));
        }
        // The comparison ignores case, so an upper-case expected value also matches.
        return sb.toString().equalsIgnoreCase(md5);
    }

} // class MD5
