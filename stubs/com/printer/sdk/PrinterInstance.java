package com.printer.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

/**
 * Stand-in for the SPRT printer SDK's PrinterInstance (a Bluetooth receipt printer); there is no
 * printer. The connection opens when the device is paired, and takes the bytes sent while it is
 * open. The printer settings of setPrinter have no effect on it.
 */
public class PrinterInstance {

    public static PrinterInstance mPrinter;

    private final BluetoothDevice device;
    private boolean open;

    private PrinterInstance(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * The one instance for the device: made anew when another device is asked for.
     */
    public static synchronized PrinterInstance getPrinterInstance(BluetoothDevice device, Handler handler) {
        if (mPrinter == null || !mPrinter.device.equals(device)) {
            mPrinter = new PrinterInstance(device);
        }
        return mPrinter;
    }

    public boolean openConnection() {
        open = device.getBondState() == BluetoothDevice.BOND_BONDED;
        return open;
    }

    public void closeConnection() {
        open = false;
    }

    /**
     * Returns the count of bytes sent, or -1 when the connection is not open.
     */
    public int sendBytesData(byte[] data) {
        return open ? data.length : -1;
    }

    public void setPrinter(int command, int value) {
    }
}
