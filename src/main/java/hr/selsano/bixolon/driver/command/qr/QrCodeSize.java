/*
 * SIZE6 and SIZE8 give modules of six and eight dots. In the command, 0x03, 0x00 count the three
 * bytes after them: cn, fn and n.
 */
package hr.selsano.bixolon.driver.command.qr;

import hr.selsano.bixolon.driver.general.QrControlSequence;

/**
 * GS ( k function 67: size of one QR module in dots.
 */
public enum QrCodeSize implements QrControlSequence {
    SIZE6(6),
    SIZE8(8);

    private final byte n;

    QrCodeSize(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, n};
    }
}
