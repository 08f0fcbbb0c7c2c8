// Stand-in for LiteBle's BleException (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code BleException}: base of the failures handed to the app's callbacks. */
public abstract class BleException extends Exception {
    private final int code;

    protected BleException(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", description='" + getMessage() + "'}";
    }
}
