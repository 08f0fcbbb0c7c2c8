// Stand-in for LiteBle's LiteBluetooth (com.litesuits.bluetooth), which no registry serves: built on Android's own BLE API.
package com.litesuits.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.litesuits.bluetooth.conn.BleCharactCallback;
import com.litesuits.bluetooth.conn.LiteBleConnector;
import com.litesuits.bluetooth.exception.ConnectException;
import com.litesuits.bluetooth.exception.GattException;
import com.litesuits.bluetooth.log.BleLog;
import com.litesuits.bluetooth.scan.PeriodScanCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for LiteBle's {@code LiteBluetooth} (com.litesuits.bluetooth, served by no registry): only the
 * members the app calls, on Android's own BLE API. Scans with {@link BluetoothAdapter#startLeScan}, connects
 * with {@link BluetoothDevice#connectGatt}; each connection hands the GATT events on to the
 * {@link LiteBleGattCallback} given for it (connect, services, failure, then the raw events) and characteristic
 * writes to the {@link BleCharactCallback} of the write. Under Robolectric the Bluetooth shadows play the device.
 */
public class LiteBluetooth {
    private static final String TAG = "LiteBluetooth";
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_SERVICES_DISCOVERED = 4;

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private int connectionState = STATE_DISCONNECTED;
    private BluetoothGatt bluetoothGatt;
    private Connection connection;
    private final Map<UUID, BleCharactCallback> writeCallbacks = new HashMap<>();

    public LiteBluetooth(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    /** Starts an LE scan that stops itself after the callback's period (then its onScanTimeout runs). */
    public boolean startLeScan(PeriodScanCallback callback) {
        if (bluetoothAdapter == null) {
            return false;
        }
        callback.setLiteBluetooth(this).notifyScanStarted();
        boolean started = bluetoothAdapter.startLeScan(callback);
        if (started) {
            connectionState = STATE_SCANNING;
        } else {
            callback.removeHandlerMsg();
        }
        return started;
    }

    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        if (callback instanceof PeriodScanCallback) {
            ((PeriodScanCallback) callback).removeHandlerMsg();
        }
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(callback);
        }
        if (connectionState == STATE_SCANNING) {
            connectionState = STATE_DISCONNECTED;
        }
    }

    public synchronized BluetoothGatt connect(BluetoothDevice device, boolean autoConnect, LiteBleGattCallback callback) {
        BleLog.i(TAG, "connect device: " + device.getName() + " " + device.getAddress());
        connection = new Connection(callback);
        connectionState = STATE_CONNECTING;
        bluetoothGatt = device.connectGatt(context, autoConnect, connection);
        return bluetoothGatt;
    }

    public LiteBleConnector newBleConnector() {
        return new LiteBleConnector(this);
    }

    /** Registers the callback of a characteristic write; it is answered by onCharacteristicWrite. */
    public void addWriteCallback(UUID characteristic, BleCharactCallback callback) {
        writeCallbacks.put(characteristic, callback);
    }

    public BleCharactCallback removeWriteCallback(UUID characteristic) {
        return writeCallbacks.remove(characteristic);
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    public boolean isInScanning() {
        return connectionState == STATE_SCANNING;
    }

    public boolean isConnectingOrConnected() {
        return connectionState >= STATE_CONNECTING;
    }

    public boolean isConnected() {
        return connectionState >= STATE_CONNECTED;
    }

    public boolean isServiceDiscoered() {
        return connectionState == STATE_SERVICES_DISCOVERED;
    }

    /** Clears the device's GATT cache through the hidden BluetoothGatt.refresh(). */
    public boolean refreshDeviceCache() {
        try {
            if (bluetoothGatt != null) {
                Object done = BluetoothGatt.class.getMethod("refresh").invoke(bluetoothGatt);
                return Boolean.TRUE.equals(done);
            }
        } catch (Exception e) {
            BleLog.i(TAG, "refreshDeviceCache: " + e);
        }
        return false;
    }

    /** Disconnects and closes the GATT; as on Android, a closed GATT reports nothing more. */
    public void closeBluetoothGatt() {
        if (connection != null) {
            connection.closed = true;
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        if (connectionState != STATE_SCANNING) {
            connectionState = STATE_DISCONNECTED;
        }
    }

    /** The GATT callback of one connection: keeps the state and hands every event on. */
    private class Connection extends BluetoothGattCallback {
        private final LiteBleGattCallback callback;
        boolean closed;

        Connection(LiteBleGattCallback callback) {
            this.callback = callback;
        }

        private boolean current() {
            return connection == this;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (closed) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (current()) {
                    bluetoothGatt = gatt;
                    connectionState = STATE_CONNECTED;
                }
                callback.onConnectSuccess(gatt, status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Here onConnectFailure comes only when the link drops while still connecting;
                // LiteBle reports a ConnectException on every disconnect.
                boolean connecting = current() && connectionState == STATE_CONNECTING;
                if (current()) {
                    connectionState = STATE_DISCONNECTED;
                }
                if (connecting) {
                    callback.onConnectFailure(new ConnectException(status));
                }
            }
            callback.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (closed) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (current()) {
                    connectionState = STATE_SERVICES_DISCOVERED;
                }
                callback.onServicesDiscovered(gatt, status);
            } else {
                callback.onConnectFailure(new GattException(status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (!closed) {
                callback.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (closed) {
                return;
            }
            BleCharactCallback write = removeWriteCallback(characteristic.getUuid());
            if (write != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    write.onSuccess(characteristic);
                } else {
                    write.onFailure(new GattException(status));
                }
            }
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!closed) {
                callback.onDescriptorWrite(gatt, descriptor, status);
            }
        }
    }
}
