package com.printer.sdk;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the SPRT printer SDK's Barcode, for the QR code (type 102) that the app prints: the
 * ESC/POS GS ( k commands for model 2, the module size, the error correction level, then storing
 * and printing the content. The parameters are the version (0 for the smallest that fits, which
 * GS ( k always picks), the level ('L', 'M', 'Q', 'H' or 0 to 3) and the module size in dots.
 */
public class Barcode {

    private static final byte QR_CODE = 102;

    private final byte barcodeType;
    private final int level;
    private final int moduleSize;
    private final String content;

    public Barcode(byte barcodeType, int param1, int param2, int param3, String content) {
        this.barcodeType = barcodeType;
        int letter = "LMQH".indexOf(param2);
        this.level = letter >= 0 ? letter : Math.max(0, Math.min(3, param2));
        this.moduleSize = param3;
        this.content = content;
    }

    public byte[] getBarcodeData() {
        if (barcodeType != QR_CODE) {
            throw new UnsupportedOperationException("barcode type " + barcodeType);
        }
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        int length = data.length + 3;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00);
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, moduleSize);
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30 + level);
        write(bytes, 0x1D, 0x28, 0x6B, length % 256, length / 256, 0x31, 0x50, 0x30);
        bytes.write(data, 0, data.length);
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
        return bytes.toByteArray();
    }

    private static void write(ByteArrayOutputStream bytes, int... values) {
        for (int value : values) {
            bytes.write(value);
        }
    }
}
