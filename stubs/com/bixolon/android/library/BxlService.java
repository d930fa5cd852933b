package com.bixolon.android.library;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bixolon Android SDK's BxlService (a Bluetooth receipt printer with a card
 * reader); there is no printer. A printer is reachable when it is paired with the Bluetooth
 * adapter; the bytes written to it are kept by its address for printedOn(); no card is swiped
 * through its reader. Calls answer 0 on success and -1 otherwise.
 */
public class BxlService {

    public static boolean recievedState;

    private static final int SUCCESS = 0;
    private static final int FAILURE = -1;
    private static final Map<String, ByteArrayOutputStream> PRINTED = new ConcurrentHashMap<>();
    private static String interfaceDeviceName;

    private String address;
    private String lastAddress;

    public BxlService() {
    }

    /**
     * All the bytes written to the printer at this address so far.
     */
    public static byte[] printedOn(String address) {
        ByteArrayOutputStream printed = PRINTED.get(address.toUpperCase());
        if (printed == null) {
            return new byte[0];
        }
        synchronized (printed) {
            return printed.toByteArray();
        }
    }

    /**
     * Hands the printer's last status (four bytes) to the handler, as message 0.
     */
    public static void transmitLastStatusBack(byte[] status, Handler handler, Activity activity) {
        if (handler != null) {
            handler.obtainMessage(0, status.clone()).sendToTarget();
        }
    }

    public int SetBluetoothInterface(boolean autoConnect, int mode, byte[] pin, String deviceName) {
        interfaceDeviceName = deviceName;
        return SUCCESS;
    }

    /**
     * Connects to the first paired printer whose name starts with the one set for the interface.
     */
    public int Connect() {
        for (BluetoothDevice device : pairedDevices()) {
            String name = device.getName();
            if (interfaceDeviceName != null && name != null && name.startsWith(interfaceDeviceName)) {
                return Connect(device.getAddress());
            }
        }
        return FAILURE;
    }

    public int Connect(String macAddress) {
        for (BluetoothDevice device : pairedDevices()) {
            if (device.getAddress().equalsIgnoreCase(macAddress)) {
                address = device.getAddress().toUpperCase();
                lastAddress = address;
                return SUCCESS;
            }
        }
        return FAILURE;
    }

    public int ReConnect() {
        return lastAddress == null ? FAILURE : Connect(lastAddress);
    }

    public int Disconnect() {
        address = null;
        return SUCCESS;
    }

    public int GetStatus() {
        return address == null ? FAILURE : SUCCESS;
    }

    public int write(byte[] data) {
        if (address == null) {
            return FAILURE;
        }
        ByteArrayOutputStream printed = PRINTED.computeIfAbsent(address, key -> new ByteArrayOutputStream());
        synchronized (printed) {
            printed.write(data, 0, data.length);
        }
        return SUCCESS;
    }

    public int MsrReady() {
        return address != null ? SUCCESS : FAILURE;
    }

    /**
     * Takes the card swiped since the reader was made ready: there is none, so this fails.
     */
    public int MsrGetData() {
        return FAILURE;
    }

    /**
     * The tracks of the last card read: none was read, so each is null.
     */
    public byte[] MsrTrack1() {
        return null;
    }

    public byte[] MsrTrack2() {
        return null;
    }

    public byte[] MsrTrack3() {
        return null;
    }

    private static Set<BluetoothDevice> pairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? Collections.<BluetoothDevice>emptySet() : adapter.getBondedDevices();
    }
}
