package com.zebra.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the mobile printer SDK's link to the printer; there is no printer. A Bluetooth
 * printer is reachable when it is paired with the adapter, takes what is written to it and
 * answers nothing. No network or USB printer can be reached here: connecting to one fails as with
 * a printer that is off. The handler gets the SDK's messages: 1 state (arg1 0 none, 1 connecting,
 * 2 connected), 3 written, 4 device name, 5 toast, 7 the paired devices (obj null when there are
 * none).
 */
public class ConnectivityManager {

    private final Context context;
    private final Handler handler;
    private String address;

    public ConnectivityManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void findBluetoothPrinters() {
        Set<BluetoothDevice> paired = pairedDevices();
        handler.obtainMessage(7, paired.isEmpty() ? null : paired).sendToTarget();
    }

    public void connect(String address) {
        handler.obtainMessage(1, 1, -1).sendToTarget();
        for (BluetoothDevice device : pairedDevices()) {
            if (device.getAddress().equalsIgnoreCase(address)) {
                this.address = device.getAddress();
                send(4, "device_name", device.getName());
                handler.obtainMessage(1, 2, -1).sendToTarget();
                return;
            }
        }
        failed();
    }

    public void connect(String address, int port, int encryption) {
        handler.obtainMessage(1, 1, -1).sendToTarget();
        failed();
    }

    public void connect() {
        handler.obtainMessage(1, 1, -1).sendToTarget();
        failed();
    }

    public void disconnect() {
        address = null;
        handler.obtainMessage(1, 0, -1).sendToTarget();
    }

    /**
     * Sends the bytes to the connected printer; without a connection they are lost.
     */
    public void write(byte[] data) {
        if (address != null) {
            handler.obtainMessage(3, data).sendToTarget();
        }
    }

    private Set<BluetoothDevice> pairedDevices() {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null ? Collections.<BluetoothDevice>emptySet() : adapter.getBondedDevices();
    }

    private void failed() {
        send(5, "toast", "Unable to connect device");
        handler.obtainMessage(1, 0, -1).sendToTarget();
    }

    private void send(int what, String key, String value) {
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
