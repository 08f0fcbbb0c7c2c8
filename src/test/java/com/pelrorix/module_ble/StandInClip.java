package com.pelrorix.module_ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.pelrorix.module_utils.base.BluetoothMsg;
import com.pelrorix.module_utils.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A stand-in clip, presented to the app through Robolectric's Bluetooth shadows (test helper, not a test).
 * <pre>
 *   StandInClip clip = new StandInClip(2, "C0:11:22:33:44:55"); // TYPE 2 "Pelrorix P2" (1 = "Pelrorix"); Bluetooth on
 *   clip.connectService();     // TYPE and ADDRESS saved as after binding, BluetoothLeService created (clip.service()),
 *                              // it reconnects to the clip through a scan and enables indications on FEC8
 *   // or step by step: clip.startService(); post ACTION_SCAN_BLE_DEVICE ...; clip.advertise(); idle the main looper
 *   clip.send(clip.battery(1, 80));                 // a frame from the clip, as indications of 20 bytes;
 *   clip.send(clip.realTime(25, 300, 0, 10, 20));   // also syncResult(1), wrap(record(...)), frame(cmd, params...)
 *   clip.indicate(bytes);      // exactly these bytes as one indication (throws unless indications are on)
 *   clip.written(); clip.lastWritten(); clip.clearWritten();   // what the app wrote to FEC7, one entry per write
 *   clip.connected(); clip.indicationsEnabled(); clip.disconnect();   // disconnect: the clip drops the link
 *   clip.refuses = true;       // connection requests fail until it is cleared
 *   clip.close();              // in @After: unregisters the service from EventBus, clears the static bleManager
 * </pre>
 * Frames follow DeviceBytes' layout (FE 01, length, kind 0003, number, 0A 00 12, varint length, data =
 * [protocol][cmd][params]); history records the layout stated at the top of stubs/.../server/Server.java.
 */
public class StandInClip {
    public static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final int type;
    public final String mac;
    public final BluetoothDevice device;
    /** Advert byte before the MAC: bit 0x04 = listed, 0x0A = checked tag (10 saves the address), high nibble = version. */
    public int flag = 0x2E;
    /** Advert byte before the flag: top 2 bits = fw kind (signed), low 6 bits = pages / 2. */
    public int kindByte = 0x05;
    public int rssi = -60;
    /** While set, the clip drops each connection request instead of answering it (a failed connect). */
    public boolean refuses;

    private final List<byte[]> written = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic indicate;
    private boolean indicationsOn;
    private int msgNum;
    private BluetoothLeService service;

