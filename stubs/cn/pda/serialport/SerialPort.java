package cn.pda.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the handheld's serial port SDK (a native library over the device's UARTs); there
 * is no port. What the module on a port sends is what a run handed to feed(port, bytes), read
 * through getInputStream(); closing the port drops what was not read. The modules switched on are
 * kept for isPowered().
 */
public class SerialPort {

    private static final Map<Integer, Line> LINES = new ConcurrentHashMap<>();
    private static final Set<String> POWERED = ConcurrentHashMap.newKeySet();

    private final Line line;

    public SerialPort(int port, int baudrate, int flags) throws SecurityException, IOException {
        this.line = line(port);
    }

    /**
     * The module on this port sends these bytes.
     */
    public static void feed(int port, byte[] bytes) {
        line(port).feed(bytes);
    }

    /**
     * Whether a module ("3v3", "5v", "psam", "rfid", "scanner") is switched on.
     */
    public static boolean isPowered(String module) {
        return POWERED.contains(module);
    }

    public InputStream getInputStream() {
        return line;
    }

    public void close(int port) {
        LINES.remove(port);
    }

    public void power_3v3on() {
        POWERED.add("3v3");
    }

    public void power_3v3off() {
        POWERED.remove("3v3");
    }

    public void power_5Von() {
        POWERED.add("5v");
    }

    public void power_5Voff() {
        POWERED.remove("5v");
    }

    public void psam_poweron() {
        POWERED.add("psam");
    }

    public void psam_poweroff() {
        POWERED.remove("psam");
    }

    public void rfid_poweron() {
        POWERED.add("rfid");
    }

    public void rfid_poweroff() {
        POWERED.remove("rfid");
    }

    public void scaner_poweron() {
        POWERED.add("scanner");
    }

    public void scaner_poweroff() {
        POWERED.remove("scanner");
    }

    private static Line line(int port) {
        return LINES.computeIfAbsent(port, key -> new Line());
    }

    /**
     * The bytes received on a port and not read yet; a read takes what is there without waiting.
     */
    private static final class Line extends InputStream {

        private final ArrayDeque<Byte> received = new ArrayDeque<>();

        synchronized void feed(byte[] bytes) {
            for (byte b : bytes) {
                received.add(b);
            }
        }

        @Override
        public synchronized int available() {
            return received.size();
        }

        @Override
        public synchronized int read() {
            Byte b = received.poll();
            return b == null ? -1 : b & 0xFF;
        }

        @Override
        public synchronized int read(byte[] bytes, int off, int len) {
            if (len > 0 && received.isEmpty()) {
                return -1;
            }
            int count = 0;
            while (count < len && !received.isEmpty()) {
                bytes[off + count++] = received.poll();
            }
            return count;
        }
    }
}
