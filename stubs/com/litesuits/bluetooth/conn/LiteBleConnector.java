// Stand-in for LiteBle's LiteBleConnector (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.exception.InitiatedException;
import com.litesuits.bluetooth.exception.OtherException;

import java.util.UUID;

/**
 * Stand-in for LiteBle's {@code LiteBleConnector}: picks a characteristic of the connected GATT by UUID and
 * writes it with {@link BluetoothGatt#writeCharacteristic}; the write's callback is answered when the device
 * acknowledges (onCharacteristicWrite) or at once when the write cannot start.
 */
public class LiteBleConnector {
    private final LiteBluetooth liteBluetooth;
    private BluetoothGattCharacteristic characteristic;

    public LiteBleConnector(LiteBluetooth liteBluetooth) {
        this.liteBluetooth = liteBluetooth;
    }

    /** The descriptor UUID is not used by the app's writes (it passes null). */
    public LiteBleConnector withUUIDString(String serviceUUID, String charactUUID, String descriptorUUID) {
        BluetoothGatt gatt = liteBluetooth.getBluetoothGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(serviceUUID));
        characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(charactUUID));
        return this;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic charact, byte[] data, BleCharactCallback callback) {
        BluetoothGatt gatt = liteBluetooth.getBluetoothGatt();
        if (charact == null || gatt == null) {
            callback.onFailure(new OtherException("characteristic not found"));
            return false;
        }
        charact.setValue(data);
        liteBluetooth.addWriteCallback(charact.getUuid(), callback);
        if (gatt.writeCharacteristic(charact)) {
            return true;
        }
        if (liteBluetooth.removeWriteCallback(charact.getUuid()) != null) {
            callback.onFailure(new InitiatedException());
        }
        return false;
    }
}
