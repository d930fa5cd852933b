/*
 * M sends 0x31, which is level M in the listed range. In the array, 0x03, 0x00 count the three
 * bytes after them: cn, fn and n.
 */
package hr.selsano.bixolon.driver.command.qr;

import hr.selsano.bixolon.driver.general.QrControlSequence;

/**
 * GS ( k function 69: error correction level (48 = L, 49 = M, 50 = Q, 51 = H).
 */
public enum QrCodeErrorCorrectionLevel implements QrControlSequence {
    M(0x31);

    private final byte n;

    QrCodeErrorCorrectionLevel(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, n};
    }
}
