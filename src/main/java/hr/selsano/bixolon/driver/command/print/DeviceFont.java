/*
 * DEVICE_FONT_A sends n = 0; getCommand builds a new three-byte ESC M array on each call.
 */
package hr.selsano.bixolon.driver.command.print;

import hr.selsano.bixolon.driver.general.TextControlSequence;

/**
 * ESC M n: character font.
 */
public enum DeviceFont implements TextControlSequence {
    DEVICE_FONT_A(0);

    private final byte n;

    DeviceFont(int n) {
        this.n = (byte) n;
    }

    @Override
    public byte[] getCommand() {
        return new byte[]{0x1B, 0x4D, n};
    }
}
