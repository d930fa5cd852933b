/*
 * Static helpers only; no state is kept between calls.
 */
package hr.selsano.post.client.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for the configuration password and the licence check, and the check of the temporary
 * codes that the vendor issues to reset the configuration password.
 */
public class HashConverter {

    /**
     * SHA-1 of the UTF-8 bytes, as lower-case hex.
     */
    public static String sha1Hash(String input) {
        try {
            // Every Java platform must provide SHA-1, so the checked exception is turned into an
            // unchecked one that is not expected to occur.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte as two lower-case digits, using the unsigned value of a
                // negative byte: 0x0A gives "0a" and -1 gives "ff". The twenty digest bytes give
                // forty characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The challenge shown to the user when a temporary code is asked for.
     */
    public static Long getSystemCurrentTime() {
        // Milliseconds since the epoch, boxed into a Long.
        return System.currentTimeMillis();
    }

    /**
     * A temporary code is issued by the vendor for the shown challenge and this device. How it is
     * derived is not part of this program, so no code is accepted here.
     */
    public static Boolean testTemporarelyConfCode(String code, String androidId) {
        return Boolean.FALSE;
    }
}
