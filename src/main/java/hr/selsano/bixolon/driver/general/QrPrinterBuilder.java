/*
 * Collects general and QR settings in the order they are added. buildPrinter then appends the
 * store and print commands for the data, and every call to it makes an independent Printer from
 * the settings added so far.
 */
package hr.selsano.bixolon.driver.general;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link Printer} for a QR code: the settings in the order given, then GS ( k function
 * 80 storing the data (UTF-8) in the symbol area and function 81 printing the symbol.
 */
public class QrPrinterBuilder {

    /**
     * General and QR settings share one list, so their relative order is kept.
     */
    private final List<ControlSequence> sequences = new ArrayList<>();

    public static QrPrinterBuilder aPrinterBuilder() {
        return new QrPrinterBuilder();
    }

    public QrPrinterBuilder withGeneralControlSequence(GeneralControlSequence sequence) {
        sequences.add(sequence);
        return this;
    }

    public QrPrinterBuilder withQrControlSequence(QrControlSequence sequence) {
        sequences.add(sequence);
        return this;
    }

    /**
     * Example: 20 bytes of UTF-8 data give a length of 23, so pL is 23 and pH is 0; 300 bytes give
     * 303, so pL is 47 and pH is 1.
     */
    public Printer buildPrinter(String qrData) {
        byte[] data = qrData.getBytes(StandardCharsets.UTF_8);
        // pL pH count the bytes after them: cn, fn, m and the data
        int length = data.length + 3;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] store = {0x1D, 0x28, 0x6B, (byte) (length % 256), (byte) (length / 256), 0x31, 0x50, 0x30};
        bytes.write(store, 0, store.length);
        bytes.write(data, 0, data.length);
        // The fixed 0x03, 0x00 count cn, fn and m. This command prints what the store command just
        // placed in the symbol area, so it must come after it.
        byte[] print = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
        bytes.write(print, 0, print.length);
        return new Printer(sequences, bytes.toByteArray());
    }
}
