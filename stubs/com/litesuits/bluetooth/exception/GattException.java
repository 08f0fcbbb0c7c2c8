// Stand-in for LiteBle's GattException (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code GattException}: a GATT operation (service discovery, write) answered with a failure status. */
public class GattException extends BleException {
    public GattException(int gattStatus) {
        super("Gatt operation failed, status " + gattStatus);
    }
}
