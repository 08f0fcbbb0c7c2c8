package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code ConnectException}: the connection could not be made or was lost while connecting. */
public class ConnectException extends BleException {
    public ConnectException(int gattStatus) {
        super(101, "Gatt connection failed, status " + gattStatus);
    }
}
