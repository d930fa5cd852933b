/*
 * Each constant yields a fresh three-byte GS ! command. LARGE's 0x11 puts 1 in both nibbles, so
 * width and height change by the same factor.
 */
package hr.selsano.bixolon.driver.command.print;

import hr.selsano.bixolon.driver.general.TextControlSequence;

/**
 * GS ! n: width times in the upper nibble, height times in the lower one.
 */
public enum CharacterSize implements TextControlSequence {
    NORMAL(0x00),
    LARGE(0x11);

    private final byte n;

    CharacterSize(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1D, 0x21, n};
    }
}
