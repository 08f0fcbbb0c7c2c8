// Stand-in for LiteBle's BleCharactCallback (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.litesuits.bluetooth.exception.BleException;

/** Stand-in for LiteBle's {@code BleCharactCallback}: the outcome of one characteristic write. */
public abstract class BleCharactCallback {

    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);
}
