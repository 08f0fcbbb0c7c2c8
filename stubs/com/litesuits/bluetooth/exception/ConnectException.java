// Stand-in for LiteBle's ConnectException (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code ConnectException}: the connection could not be made or was lost while connecting. */
public class ConnectException extends BleException {
    public ConnectException(int gattStatus) {
        super("Gatt connection failed, status " + gattStatus);
    }
}
