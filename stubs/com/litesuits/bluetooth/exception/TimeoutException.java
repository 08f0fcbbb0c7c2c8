// Stand-in for LiteBle's TimeoutException (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code TimeoutException}: an operation got no answer in time. */
public class TimeoutException extends BleException {
    public TimeoutException() {
        super("Timeout");
    }
}
