// Stand-in for LiteBle's BluetoothUtil (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.litesuits.bluetooth.log.BleLog;

/** Stand-in for LiteBle's {@code BluetoothUtil}: logs a GATT's services and characteristics. */
public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";

    public static void printServices(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BleLog.i(TAG, "service: " + service.getUuid());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                BleLog.i(TAG, "  characteristic: " + characteristic.getUuid() + " properties " + characteristic.getProperties());
            }
        }
    }
}
