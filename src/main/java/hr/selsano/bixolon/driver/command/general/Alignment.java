/*
 * Each constant is one ESC a command; getCommand returns a fresh three-byte array that ends in the
 * constant's n, which is 0 for LEFT and 1 for CENTER.
 */
package hr.selsano.bixolon.driver.command.general;

import hr.selsano.bixolon.driver.general.GeneralControlSequence;

/**
 * ESC a n: justification of what follows.
 */
public enum Alignment implements GeneralControlSequence {
    LEFT(0),
    CENTER(1);

    private final byte n;

    Alignment(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1B, 0x61, n};
    }
}
