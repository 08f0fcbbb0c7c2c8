// Stand-in for LiteBle's LiteBleGattCallback (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.litesuits.bluetooth.exception.BleException;

/**
 * Stand-in for LiteBle's {@code LiteBleGattCallback}: the callback of one {@link LiteBluetooth#connect}; besides
 * the raw GATT events it gets connect success, discovered services and any failure while connecting.
 */
public abstract class LiteBleGattCallback extends BluetoothGattCallback {

    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    @Override
    public abstract void onServicesDiscovered(BluetoothGatt gatt, int status);

    public abstract void onConnectFailure(BleException exception);
}
