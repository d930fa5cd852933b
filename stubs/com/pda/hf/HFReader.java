package com.pda.hf;

/**
 * Stand-in for the handheld SDK's 13.56 MHz card reader; there is no antenna, so no card is ever
 * in its field.
 */
public class HFReader {

    public static final int POWER_5V = 1;

    public HFReader(int port, int baudrate, int power) {
    }

    /**
     * The UID of the ISO 14443 A card in the field, or null when there is none.
     */
    public byte[] search14443Acard() {
        return null;
    }
}
