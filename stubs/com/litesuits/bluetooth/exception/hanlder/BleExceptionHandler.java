// Stand-in for LiteBle's BleExceptionHandler (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth.exception.hanlder;

import com.litesuits.bluetooth.exception.BleException;
import com.litesuits.bluetooth.exception.ConnectException;
import com.litesuits.bluetooth.exception.GattException;
import com.litesuits.bluetooth.exception.InitiatedException;
import com.litesuits.bluetooth.exception.OtherException;
import com.litesuits.bluetooth.exception.TimeoutException;

/** Stand-in for LiteBle's {@code BleExceptionHandler} (package name as the app imports it): sorts by kind. */
public abstract class BleExceptionHandler {

    public BleExceptionHandler handleException(BleException exception) {
        if (exception instanceof ConnectException) {
            onConnectException((ConnectException) exception);
        } else if (exception instanceof GattException) {
            onGattException((GattException) exception);
        } else if (exception instanceof TimeoutException) {
            onTimeoutException((TimeoutException) exception);
        } else if (exception instanceof InitiatedException) {
            onInitiatedException((InitiatedException) exception);
        } else if (exception instanceof OtherException) {
            onOtherException((OtherException) exception);
        }
        return this;
    }

    protected abstract void onConnectException(ConnectException e);

    protected abstract void onGattException(GattException e);

    protected abstract void onTimeoutException(TimeoutException e);

    protected abstract void onInitiatedException(InitiatedException e);

    protected abstract void onOtherException(OtherException e);
}
