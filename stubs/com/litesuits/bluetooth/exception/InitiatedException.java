// Stand-in for LiteBle's InitiatedException (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception;

/** Stand-in for LiteBle's {@code InitiatedException}: an operation could not be started. */
public class InitiatedException extends BleException {
    public InitiatedException() {
        super("Initiate failed");
    }
}
