package com.pda.hf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the handheld SDK's 13.56 MHz card reader; there is no antenna. A card is in the
 * field of the reader on a port when a run put its UID there with present(port, uid), and stays
 * until present(port, null) takes it away.
 */
public class HFReader {

    public static final int POWER_5V = 1;

    private static final Map<Integer, byte[]> CARDS = new ConcurrentHashMap<>();

    private final int port;

    public HFReader(int port, int baudrate, int power) {
        this.port = port;
    }

    public static void present(int port, byte[] uid) {
        if (uid == null) {
            CARDS.remove(port);
        } else {
            CARDS.put(port, uid.clone());
        }
    }

    /**
     * The UID of the ISO 14443 A card in the field, or null when there is none.
     */
    public byte[] search14443Acard() {
        byte[] uid = CARDS.get(port);
        return uid == null ? null : uid.clone();
    }
}
