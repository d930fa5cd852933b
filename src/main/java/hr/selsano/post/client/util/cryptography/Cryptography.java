/*
 * Holds no key and no state, so one instance can serve every read. decrypt passes null through
 * unchanged.
 */
package hr.selsano.post.client.util.cryptography;

/**
 * Reads the customer data that a phone or tag hands over by NFC.
 * The key and cipher of encrypted payloads are not part of this program's files, so the payload is
 * taken as the plain text it carries.
 */
public class Cryptography {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public Cryptography() {
    }

    public String decrypt(String payload) {
        return payload == null ? null : payload.trim();
    }

    /**
     * Masking with 0xFF before the shift stops a negative byte from sign-extending: -1 gives "FF",
     * and {0x0A, 0x1B} gives "0A1B". An empty array gives an empty string.
     */
    public String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX[(bytes[i] & 0xFF) >>> 4];
            hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(hex);
    }
}
