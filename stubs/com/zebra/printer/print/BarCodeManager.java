package com.zebra.printer.print;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the mobile printer SDK's barcode commands, built as ESC/POS: GS H/f/h/w then
 * GS k for 1D codes, GS ( k for the 2D symbols (settings, store the data, print).
 */
public class BarCodeManager {

    private static final int PDF417 = 0x30;
    private static final int QR_CODE = 0x31;
    private static final int MAXI_CODE = 0x32;
    private static final int DATA_MATRIX = 0x36;

    /**
     * barcodeType is GS k's system m, 'A' (UPC-A) to 'I' (CODE128), with the data length before the data.
     */
    public static byte[] get1DBarCode(byte[] data, int barcodeType, int width, int height, int hriPosition, int hriFont) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, 0x1D, 0x48, hriPosition, 0x1D, 0x66, hriFont, 0x1D, 0x68, height, 0x1D, 0x77, width,
                0x1D, 0x6B, barcodeType, data.length);
        bytes.write(data, 0, data.length);
        return bytes.toByteArray();
    }

    public static byte[] getPdf417(byte[] data, int rows, int columns) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, PDF417, 0x41, columns);
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, PDF417, 0x42, rows);
        storeAndPrint(bytes, PDF417, data);
        return bytes.toByteArray();
    }

    /**
     * model is '1' or '2'; errorLevel is 'L', 'M', 'Q' or 'H', or GS ( k's own 48 to 51.
     */
    public static byte[] getQrCode(byte[] data, int model, int errorLevel) {
        int level = "LMQH".indexOf(errorLevel);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, 0x1D, 0x28, 0x6B, 0x04, 0x00, QR_CODE, 0x41, model, 0x00);
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, QR_CODE, 0x45, level < 0 ? errorLevel : 0x30 + level);
        storeAndPrint(bytes, QR_CODE, data);
        return bytes.toByteArray();
    }

    /**
     * model is the mode, '2' to '4'.
     */
    public static byte[] getMaxiCode(byte[] data, int model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, MAXI_CODE, 0x41, model);
        storeAndPrint(bytes, MAXI_CODE, data);
        return bytes.toByteArray();
    }

    /**
     * A square ECC 200 symbol of the given rows (0: as many as the data needs).
     */
    public static byte[] getDataMatrix(byte[] data, int rows) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write(bytes, 0x1D, 0x28, 0x6B, 0x05, 0x00, DATA_MATRIX, 0x42, 0x30, rows, rows);
        storeAndPrint(bytes, DATA_MATRIX, data);
        return bytes.toByteArray();
    }

    private static void storeAndPrint(ByteArrayOutputStream bytes, int symbol, byte[] data) {
        int length = data.length + 3;
        write(bytes, 0x1D, 0x28, 0x6B, length % 256, length / 256, symbol, 0x50, 0x30);
        bytes.write(data, 0, data.length);
        write(bytes, 0x1D, 0x28, 0x6B, 0x03, 0x00, symbol, 0x51, 0x30);
    }

    private static void write(ByteArrayOutputStream bytes, int... values) {
        for (int value : values) {
            bytes.write(value);
        }
    }
}
