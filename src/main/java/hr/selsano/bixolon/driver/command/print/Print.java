/*
 * The two constants hold fixed commands of different lengths, two bytes and one.
 */
package hr.selsano.bixolon.driver.command.print;

import hr.selsano.bixolon.driver.general.TextControlSequence;

/**
 * ESC @ resets the printer to its power-on settings; LF prints the buffer and feeds one line.
 */
public enum Print implements TextControlSequence {
    INITIALIZATION(new byte[]{0x1B, 0x40}),
    PRINT_LINE_FEED(new byte[]{0x0A});

    private final byte[] command;

    Print(byte[] command) {
        this.command = command;
    }

    @Override
    public byte[] getCommand() {
        // The clone keeps a caller that writes into the result from changing the array that every
        // later use of the constant shares.
        return command.clone();
    }
}
