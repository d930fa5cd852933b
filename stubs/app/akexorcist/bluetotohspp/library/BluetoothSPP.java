package app.akexorcist.bluetotohspp.library;

import android.content.Context;

/**
 * Stand-in for the Bluetooth SPP library's BluetoothSPP, which the app only creates.
 */
public class BluetoothSPP {

    public BluetoothSPP(Context context) {
    }
}