    public StandInClip(int type, String mac) {
        this.type = type;
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(type == 1 ? "Pelrorix" : "Pelrorix P2");
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** Creates BluetoothLeService as the app's start does (once per clip). */
    public BluetoothLeService startService() {
        if (service == null) {
            service = Robolectric.buildService(BluetoothLeService.class).create().get();
        }
        return service;
    }

    public BluetoothLeService service() {
        return service;
    }

    /** Saved clip (TYPE, ADDRESS), service started, reconnect through a scan, indications on. */
    public StandInClip connectService() {
        SPUtil.put(RuntimeEnvironment.getApplication(), "TYPE", type);
        SPUtil.put(RuntimeEnvironment.getApplication(), "ADDRESS", mac);
        startService();
        EventBus.getDefault().post(new BluetoothMsg(BluetoothLeService.ACTION_SCAN_AND_CONNECT_BLE_DEVICE));
        advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return this;
    }

    public void close() {
        if (service != null && EventBus.getDefault().isRegistered(service)) {
            EventBus.getDefault().unregister(service);
        }
        BluetoothLeService.bleManager = null;
    }

    /** Hands the advert to every running LE scan and runs the main looper. */
    public void advertise() {
        byte[] name = device.getName().getBytes();
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        ad.write(9);
        ad.write(0xFF);
        ad.write(kindByte);
        ad.write(flag);
        byte[] macBytes = DeviceBytes.hexStringToByte(mac.replace(":", ""));
        ad.write(macBytes, 0, 6);
        byte[] record = ad.toByteArray();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
        ShadowLooper.idleMainLooper();
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public boolean indicationsEnabled() {
        return connected() && indicationsOn;
    }

    /** The clip drops the link. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(mac);
        ShadowLooper.idleMainLooper();
    }

    /** Sends one frame as indications of at most 20 bytes. */
    public void send(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            indicate(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    /** One indication on FEC8 with exactly these bytes. */
    public void indicate(byte[] bytes) {
        if (!indicationsEnabled()) {
            throw new IllegalStateException("indications of FEC8 are not enabled");
        }
        indicate.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, indicate);
        ShadowLooper.idleMainLooper();
    }

    public List<byte[]> written() {
        return written;
    }

    public byte[] lastWritten() {
        return written.isEmpty() ? null : written.get(written.size() - 1);
    }

    public void clearWritten() {
        written.clear();
    }

    /** A frame from the clip: command and parameter bytes, framed as DeviceBytes frames them. */
    public byte[] frame(int cmd, int... params) {
        byte[] data = new byte[params.length + 2];
        data[0] = (byte) type;
        data[1] = (byte) cmd;
        for (int i = 0; i < params.length; i++) {
            data[i + 2] = (byte) params[i];
        }
        return wrap(data);
    }

    /** Frames any data (data[1] is the command); data of 128 bytes or more gets a two-byte length. */
    public byte[] wrap(byte[] data) {
        int n = data.length;
        int head = n < 128 ? 12 : 13;
        msgNum++;
        int[] prefix = {0xFE, 0x01, (head + n) >> 8, head + n, 0, 3, msgNum >> 8, msgNum, 0x0A, 0x00, 0x12,
                n < 128 ? n : (n & 0x7F) | 0x80, n >> 7};
        byte[] frame = new byte[head + n];
        for (int i = 0; i < head; i++) {
            frame[i] = (byte) prefix[i];
        }
        System.arraycopy(data, 0, frame, head, n);
        return frame;
    }

    /** Battery (cmd 07): state, percent. */
    public byte[] battery(int state, int percent) {
        return frame(0x07, state, percent);
    }

    /** Real-time sample (cmd 09) in the clip type's layout. */
    public byte[] realTime(int proxy, int lux, int x, int y, int z) {
        if (type == 2) {
            return frame(0x09, proxy >> 8, proxy, lux >> 8, lux, (x + 30000) >> 8, x + 30000,
                    (y + 30000) >> 8, y + 30000, (z + 30000) >> 8, z + 30000);
        }
        return frame(0x09, y, z, proxy >> 8, proxy, lux >> 8, lux);
    }

    /** Sync finished (cmd 0A) with its result. */
    public byte[] syncResult(int ret) {
        return frame(0x0A, ret);
    }

    /** The data of a history record (layout at the top of stubs/.../server/Server.java): samples are {distance cm, lux, angle, flags} each. */
    public byte[] record(long startSeconds, int page, int[]... samples) {
        byte[] data = new byte[8 + 6 * samples.length];
        data[0] = (byte) type;
        data[1] = 0x0F;
        for (int i = 0; i < 4; i++) {
            data[2 + i] = (byte) (startSeconds >> (24 - 8 * i));
        }
        data[6] = (byte) page;
        data[7] = (byte) samples.length;
        for (int k = 0; k < samples.length; k++) {
            int[] s = samples[k];
            byte[] b = {(byte) (s[0] >> 8), (byte) s[0], (byte) (s[1] >> 8), (byte) s[1], (byte) s[2], (byte) s[3]};
            System.arraycopy(b, 0, data, 8 + 6 * k, 6);
        }
        return data;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        indicationsOn = false;
        BluetoothGattService gattService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        indicate = new BluetoothGattCharacteristic(INDICATE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        indicate.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(indicate);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(gattService);
        shadow.allowCharacteristicNotification(indicate);
        shadow.setGattCallback(new Recorder(shadow.getGattCallback()));
        // the clip answers the connection request after connectGatt has returned, as a device does
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refuses) {
                shadow.getGattCallback().onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                shadow.notifyConnection(mac);
            }
        });
    }

    /** Sits between the GATT and the app's callback: notes the writes to FEC7 and the CCCD of FEC8. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(WRITE)) {
                written.add(c.getValue().clone());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getUuid().equals(CCCD)) {
                indicationsOn = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }
    }
}
