/*
 * UNDERLINE_OFF sends n = 0, which turns underlining off; every getCommand call builds a new
 * three-byte ESC - array.
 */
package hr.selsano.bixolon.driver.command.print;

import hr.selsano.bixolon.driver.general.TextControlSequence;

/**
 * ESC - n: underline mode.
 */
public enum Underline implements TextControlSequence {
    UNDERLINE_OFF(0);

    private final byte n;

    Underline(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1B, 0x2D, n};
    }
}
