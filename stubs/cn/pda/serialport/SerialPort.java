package cn.pda.serialport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the handheld's serial port SDK (a native library over the device's UARTs); there
 * is no port and no module behind it, so nothing arrives on it and the power switches do nothing.
 */
public class SerialPort {

    public SerialPort(int port, int baudrate, int flags) throws SecurityException, IOException {
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public void close(int port) {
    }

    public void power_3v3on() {
    }

    public void power_3v3off() {
    }

    public void power_5Von() {
    }

    public void power_5Voff() {
    }

    public void psam_poweron() {
    }

    public void psam_poweroff() {
    }

    public void rfid_poweron() {
    }

    public void rfid_poweroff() {
    }

    public void scaner_poweron() {
    }

    public void scaner_poweroff() {
    }
}
