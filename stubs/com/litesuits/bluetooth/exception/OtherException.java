// Stand-in for LiteBle's OtherException (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code OtherException}: any other failure. */
public class OtherException extends BleException {
    public OtherException(String description) {
        super(description);
    }
}
