// Stand-in for LiteBle's BleLog (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.log;

import android.util.Log;

/** Stand-in for LiteBle's {@code BleLog}: the library's log, on android.util.Log. */
public class BleLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
