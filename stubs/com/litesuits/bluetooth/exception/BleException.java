// Stand-in for LiteBle's BleException (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code BleException}: base of the failures handed to the app's callbacks. */
public abstract class BleException extends Exception {
    protected BleException(String description) {
        super(description);
    }
}
