package com.litesuits.bluetooth.log;

import android.util.Log;

/** Stand-in for LiteBle's {@code BleLog}: the library's log, on android.util.Log. */
public class BleLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
