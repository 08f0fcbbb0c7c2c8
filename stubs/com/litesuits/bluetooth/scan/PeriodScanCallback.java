// Stand-in for LiteBle's PeriodScanCallback (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.scan;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.litesuits.bluetooth.LiteBluetooth;

/**
 * Stand-in for LiteBle's {@code PeriodScanCallback}: an LE scan callback whose scan is stopped after the given
 * period (on the main looper), then {@link #onScanTimeout()} runs.
 */
public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final long timeoutMillis;
    /** The LiteBluetooth running this scan (the app's scan callbacks connect and stop through it). */
    protected LiteBluetooth liteBluetooth;

    public PeriodScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public abstract void onScanTimeout();

    public PeriodScanCallback setLiteBluetooth(LiteBluetooth liteBluetooth) {
        this.liteBluetooth = liteBluetooth;
        return this;
    }

    public void notifyScanStarted() {
        removeHandlerMsg();
        if (timeoutMillis > 0) {
            // the scan is stopped through the LiteBluetooth that started it: an app's callback may
            // clear liteBluetooth to ignore the rest of the period (BluetoothLeService does)
            final LiteBluetooth running = liteBluetooth;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    running.stopScan(PeriodScanCallback.this);
                    onScanTimeout();
                }
            }, timeoutMillis);
        }
    }

    public void removeHandlerMsg() {
        handler.removeCallbacksAndMessages(null);
    }
}
