/*
 * EMPHASIZED_OFF sends n = 0, which turns bold off; each getCommand call returns a new three-byte
 * ESC E array.
 */
package hr.selsano.bixolon.driver.command.print;

import hr.selsano.bixolon.driver.general.TextControlSequence;

/**
 * ESC E n: emphasized (bold) mode.
 */
public enum Emphasize implements TextControlSequence {
    EMPHASIZED_OFF(0);

    private final byte n;

    Emphasize(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1B, 0x45, n};
    }
}
