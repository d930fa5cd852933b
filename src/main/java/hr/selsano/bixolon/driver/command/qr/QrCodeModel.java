/*
 * MODEL2 is the only model offered. In the array, 0x04, 0x00 count the four bytes after them: cn,
 * fn, n1 and n2, and n2 is always zero.
 */
package hr.selsano.bixolon.driver.command.qr;

import hr.selsano.bixolon.driver.general.QrControlSequence;

/**
 * GS ( k function 65: QR code model (n1 = 49 + model number, n2 = 0).
 */
public enum QrCodeModel implements QrControlSequence {
    MODEL2(0x32);

    private final byte n;

    QrCodeModel(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, n, 0x00};
    }
}
