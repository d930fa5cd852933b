/*
 * REVERSE_OFF sends n = 0, so text prints black on white; getCommand returns a new GS B array on
 * each call.
 */
package hr.selsano.bixolon.driver.command.print;

import hr.selsano.bixolon.driver.general.TextControlSequence;

/**
 * GS B n: white on black printing.
 */
public enum Reverse implements TextControlSequence {
    REVERSE_OFF(0);

    private final byte n;

    Reverse(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1D, 0x42, n};
    }
}
