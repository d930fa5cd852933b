package com.zebra.printer.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the mobile printer SDK's Triple DES decryption of card reader track data. The
 * SDK's key is not to be had: this stand-in's printer key is its own KEY (DESede, ECB, no padding).
 */
public class TripleDes {

    private static final byte[] KEY = "POS-MSR-TRACK-DATA-KEY-1".getBytes(StandardCharsets.US_ASCII);

    public static byte[] decrypt(byte[] encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
            return cipher.doFinal(encrypted);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
