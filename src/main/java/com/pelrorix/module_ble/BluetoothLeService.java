/*
 * Runs as an Android service that scans for a BLE device, connects to it and exchanges data with
 * it through one GATT service, using the LiteBluetooth library and EventBus messages instead of
 * binding. Commands arrive as BluetoothMsg and BleResult events on the main thread and go out
 * through writeToDevice as framed byte arrays. Replies come back as indications, which are
 * appended to a BluetoothBuffer and cut into packets by subPackageOnce. Each packet is either a
 * configuration reply, which dealCfglData stores through SPUtil before posting follow-up events,
 * or a data record, which dealBleData saves to the NoteData table for upload to the server one
 * record at a time. The static bleManager, the buffer and the flags isClick, isDFU and
 * notify_times are shared by the scan, connect and event paths, so most handlers reset them before
 * starting a new scan or connection.
 */
package com.pelrorix.module_ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.pelrorix.module_network.Bean.EnvPostBean;
import com.pelrorix.module_network.Bean.FwBindInfoPutBean;
import com.pelrorix.module_network.Dao.EnvPostDao;
import com.pelrorix.module_network.Dao.FwBindInfoDao;
import com.pelrorix.module_network.NetworkMethods;
import com.pelrorix.module_utils.base.BaseApplication;
import com.pelrorix.module_utils.base.BleResult;
import com.pelrorix.module_utils.base.BluetoothMsg;
import com.pelrorix.module_utils.db.NoteData;
import com.pelrorix.module_utils.db.NoteDataDao;
import com.pelrorix.module_utils.utils.BleDataEvent;
import com.pelrorix.module_utils.utils.SPUtil;
import com.litesuits.bluetooth.LiteBleGattCallback;
import com.litesuits.bluetooth.LiteBluetooth;
import com.litesuits.bluetooth.conn.BleCharactCallback;
import com.litesuits.bluetooth.conn.LiteBleConnector;
import com.litesuits.bluetooth.exception.BleException;
import com.litesuits.bluetooth.exception.ConnectException;
import com.litesuits.bluetooth.exception.GattException;
import com.litesuits.bluetooth.exception.InitiatedException;
import com.litesuits.bluetooth.exception.OtherException;
import com.litesuits.bluetooth.exception.TimeoutException;
import com.litesuits.bluetooth.exception.hanlder.BleExceptionHandler;
import com.litesuits.bluetooth.log.BleLog;
import com.litesuits.bluetooth.scan.PeriodScanCallback;
import com.litesuits.bluetooth.utils.BluetoothUtil;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothLeService extends Service {

    private final static String TAG = BluetoothLeService.class.getSimpleName();
    /**
     * UUID of the GATT service that holds both write_charaid, which receives writes, and charaid,
     * which sends indications. writeToDevice, writeNewDfuToCharacteristic and
     * enableNotificationOfCharacteristic all look up this service.
     */
    private static final String serviceid = "0000fee7-0000-1000-8000-00805f9b34fb";


    /**
     * Each action string is both the value carried by a BluetoothMsg and a case label in
     * getMsgEvent, so a changed value must still match every sender and every receiver.
     */
    public final static String ACTION_SCAN_AND_CONNECT_SUCCES =
            "ACTION_SCAN_AND_CONNECT_SUCCES";
    public final static String ACTION_SCAN_AND_CONNECT_BLE_DEVICE =
            "ACTION_SCAN_AND_CONNECT_BLE_DEVICE";
    public final static String ACTION_SCAN_AND_CONNECT_FAILD =
            "ACTION_SCAN_AND_CONNECT_FAILD";


    public final static String ACTION_UPDATA_ELE =
            "ACTION_UPDATA_ELE";
    public final static String ACTION_INDECADE_ON =
            "ACTION_INDECADE_ON";
    public final static String ACTION_WRITE_TIME_TO_BLE =
            "ACTION_WRITE_TIME_TO_BLE";
    public final static String ACTION_BLE_DEVICE_DISCONNECTED =
            "ACTION_BLE_DEVICE_DISCONNECTED";
    public final static String ACTION_WRITE_SUCCESS =
            "ACTION_WRITE_SUCCESS";
    public final static String ACTION_WRITE_FAILE =
            "ACTION_WRITE_FAILE";

    public final static String ACTION_DISCONNECT_BLE_SUCCES =
            "ACTION_DISCONNECT_BLE_SUCCES";

    public final static String ACTION_BIND_CONNECT_BLE_SUCCES =
            "ACTION_BIND_CONNECT_BLE_SUCCES";
    public final static String ACTION_BIND_CONNECT_BLE_FAILD =
            "ACTION_BIND_CONNECT_BLE_FAILD";

    public final static String ACTION_CLEAR_LIST =
            "ACTION_CLEAR_LIST";

    public final static String ACTION_TO_DISCONNECT_BLE_DEVICE =
            "ACTION_TO_DISCONNECT_BLE_DEVICE";
    public final static String ACTION_TO_CHANGE_BLE_DEVICE =
            "ACTION_TO_CHANGE_BLE_DEVICE";
    public final static String ACTION_BIND_CONNECT_BLE_DEVICE =
            "ACTION_BIND_CONNECT_BLE_DEVICE";
    public final static String ACTION_DELETE_DEVICE_LIST =
            "ACTION_DELETE_DEVICE_LIST";

    public final static String ACTION_SCAN_BLE_DEVICE =
            "ACTION_SCAN_BLE_DEVICE";
    public final static String ACTION_STOP_SCAN_BLE_DEVICE =
            "ACTION_STOP_SCAN_BLE_DEVICE";
    public final static String ACTION_DEVICE_LIST =
            "ACTION_DEVICE_LIST";
    public final static String ACTION_BIND_DEVICE =
            "ACTION_BIND_DEVICE";
    public final static String ACTION_INTO_DFU =
            "ACTION_INTO_DFU";
    public final static String ACTION_CONNECT_DFU_TRAG =
            "ACTION_CONNECT_DFU_TRAG";
    public final static String ACTION_DFU_COONNECT_FIRST =
            "ACTION_DFU_COONNECT_FIRST";

    public final static String ACTION_DFU_COONNECT_FAILD =
            "ACTION_DFU_COONNECT_FAILD";

    public final static String ACTION_DFU_UPDATA =
            "ACTION_DFU_UPDATA";
    public final static String ACTION_DFU_READ_BASE_PROX =
            "ACTION_DFU_READ_BASE_PROX";
    public final static String ACTION_DFU_INIT =
            "ACTION_DFU_INIT";
    public final static String ACTION_DFU_COONNECT_SECOND =
            "ACTION_DFU_COONNECT_SECOND";

    public final static String ACTION_GATT_SERVICES_DISCOVERED_SUCCES =
            "ACTION_GATT_SERVICES_DISCOVERED_SUCCES";

    /**
     * Posted after each record insert, after each successful upload and when a network becomes
     * usable. getMsgEvent answers it by sending the oldest stored record.
     */
    public final static String ACTION_UPLOAD_DB =
            "ACTION_UPLOAD_DB";

    /**
     * GATT handle read only by enableNotificationOfCharacteristic. It is set in each
     * onServicesDiscovered, so indications can be turned on only after a discovery has finished.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Static adapter set in initBluetooth. The receiver and the reconnect paths read its state
     * directly, so they depend on onCreate having run on a device with Bluetooth.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    /**
     * Set while a device is being bound or a firmware-update reconnect runs. While it is true,
     * bindscan ignores scan results and stops rescheduling itself on timeout.
     */
    boolean isClick;
    /**
     * Guards ACTION_UPLOAD_DB so that only one record post is in flight. The network observer
     * clears it in both onNext and onError.
     */
    boolean isUploading;
    boolean isFirstBind;
    /**
     * When true, a discovery in reConnect posts ACTION_DFU_INIT instead of turning on indications,
     * but only for TYPE 1.
     */
    boolean isDFU;
    Context mContext;
    /**
     * Holds the payload of the last short data packet that subPackageOnce cut. The long-packet
     * branch uses a local array instead.
     */
    byte[] data;

    /**
     * Scan period in milliseconds for the bind scan and the reConnect scans. Each
     * PeriodScanCallback calls onScanTimeout once this period has passed.
     */
    private static final long TIME_OUT = 10000;
    private static final String charaid = "0000fec8-0000-1000-8000-00805f9b34fb";  // read notify


    /**
     * Standard UUID of the Client Characteristic Configuration descriptor, which is written to
     * turn indications on or off.
     */
    private static final String notifyid = "00002902-0000-1000-8000-00805f9b34fb";


    /**
     * Collects indication bytes across callbacks, because one packet may arrive in several pieces.
     * Disconnects, failures and new scans clear it, so a stale partial packet is not joined to new
     * data.
     */
    private BluetoothBuffer btBuffer = new BluetoothBuffer();
    private static final String write_charaid = "0000fec7-0000-1000-8000-00805f9b34fb";
    /**
     * Static and replaced often. scanDevice, writeToDevice, reConnect and several event cases
     * create a new LiteBluetooth, and failure or disconnect cases set it to null, so code that
     * reads it either checks for null or relies on an earlier handler having just set it.
     */
    public static LiteBluetooth bleManager;

    /**
     * Time in milliseconds at which the last recognised packet header was parsed. dealBleData
     * stores this value as the record's timestamp.
     */
    long time;
    /**
     * Tracks reConnect progress. At 0 a scan hit may start a connection, the hit raises it to 1
     * and service discovery raises it to 2. Later scan results are skipped until a failure or a
     * new connect resets it to 0.
     */
    private int notify_times = 0;
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        }
    };
    /**
     * Scan used while the user picks a device to bind. It reports matching devices as BleResult
     * events and, on timeout, restarts itself 2 s later until isClick becomes true.
     */
    private PeriodScanCallback bindscan =
            new PeriodScanCallback(TIME_OUT) {
                @Override
                public void onLeScan(BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                    if (device.getName() != null && !device.getName().equals(null)) {

                        if (!isClick) {
                            // Keeps only devices heard at -90 dBm or stronger, so -85 passes and
                            // -95 is dropped.
                            if (Math.abs(rssi) <= 90) {
                                // Only two exact advertised names are accepted; any other name is
                                // ignored.
                                if (device.getName().equals("Pelrorix P2") || device.getName().equals("Pelrorix")) //显示设置广播名字
                                {
                                    final String recordHex = DeviceBytes.byte2hex(scanRecord).toUpperCase();
                                    final String macHex = DeviceBytes.getMac(device.getAddress()).toUpperCase();
                                    // Finds the byte just before the device's MAC inside the scan
                                    // record. If the MAC's hex text starts at character 20, the
                                    // MAC starts at byte 10 and i is 9. If the MAC is absent,
                                    // indexOf gives -1, and -1/2 is 0 in integer division, so i is
                                    // -1 and the check below rejects it.
                                    final int i = (recordHex.indexOf(macHex) / 2) - 1;
                                    if (i > 0) {
                                        // Bit 0x04 of the byte before the MAC must be set for the
                                        // device to be listed.
                                        if ((scanRecord[i] & 0x04) == 0x04) {
                                            // The high nibble is taken as the version. A byte of
                                            // 0x5C is 92 after the unsigned mask, and 92 >> 4 is
                                            // 5; the mask stops a negative byte from shifting in
                                            // sign bits.
                                            int version = scanRecord[i] & 255;//高四位
                                            version = version >> 4;
                                            Log.e("version", scanRecord[i] +
                                                    "----" + version);
                                            // Masking with 0x0A keeps only bits 1 and 3, so the
                                            // tag is 0, 2, 8 or 10. reConnect saves a device's
                                            // address only when this tag is 10.
                                            final int zhijian_tag = scanRecord[i] & 0x0A; //判断验证的tag

                                            // The shift works on the signed byte, so the result
                                            // ranges from -2 to 1: 0x40 gives 1 and 0xC0 (-64)
                                            // gives -1.
                                            final int kind = scanRecord[i - 1] >> 6; //判断fw方法
                                            // The BleResult carries the device, the current time
                                            // and the decoded version, tag and kind under
                                            // ACTION_DEVICE_LIST.
                                            EventBus.getDefault().post(new BleResult(device, ACTION_DEVICE_LIST, System.currentTimeMillis(),
                                                    version, zhijian_tag, kind));
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

                @Override
                public void onScanTimeout() {
                    // While no device has been chosen, the scan restarts after 2 s and listeners
                    // are told to clear their list before the next round fills it again.
                    if (!isClick) {
                        // A Handler created without an argument binds to the calling thread's
                        // Looper, so this callback must run on a thread that has one.
                        final Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // 运行task任务
                                scanDevice();
                            }

                        };
                        handler.postDelayed(runnable, 2000);
                        EventBus.getDefault().post(new BluetoothMsg(ACTION_CLEAR_LIST));
                    }

                }
            };
    /**
     * Tests for the two header bytes FE 01, which are -2 and 1 as signed bytes. Callers must pass
     * at least two bytes.
     */
    private boolean isHead(byte[] bytes) {
        return bytes[0] == -2 && bytes[1] == 1;
    }

    /**
     * Drops the old manager and starts bindscan on a new one, so any connection or scan tied to
     * the old manager is no longer referenced from here.
     */
    private void scanDevice() {
        notify_times = 0;
        bleManager = null;
        bleManager = new LiteBluetooth(getBaseContext());
        bleManager.startLeScan(bindscan);
    }

    /**
     * Connects to a device picked from the bind list. It does nothing if bleManager is null, so a
     * handler that has just set it to null must call scanDevice first.
     */
    private void connect(final BluetoothDevice device) {
        notify_times = 0;
        if (bleManager != null) {
            bleManager.connect(device, false, new LiteBleGattCallback() {
                @Override
                public void onConnectSuccess(final BluetoothGatt gatt, int status) {
                    Log.i(TAG, "onConnectSuccess");
                    // Marks a connection in progress, so bindscan stops listing devices and stops
                    // its rescans on timeout.
                    isClick = true;
                    gatt.discoverServices();
                }

                // 发现设备 (成功)
                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    BluetoothUtil.printServices(gatt);
                    // Keeps the library's gatt for enableNotificationOfCharacteristic, which
                    // ACTION_INDECADE_ON runs 2 s later.
                    mBluetoothGatt = bleManager.getBluetoothGatt();
                    notify_times++;
                    EventBus.getDefault().post(new BluetoothMsg(ACTION_GATT_SERVICES_DISCOVERED_SUCCES));
                    Log.i(TAG, "onServicesDiscovered" + device.getAddress());
                    // ACTION_INDECADE_ON stops the bind scan and turns on indications after a
                    // delay; until that happens no replies from the device reach this service.
                    EventBus.getDefault().post(new BluetoothMsg(ACTION_INDECADE_ON));
                    EventBus.getDefault().post(new BluetoothMsg(ACTION_BIND_CONNECT_BLE_SUCCES));
                }

                // 发现设备 / 连接 (任一失败)
                @Override
                public void onConnectFailure(BleException exception) {
                    // Drops any partial packet, so a later connection starts with an empty buffer.
                    btBuffer.clearBuffer();
                    bleExceptionHandler.handleException(exception);
                    Log.i(TAG, "onConnectFailure--------");
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // A disconnect posts ACTION_BLE_DEVICE_DISCONNECTED, which reconnects when an
                    // address is saved. The gatt is closed here so that the old handle is released
                    // before any new connection.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        btBuffer.clearBuffer();
                        EventBus.getDefault().post(new BluetoothMsg(ACTION_BLE_DEVICE_DISCONNECTED));
                        gatt.close();
                        Log.e("st1234", "STATE_OFF");
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
                    Log.i("test", "onCharacteristicChanged: " + DeviceBytes.byte2hex(characteristic.getValue()));

                    // Each indication is appended, and packets are then cut until subPackageOnce
                    // reports nothing more to take, so one callback can produce zero, one or
                    // several packets.
                    btBuffer.appendBuffer(characteristic.getValue());
                    boolean ret;
                    do {
                        ret = subPackageOnce(btBuffer);
                    } while (ret);
                    super.onCharacteristicChanged(gatt, characteristic);
                }



                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    Log.i("test", "onCharacteristicWrite: " + DeviceBytes.byte2hex(characteristic.getValue()));
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }

            });
        }

    }

    /**
     * Gets the adapter from BluetoothManager. A missing BLE feature or a missing adapter only
     * shows a toast and does not stop the service; in the second case mBluetoothAdapter stays
     * null.
     */
    private void initBluetooth() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "ble_not_supported", Toast.LENGTH_SHORT).show();
        }
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "ble_not_supported", Toast.LENGTH_SHORT).show();
        } else if (bleManager == null) {
            bleManager = new LiteBluetooth(getBaseContext());
        }
    }

    //写数据
    private void writeToDevice(final byte[] value) {
        // A newly created manager has no discovered services, so creating one here leads to the
        // failure branch below rather than to a write.
        if (bleManager == null) {
            bleManager = new LiteBluetooth(getBaseContext());
        }
        // Writes only after services have been discovered. Otherwise ACTION_WRITE_FAILE is posted
        // at once and the bytes are dropped.
        if (bleManager.isServiceDiscoered()) {
            Log.w("writeToDevice", DeviceBytes.byte2hex(value));
            final LiteBleConnector connector = bleManager.newBleConnector(); // 创建一个连接器
            // Writes to write_charaid in serviceid. The callbacks post ACTION_WRITE_SUCCESS or
            // ACTION_WRITE_FAILE for any listener waiting on the result.
            connector.withUUIDString(serviceid, write_charaid, null)
                    .writeCharacteristic(connector.getCharacteristic(), value, new BleCharactCallback() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            BleLog.i(TAG, "Write Success, DATA: " + DeviceBytes.byte2hex(characteristic.getValue()));
                            EventBus.getDefault().post(new BluetoothMsg(ACTION_WRITE_SUCCESS));
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            BleLog.i(TAG, "Write failure: " + exception);
                            bleExceptionHandler.handleException(exception);
                            EventBus.getDefault().post(new BluetoothMsg(ACTION_WRITE_FAILE));
                        }
                    });
        } else {
            EventBus.getDefault().post(new BluetoothMsg(ACTION_WRITE_FAILE));
        }
    }

    /**
     * Adapter on/off changes trigger reconnects and connectivity changes trigger uploads;
     * mBleServiceReceiver handles both.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    /**
     * Shared by connect, reConnect and the write paths. Every exception kind is only logged, so
     * recovery depends on the failure events that each caller posts.
     */
    private BleExceptionHandler bleExceptionHandler = new BleExceptionHandler() {
        @Override
        protected void onConnectException(ConnectException e) {
            Log.e(TAG, e.toString());
        }

        @Override
        protected void onGattException(GattException e) {
            Log.e(TAG, e.toString());
        }

        @Override
        protected void onTimeoutException(TimeoutException e) {
            Log.e(TAG, e.toString());
        }

        @Override
        protected void onInitiatedException(InitiatedException e) {
            Log.e(TAG, e.toString());
        }

        @Override
        protected void onOtherException(OtherException e) {
            Log.e(TAG, e.toString());
        }
    };

    /**
     * Sends the five stored calibration values for the saved address to the server. When the reply
     * has ret 0 and writeBack 1, the server's values replace the stored ones and are pushed to the
     * device through ACTION_SET_NUM_CALIBRATION.
     */
    private void fwBind() {
        // Values missing from storage default to 0. dealCfglData case 0x0D is where they are
        // filled in from the device.
        int proxy_20 = (Integer) SPUtil.get(this, "BACK_TO_CHECK_PROXY_20_NUM", 0);
        int proxy_30 = (Integer) SPUtil.get(this, "BACK_TO_CHECK_PROXY_30_NUM", 0);
        int proxy_40 = (Integer) SPUtil.get(this, "BACK_TO_CHECK_PROXY_40_NUM", 0);
        int proxy_50 = (Integer) SPUtil.get(this, "BACK_TO_CHECK_PROXY_50_NUM", 0);
        int proxy_60 = (Integer) SPUtil.get(this, "BACK_TO_CHECK_PROXY_60_NUM", 0);

        NetworkMethods.FwBindInfoPut((String) SPUtil.get(getBaseContext(), "USERNAME", ""),
                (String) SPUtil.get(getBaseContext(), "TOKEN", ""), new FwBindInfoDao((String) SPUtil.get(getBaseContext(), "ADDRESS", ""), proxy_20, proxy_30, proxy_40, proxy_50, proxy_60), new Observer<FwBindInfoPutBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull FwBindInfoPutBean fwBindInfoPutBean) {
                switch (fwBindInfoPutBean.getRet()) {
                    case 0:
                        if (fwBindInfoPutBean.getData().getWriteBack() == 1) {
                            int proxy_20 = fwBindInfoPutBean.getData().getAux20();
                            int proxy_30 = fwBindInfoPutBean.getData().getAux30();
                            int proxy_40 = fwBindInfoPutBean.getData().getAux40();
                            int proxy_50 = fwBindInfoPutBean.getData().getAux50();
                            int proxy_60 = fwBindInfoPutBean.getData().getAux60();
                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_20_NUM", proxy_20);
                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_30_NUM", proxy_30);
                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_40_NUM", proxy_40);
                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_50_NUM", proxy_50);
                            SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_60_NUM", proxy_60);
                            // Each value becomes four hex characters, so the five values form a
                            // 20-character string; 300, for example, becomes 012C.
                            String num_20 = intToHexString(proxy_20, 2);
                            String num_30 = intToHexString(proxy_30, 2);
                            String num_40 = intToHexString(proxy_40, 2);
                            String num_50 = intToHexString(proxy_50, 2);
                            String num_60 = intToHexString(proxy_60, 2);
                            final String result = num_20 + num_30 + num_40 + num_50 + num_60;
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 运行task任务
                                    Log.e("SET_NUM_CALIBRATION", "WriteBack");
                                    EventBus.getDefault().post(new BluetoothMsg("ACTION_SET_NUM_CALIBRATION", result));
                                }

                            };
                            // The message is posted from a new Handler, which needs a Looper on
                            // the observer's thread. getMsgEvent writes the values to the device
                            // only for TYPE 1.
                            new Handler().post(runnable);
                        }
                        break;
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.e("st", "fw" + e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The hex value is left-padded with zeros to byteCount*2 chars. For example, (300, 2) gives "012C"
     * and (5, 2) gives "0005". Longer values are not truncated, so a negative int gives 8 chars,
     * like "FFFFFFFE".
     */
    private String intToHexString(int value, int byteCount) {
        StringBuffer str_else = new StringBuffer("");
        StringBuffer str = new StringBuffer(Integer.toHexString(value));
        if (byteCount * 2 - str.length() > 0) {
            // The bound is recomputed on each pass, but str does not change inside the loop, so
            // exactly byteCount*2 minus its length zeros are added.
            for (int i = 0; i < byteCount * 2 - str.length(); i++) {
                str_else.append(0);
            }
        }
        String tag_str = str_else.append(str).toString();
        tag_str = tag_str.toUpperCase();
        return tag_str;
    }

    /**
     * All flags start cleared except isFirstBind. mContext holds the base context that later
     * SPUtil calls use.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // bleManager is static, so any manager left from an earlier instance is replaced here.
        bleManager = new LiteBluetooth(getBaseContext());
        EventBus.getDefault().register(this);
        isClick = false;
        isUploading = false;
        isFirstBind = true;
        isDFU = false;
        mContext = getBaseContext();
        initBluetooth();
        // The receiver is registered here and the EventBus subscription is made above; onDestroy
        // undoes both, so the two pairs must stay matched.
        registerReceiver(mBleServiceReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBleServiceReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return Service.START_NOT_STICKY;//重点
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so all requests come through EventBus.
        return null;
    }

    /**
     * Scans for the saved address and connects when that device is seen, but only if the manager
     * is not already connecting or connected. The connection posts the same disconnect events as
     * connect, plus ACTION_SCAN_AND_CONNECT_SUCCES on discovery.
     */
    private void reConnect(final String mac) {
        notify_times = 0;
        if (bleManager == null) {
            bleManager = new LiteBluetooth(getBaseContext());
        }
        Log.e("st1234", bleManager.isInScanning() + "reConnect" + mac);
        if (!bleManager.isConnectingOrConnected()) {

            bleManager.startLeScan(new PeriodScanCallback(TIME_OUT) {
                @Override
                public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    if (device.getName() != null && !device.getName().equals(null)) {
                        final String recordHex = DeviceBytes.byte2hex(scanRecord).toUpperCase();
                        final String macHex = DeviceBytes.getMac(device.getAddress()).toUpperCase();
                        final int i = (recordHex.indexOf(macHex) / 2) - 1;
                        // Connecting requires the MAC to be found in the record at byte 1 or
                        // later, no connection under way, and notify_times still at 0. Repeated
                        // scan hits in one round therefore start only one connect.
                        if (i >= 1
                                && liteBluetooth != null && !liteBluetooth.isConnectingOrConnected() && notify_times == 0
                        ) {
                            if (device.getAddress().equals(mac)) {
                                // Takes the low six bits of the byte before the flag byte and
                                // doubles them: 0x45 & 63 is 5, which gives 10. The result ranges
                                // from 0 to 126 in steps of 2.
                                final int page = (scanRecord[i - 1] & 63) * 2;
                                SPUtil.put(mContext, "DATA_PAGE", page);
                                final int zhijian_tag = scanRecord[i] & 0x0A; //判断验证的tag
                                SPUtil.put(mContext, "TAG_ZHIJIAN", zhijian_tag);
                                // Raised before connecting, so scan results that arrive during the
                                // connect are skipped.
                                notify_times = notify_times + 1;
                                liteBluetooth.connect(device, false, new LiteBleGattCallback() {
                                    @Override
                                    public void onConnectSuccess(final BluetoothGatt gatt, int status) {
                                        gatt.discoverServices();
                                    }

                                    // 发现设备 (成功)
                                    @Override
                                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                                        BluetoothUtil.printServices(gatt);
                                        mBluetoothGatt = gatt;
                                        notify_times = notify_times + 1;
                                        liteBluetooth.stopScan(scanCallback);
                                        Log.e("save reScanAndConnect", mac + "mac地址保存啦。。。。" + isDFU);


                                        EventBus.getDefault().post(new BluetoothMsg(ACTION_GATT_SERVICES_DISCOVERED_SUCCES));
                                        EventBus.getDefault().post(new BluetoothMsg(ACTION_SCAN_AND_CONNECT_SUCCES));
                                        // When an update path has set isDFU and TYPE is 1, the
                                        // device goes straight to ACTION_DFU_INIT; otherwise
                                        // indications are turned on as they are after a bind.
                                        if (isDFU && (Integer) SPUtil.get(mContext, "TYPE", 1) == 1) {
                                            EventBus.getDefault().post(new BluetoothMsg(ACTION_DFU_INIT));
                                        } else {
                                            EventBus.getDefault().post(new BluetoothMsg(ACTION_INDECADE_ON));
                                        }
                                        // The address is kept as ADDRESS only when the tag read
                                        // from this scan record was 10, so a device advertising
                                        // another tag is connected this time but not remembered.
                                        if ((int) SPUtil.get(mContext, "TAG_ZHIJIAN", 0) == 10) {
                                            SPUtil.put(mContext, "ADDRESS", mac);
                                        }
                                    }

                                    // 发现设备 / 连接 (任一失败)
                                    @Override
                                    public void onConnectFailure(BleException exception) {
                                        // A failure resets the guards so that the next scan hit
                                        // may connect again. ACTION_SCAN_AND_CONNECT_FAILD, which
                                        // retries after 1 s, is posted only while an address is
                                        // saved.
                                        bleExceptionHandler.handleException(exception);
                                        btBuffer.clearBuffer();
                                        liteBluetooth = null;
                                        isClick = false;
                                        notify_times = 0;
                                        if (!SPUtil.get(mContext, "ADDRESS", "").equals("")) {
                                            EventBus.getDefault().post(new BluetoothMsg(ACTION_SCAN_AND_CONNECT_FAILD));

                                        }

                                        Log.e(TAG, " Services Discovered FAILURE !");
                                    }

                                    @Override
                                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                                        Log.i("notify data", "onCharacteristicChanged: ");
                                        Log.i("notify data", "onCharacteristicChanged: " + DeviceBytes.byte2hex(characteristic.getValue()));

                                        btBuffer.appendBuffer(characteristic.getValue());
                                        Log.w("onCharacteristicChanged", "reConnect: " +DeviceBytes.byte2hex(btBuffer.getBuffer()));
                                        boolean ret;
                                        do {
                                            ret = subPackageOnce(btBuffer);
                                        } while (ret);

                                        super.onCharacteristicChanged(gatt, characteristic);
                                    }
                                    @Override
                                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                                        Log.i("test", "onCharacteristicWrite: " + DeviceBytes.byte2hex(characteristic.getValue()));
                                        super.onCharacteristicWrite(gatt, characteristic, status);
                                    }
                                    @Override
                                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                            gatt.close();
                                            btBuffer.clearBuffer();
                                            EventBus.getDefault().post(new BluetoothMsg(ACTION_BLE_DEVICE_DISCONNECTED));
                                            Log.e("st1234", "STATE_OFF");
                                        }
                                    }
                                });

                            }
                        }
                    }

                }

                @Override
                public void onScanTimeout() {
                    // The failure event is posted only when the adapter is off, so a timeout while
                    // Bluetooth is on ends the round without a retry.
                    isFirstBind = true;
                    if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                        EventBus.getDefault().post(new BluetoothMsg(ACTION_SCAN_AND_CONNECT_FAILD));
                        Log.e("st1234", "onScanTimeout");
                    }

                }

            });

        }
    }

    /**
     * Length of the packet being cut, read from header bytes 2 and 3. It is set to -1 after junk
     * bytes have been dropped.
     */
    private int pkgSize = -1;

    /** Takes one complete packet off the front of the buffer, or drops bytes up to the next header.
     *
     * @param buffer    data read from device
     * @return          true if something was consumed and another pass may find more
     */
    private boolean subPackageOnce(BluetoothBuffer buffer) {
        // Fewer than 14 bytes cannot hold the header fields checked below, so the caller's loop
        // stops and waits for more data.
        if (buffer == null || buffer.getBufferSize() < 14) {
            return false;
        } else {
            byte[] rawBuffer = buffer.getBuffer();
            if (isHead(rawBuffer)) {
                // Besides FE 01, bytes 8 to 10 must be 0A 00 12. A header that fails this check is
                // treated as junk and skipped up to the next FE 01.
                if(rawBuffer[8] == 0x0A && rawBuffer[9] == 0x00 && rawBuffer[10] == 0x12 ) {
                    // The length is big-endian, so bytes 00 20 give 32. byteToInt is signed, so a
                    // high length byte of 0x80 or more gives a negative value.
                    pkgSize = byteToInt(rawBuffer[2], rawBuffer[3]);
                    time = System.currentTimeMillis();
                    // A length larger than the buffered data means the rest of the packet has not
                    // arrived yet; returning false keeps the bytes for the next indication.
                    if (pkgSize < 12 || pkgSize > buffer.getBufferSize()) {
                        return false;
                    } else {
                        byte[] bufferData = buffer.getFrontBuffer(pkgSize);
                        Log.e("real data size",pkgSize+"===");
                        // Lengths of 12 or 13 are logged and released without further processing.
                        if (pkgSize < 14) {
                            Log.e("short data", DeviceBytes.byte2hex(bufferData));
                        } else if (pkgSize < 141) {
                            if (bufferData[13] != 0x0f && bufferData[13] != 0x0e) {
                                Log.e("cfg data", DeviceBytes.byte2hex(bufferData));
                                dealCfglData(bufferData);
                            } else {
                                if (bufferData[13] == 0x0e) {
                                    Log.e(" real data 0e", DeviceBytes.byte2hex(bufferData));
                                }
                                Log.e(" real data", DeviceBytes.byte2hex(bufferData));
                                // The record payload starts at byte 12, so a 32-byte packet gives
                                // a 20-byte record.
                                data = new byte[pkgSize - 12];
                                System.arraycopy(bufferData, 12, data, 0, pkgSize - 12);
                                dealBleData(time, data);
                            }
                        }else {
                            // Packets of 141 bytes or more use byte 14 as the marker and start the
                            // record at byte 13. Without 0x0F there, the packet is released
                            // unprocessed.
                            if (bufferData[14] == 0x0f) {
                                byte[] data = new byte[pkgSize-13];
                                Log.e(" real data", DeviceBytes.byte2hex(bufferData));
                                System.arraycopy(bufferData, 13, data, 0, pkgSize - 13);
                                Log.e(" ble data", DeviceBytes.byte2hex(data));
                                dealBleData(time, data);
                            }
                        }
                        // Releasing exactly pkgSize bytes leaves any following packet at the front
                        // of the buffer for the next pass.
                        buffer.releaseFrontBuffer(pkgSize);
                        return true;
                    }
                }else {
                    pkgSize = -1;
                    // Scanning for the next FE 01 starts past the bad header at index 0, so a hit
                    // always releases at least the bad header's first byte.
                    for (int i = 1; i < rawBuffer.length - 1; i++) {
                        if (rawBuffer[i] == (byte) 254 && rawBuffer[i + 1] == 0x01) {///丢弃杂数据
                            buffer.releaseFrontBuffer(i);
                            return true;
                        }
                    }
                    return false;
                }
            }else{
                pkgSize = -1;
                // Index 0 cannot match here because isHead has already failed, so a hit at i drops
                // the i junk bytes before it; 00 11 FE 01, for example, drops two. If no FE 01 is
                // found, the bytes stay and false is returned.
                for (int i = 0; i < rawBuffer.length - 1; i++) {
                    if (rawBuffer[i] == (byte) 254 && rawBuffer[i + 1] == 0x01) {///丢弃杂数据
                        buffer.releaseFrontBuffer(i);
                        return true;
                    }
                }
                return false;
            }
        }
    }


    /**
     * Joins the two bytes big-endian and narrows the result to short, so it is signed: 01 2C gives
     * 300 and FF FE gives -2.
     */
    private int byteToInt(byte high, byte low) {
        short num=0;
        short lowPart = (short) (low & 0xFF);
        short highPart=(short)(high & 0xFF);
        highPart=(short)(highPart<<8);
        num=(short)(lowPart|highPart);
        return num;
    }

    /**
     * Performs the same join without narrowing, giving 0 to 65535, so FF FE gives 65534.
     */
    private int byteToUnsignedInt(byte high, byte low) {
        return (low & 0xFF) | ((high & 0xFF) << 8);
    }
    /**
     * Records shorter than 8 bytes are dropped. Each kept record is stored with the header time,
     * the current TYPE and USERNAME, and ACTION_UPLOAD_DB is then posted so the upload path picks
     * it up.
     */
    private void dealBleData(long time, byte[] data) {
        if (data == null || data.length < 8) {
            return;
        }
        int type = (int) SPUtil.get(getBaseContext(), "TYPE", 1);
        String userName = (String) SPUtil.get(getBaseContext(), "USERNAME", "");
        Log.e("dealBleData", data[6]+"---"+data[7]);
        NoteData note = new NoteData(time, data, type, userName);
        Log.e("dealBleData data",DeviceBytes.byte2hex(data));
        Log.e("base64", Base64.encodeToString(data,Base64.DEFAULT));
        Log.e("db time", time + "");
        Log.e("db type", type + "");
        // The record is stored before any upload, so it survives a failed or offline post; the
        // upload path deletes it after a successful post.
        getNoteDao().insert(note);
        EventBus.getDefault().post(new BluetoothMsg(ACTION_UPLOAD_DB));
    }


    /**
     * Requires the application object to be a BaseApplication, since the cast fails otherwise.
     */
    public NoteDataDao getNoteDao() {
        return ((BaseApplication) getApplicationContext()).getDaoSession().getNoteDataDao();
    }


    /*
    * 0x02 振动模块配置
    * 0x05 光照模块配置
    * 0x06 时间
    * 0x07 电池
    * 0x08 提醒模式
    * 0x09 实时数据
    * 0x0a 数据同步完成
    * 0x0d 校准值
    * */
    private void dealCfglData(byte[] data) {
        // Switches on byte 13 of the whole packet. Every case checks the packet length before
        // reading its fields, and unknown codes are ignored.
        switch (data[13]) {
            case 0X02:  //0x02获取震动模块配置文件
                if (data.length < 26) {
                    break;
                }
                // Six big-endian byte pairs from offset 14 are stored as hex strings, so bytes 00
                // 05 become 0005. Only the intensity string is upper-cased.
                byte[] shake_1 = new byte[2];
                shake_1[0] = data[14];
                shake_1[1] = data[15];
                byte[] shake_2 = new byte[2];
                shake_2[0] = data[16];
                shake_2[1] = data[17];
                byte[] shake_3 = new byte[2];
                shake_3[0] = data[18];
                shake_3[1] = data[19];
                byte[] shake_4 = new byte[2];
                shake_4[0] = data[20];
                shake_4[1] = data[21];
                byte[] shake_5 = new byte[2];
                shake_5[0] = data[22];
                shake_5[1] = data[23];
                byte[] shake_6 = new byte[2];
                shake_6[0] = data[24];
                shake_6[1] = data[25];

                SPUtil.put(mContext, "SHAKE_OPEN_STATE", DeviceBytes.byte2hex(shake_1));
                SPUtil.put(mContext, "SHAKE_INTENSITY", DeviceBytes.byte2hex(shake_2).toUpperCase());
                SPUtil.put(mContext, "SHAKE_INTERVAL", DeviceBytes.byte2hex(shake_3));
                SPUtil.put(mContext, "SHAKE_MIN_LIGHT", DeviceBytes.byte2hex(shake_4));
                SPUtil.put(mContext, "SHAKE_MAX_LIGHT", DeviceBytes.byte2hex(shake_5));
                SPUtil.put(mContext, "USE_EYE_TIRE_TIME", DeviceBytes.byte2hex(shake_6));


                Log.e("振动 开启状态", "" + DeviceBytes.byte2hex(shake_1));
                Log.e("振动 强度", "" + byteToInt(data[16], data[17]));
                Log.e("振动 间隔", "" + byteToInt(data[18], data[19]));
                Log.e("振动 最小光强", "" + byteToInt(data[20], data[21]));
                Log.e("振动 最大光强", "" + DeviceBytes.byte2hex(shake_5));
                Log.e("振动 用眼疲劳时间", "" + byteToInt(data[24], data[25]));
                break;
            case 0X08:
                if (data.length < 15) {
                    break;
                }
                Log.e("提醒模式", "" + data[14]);
                // The byte is read unsigned, so 0xFF is stored as 255.
                SPUtil.put(mContext, "SHAKE_TIME", Integer.valueOf(data[14] & 255));
                EventBus.getDefault().post(new BluetoothMsg("ACTION_HAS_GET_VIBRATION_DETECT"));
                break;
            case 0X05:
                if (data.length < 20) {
                    break;
                }
                byte[] prox_1 = new byte[2];
                prox_1[0] = data[14];
                prox_1[1] = data[15];
                byte[] prox_2 = new byte[2];
                prox_2[0] = data[16];
                prox_2[1] = data[17];
                byte[] prox_3 = new byte[2];
                prox_3[0] = data[18];
                prox_3[1] = data[19];

                // For TYPE 2 with NEED_DFU_NINT set, the stored FIRMWARE_VERSION picks the update
                // step: 2 or more posts ACTION_DFU_INIT, and anything lower posts ACTION_INTO_DFU.
                // ACTION_DFU_COONNECT_SECOND stores 2 for this type.
                if ((boolean) (SPUtil.get(mContext, "NEED_DFU_NINT", false)))
                {
                    if ((int) SPUtil.get(getBaseContext(), "TYPE", 1) == 2) {
                        if ((int) SPUtil.get(mContext, "FIRMWARE_VERSION", 0) >= 2) { //强制升级
                            EventBus.getDefault().post(new BluetoothMsg(ACTION_DFU_INIT));
                        } else { //先进去dfu状态
                            EventBus.getDefault().post(new BluetoothMsg(ACTION_INTO_DFU));
                        }
                    }

                }
//判断是否需要强制升级，
                if (!(boolean) (SPUtil.get(mContext, "NEED_DFU_NINT", false))) {

                    // When no update is pending, ACTION_BIND_DEVICE runs fwBind to sync
                    // calibration with the server.
                    Log.e("ACTION_BIND_DEVICE", "ACTION_BIND_DEVICE");
                    EventBus.getDefault().post(new BluetoothMsg(ACTION_BIND_DEVICE));

                }
                // The three values are stored twice: as raw hex strings and as signed ints from
                // byteToInt.
                SPUtil.put(mContext, "InfoForPelrorix_DISTANCE_BASE", DeviceBytes.byte2hex(prox_1));
                SPUtil.put(mContext, "InfoForPelrorix_DISTANCE_ADD_THREE", DeviceBytes.byte2hex(prox_2));
                SPUtil.put(mContext, "InfoForPelrorix_DISTANCE_ADD_HALF", DeviceBytes.byte2hex(prox_3));

                SPUtil.put(mContext, "DISTANCE_BASE", byteToInt(data[14], data[15]));
                SPUtil.put(mContext, "DISTANCE_ADD_THREE", byteToInt(data[16], data[17]));
                SPUtil.put(mContext, "DISTANCE_ADD_HALF", byteToInt(data[18], data[19]));



                Log.e("光照 基准数", "" + byteToInt(data[14], data[15]));
                Log.e("光照 343+300", "" + byteToInt(data[16], data[17]));
                Log.e("光照 基准数+150", "" + byteToInt(data[18], data[19]));

                break;
            case 0X06:
                if (data.length < 16) {
                    break;
                }
                // The time reply is only logged, not stored.
                Log.e("时间 分钟数", "" + byteToInt(data[14], data[15]));

                break;
            case 0X07:
                if (data.length < 16) {
                    break;
                }
                // Both battery bytes are read unsigned, so 0xC8 becomes 200. The values are stored
                // and also sent in a BleDataEvent.
                int ele_state = data[14] & 255;
                int ele_percent = data[15] & 255;
                SPUtil.put(mContext, "BATTERY_STATE", data[14] & 255);
                SPUtil.put(mContext, "BATTERY_PERCENT", data[15] & 255);
                EventBus.getDefault().post(new BleDataEvent(BleDataEvent.ACTION_REAL_TIME_ELE_STATE, ele_state, ele_percent));
                Log.e("电池 电池状态", "" + data[14]);
                Log.e("电池 电池电量百分比", "" + data[15]);
                break;
            case 0X0D:
                if (data.length < 24) {
                    break;
                }
                Log.e("0d", "aaaaaaaa");
                // Reads five signed big-endian values at offsets 14 to 23, so bytes 01 2C give
                // 300.
                int proxy_20 = byteToInt(data[14], data[15]);
                int proxy_30 = byteToInt(data[16], data[17]);
                int proxy_40 = byteToInt(data[18], data[19]);
                int proxy_50 = byteToInt(data[20], data[21]);
                int proxy_60 = byteToInt(data[22], data[23]);

                Log.e("0d",((boolean) SPUtil.get(mContext, "NEED_DFU_NINT", false))+"----"+SPUtil.get(mContext, "FIRMWARE_VERSION", 0));
                // With an update pending, the values are saved only when the first is nonzero and
                // REAL is unset. A FIRMWARE_VERSION of 7 or more, the value
                // ACTION_DFU_COONNECT_SECOND stores for TYPE 1, sets isDFU and posts
                // ACTION_DFU_INIT.
                if ((boolean) SPUtil.get(mContext, "NEED_DFU_NINT", false)) {
                    if (byteToInt(data[14], data[15]) != 0 && !(boolean) SPUtil.get(mContext, "REAL", false)) {
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_20_NUM", proxy_20);
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_30_NUM", proxy_30);
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_40_NUM", proxy_40);
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_50_NUM", proxy_50);
                        SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_60_NUM", proxy_60);
                    }
                    if ((int) SPUtil.get(mContext, "FIRMWARE_VERSION", 0) >= 7) { //强制升级
                        isDFU = true;
                        EventBus.getDefault().post(new BluetoothMsg(ACTION_DFU_INIT));
                    } else { //先进去dfu状态
                        EventBus.getDefault().post(new BluetoothMsg(ACTION_INTO_DFU));
                    }

                } else if (!(boolean) SPUtil.get(mContext, "REAL", false)) {
                    // With no update pending, the device's values replace the stored ones whenever
                    // REAL is unset.
                    SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_20_NUM", proxy_20);
                    SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_30_NUM", proxy_30);
                    SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_40_NUM", proxy_40);
                    SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_50_NUM", proxy_50);
                    SPUtil.put(mContext, "BACK_TO_CHECK_PROXY_60_NUM", proxy_60);

                }

                Log.e("pro20 ", proxy_20 + "");
                Log.e("pro30", proxy_30 + "");
                Log.e("pro40 ", proxy_40 + "");
                Log.e("pro50 ", proxy_50 + "");
                Log.e("pro60 ", proxy_60 + "");

                break;
            case 0X0A:
                if (data.length < 15) {
                    break;
                }
                Log.e("+++++", "数据同步完成");
                // The byte is read signed. Only a value of 1 posts ACTION_FINISH_SYNC_RET, which
                // makes this service send the current time to TYPE 2 devices.
                int ret = data[14];
                EventBus.getDefault().post(new BleDataEvent(BleDataEvent.ACTION_FINISH_SYNC_RET, ret));
                if (ret == 1) {
                    EventBus.getDefault().post(new BluetoothMsg("ACTION_FINISH_SYNC_RET"));
                }
                break;
            case 0X09:
                // Unlike the other reads, TYPE defaults to 2 here, so the first layout is used
                // when no type is stored.
                if ((int) SPUtil.get(getBaseContext(), "TYPE", 2) == 2) {
                    if (data.length < 24) {
                        break;
                    }
                    // The axes are unsigned and offset by 30000: 0x7530 is 30000 and gives 0,
                    // while 0x7594 gives 100.
                    int x = byteToUnsignedInt(data[18], data[19]) - 30000;
                    int y = byteToUnsignedInt(data[20], data[21]) - 30000;
                    int z = byteToUnsignedInt(data[22], data[23]) - 30000;
                    int proxy = byteToInt(data[14], data[15]);
                    int lux = byteToInt(data[16], data[17]);
                    Log.e(">>>>>>", "实时数据" + byteToUnsignedInt(data[22], data[23]) + "----" + byteToInt(data[22], data[23]) + "-----" + z);
                    EventBus.getDefault().post(new BleDataEvent(BleDataEvent.ACTION_UPDATE_REAL_TIME_UI, proxy, lux, x, y, z));

                }else {
                    if (data.length < 20) {
                        break;
                    }
                    // The other layout carries only two signed one-byte axes, so x is reported as
                    // 0.
                    int y = data[14];
                    int z = data[15];
                    int proxy = byteToInt(data[16], data[17]);
                    int lux = byteToInt(data[18], data[19]);
                    Log.e(">>>>>>", "实时数据" + lux + "----" + proxy + "-----" + z);
                    EventBus.getDefault().post(new BleDataEvent(BleDataEvent.ACTION_UPDATE_REAL_TIME_UI, proxy, lux, 0, y, z));
                }
                break;

        }

    }

    /**
     * The only BleResult handled here. It marks a bind in progress before connecting, so bindscan
     * stops listing devices while connect runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(BleResult event) {
        switch (event.getMsg()) {
            case ACTION_BIND_CONNECT_BLE_DEVICE: //开始绑定
                isClick = true;
                isFirstBind = false;
                connect(event.getResult());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMsgEvent(BluetoothMsg event) {
        // TYPE is read once per event and chooses the command encoders: infoSetP1 and infoGetP1
        // for 1, and infoSet and infoGet otherwise.
        final int type = (int) SPUtil.get(getBaseContext(), "TYPE", 1);
        switch (event.getAction()) {
            case ACTION_DFU_COONNECT_SECOND:   //重新扫描连接

                // Clears the cached services and closes the gatt, so the reconnect below discovers
                // services again.
                if (bleManager != null) {
                    bleManager.refreshDeviceCache();
                    bleManager.closeBluetoothGatt();
                    bleManager = null;

                }
                isClick = false;
                btBuffer.clearBuffer();
                // Forces the stored FIRMWARE_VERSION to the values that dealCfglData compares
                // against, 7 for TYPE 1 and 2 otherwise, so the next matching configuration reply
                // goes on to ACTION_DFU_INIT.
                if (type == 1) {
                    Log.e("st1234", type+ACTION_DFU_COONNECT_SECOND);
                    isDFU = true;
                    SPUtil.put(mContext, "FIRMWARE_VERSION", 7);
                } else {
                    SPUtil.put(mContext, "FIRMWARE_VERSION", 2);
                }
                isClick = true;
                Log.e("st1234", ACTION_DFU_COONNECT_SECOND+"-----"+isDFU);
                // Reconnects to the address that ACTION_DFU_COONNECT_FIRST saved.
                String mac = (String) SPUtil.get(mContext, "STATE_DFU_ADDRESS", "");
                reConnect(mac);
                break;
            case ACTION_SCAN_BLE_DEVICE:
                isFirstBind = true;
                Log.e("st", "ACTION_SCAN_BLE_DEVICE");
                btBuffer.clearBuffer();
                // Starts a new bind scan on a new manager with an empty buffer.
                scanDevice();
                break;
            case ACTION_STOP_SCAN_BLE_DEVICE:
                Log.e("st", "ACTION_STOP_SCAN_BLE_DEVICE");
                break;
            case ACTION_BIND_CONNECT_BLE_FAILD:
                // After a failed bind, the manager is closed and dropped, and a new bind scan
                // starts after 500 ms.
                if (bleManager != null) {
                    bleManager.closeBluetoothGatt();
                    bleManager = null;

                }
                isClick = false;
                btBuffer.clearBuffer();
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // 运行task任务
                        scanDevice();
                    }

                };
                handler.postDelayed(runnable, 500);
                break;
            case ACTION_BIND_DEVICE:
                Log.e("st", "ACTION_BIND_DEVICE");
                // fwBind sends the stored calibration values to the server and may push the
                // server's values back to the device.
                fwBind(); //校准 原始点
                break;
            case ACTION_BIND_CONNECT_BLE_SUCCES:
                Log.e("st", "ACTION_BIND_CONNECT_BLE_SUCCES");
                break;

            case "ACTION_PUSH_INIT":
                Log.e("dfu", "ACTION_PUSH_INIT");
                if (type == 1) {
                    // The cases with string literals take their payload string from the event,
                    // pass it with a fixed code to the encoder for the type, and write the frame
                    // in one piece unless split below.
                    writeToDevice(DeviceBytes.infoSetP1((byte) 23, event.getData()));
                } else {
                    writeToDevice(DeviceBytes.infoSet((byte) 23, event.getData()));
                }
                break;
            case "ACTION_PUSH_CALIBRATION":
                Log.e("dfu", "强制升级");
                if (type == 1) {
                    writeToDevice(DeviceBytes.infoSetP1((byte) 27, event.getData()));
                } else {
                    writeToDevice(DeviceBytes.infoSet((byte) 27, event.getData()));
                }
                break;
            case "ACTION_SET_NUM_CALIBRATION":
                Log.e("dfu", "ACTION_SET_NUM_CALIBRATION");
                // Only TYPE 1 is handled; for any other type nothing is written to the device.
                if (type == 1) {
                    byte[] setDatas = DeviceBytes.infoSetP1((byte) 29, event.getData());
                    // The frame is sent as its first 20 bytes and then the rest 300 ms later; 20
                    // bytes is the payload of one write at BLE's default ATT MTU of 23. The frame
                    // must be at least 20 bytes long for the rest array to be sized.
                    byte[] calibrationFirst = new byte[20];//
                    byte[] calibrationRest = new byte[setDatas.length - 20];//
                    System.arraycopy(setDatas, 0, calibrationFirst, 0, 20);
                    System.arraycopy(setDatas, 20, calibrationRest, 0, setDatas.length - 20);
                    writeToDevice(calibrationFirst);
                    Runnable writeCalibrationRest = new Runnable() {
                        @Override
                        public void run() {
                            writeToDevice(calibrationRest);
                        }

                    };
                    new Handler().postDelayed(writeCalibrationRest, 300);

                    Log.e("push val", DeviceBytes.byte2hex(calibrationFirst));
                    Log.e("push val", DeviceBytes.byte2hex(calibrationRest));
                }
                break;
            case "ACTION_PUSH_PROXCFG":
                Log.e("dfu", "ACTION_PUSH_PROXCFG");
                Log.e("dfu", event.getData());
                // Only TYPE 1 sends code 21; other types ignore this event.
                if (type == 1) {
                    writeToDevice(DeviceBytes.infoSetP1((byte) 21, event.getData()));
                }
                break;

            case ACTION_INDECADE_ON: //显示打开弹出界面连接成功
                // Stops the bind scan and turns on indications 2 s later, on the main thread.
                bleManager.stopScan(bindscan);
                Log.e("ACTION_INDECADE_ON", "ACTION_INDECADE_ON");
                final Handler indicationHandler = new Handler();
                Runnable enableIndications = new Runnable() {
                    @Override
                    public void run() {
                        // 运行task任务
                        enableNotificationOfCharacteristic(true);
                    }

                };
                indicationHandler.postDelayed(enableIndications, 2000);
                break;
            case "ACTION_PUSH_VIBRATION":
                byte[] vibration_data;
                if (type == 2) {
                    vibration_data = DeviceBytes.infoSet((byte) 18, event.getData());
                } else {
                    vibration_data = DeviceBytes.infoSetP1((byte) 18, event.getData());
                }
                // Uses the same split as the calibration push: 20 bytes now and the rest after 300
                // ms, which needs a frame of at least 20 bytes.
                final byte[] vibrationFirst = new byte[20];//
                final byte[] vibrationRest = new byte[vibration_data.length - 20];//
                System.arraycopy(vibration_data, 0, vibrationFirst, 0, 20);
                System.arraycopy(vibration_data, 20, vibrationRest, 0, vibration_data.length - 20);
                writeToDevice(vibrationFirst);
                Runnable writeVibrationRest = new Runnable() {
                    @Override
                    public void run() {
                        writeToDevice(vibrationRest);
                    }

                };
                new Handler().postDelayed(writeVibrationRest, 300);
                break;
            case "ACTION_FINISH_SYNC":

                if (type == 2) {
                    // Sends a get request with code 10, encoded for the current type.
                    writeToDevice(DeviceBytes.infoGet((byte) 10));
                } else {
                    writeToDevice(DeviceBytes.infoGetP1((byte) 10));
                }
                break;
            case "ACTION_PUSH_VIBRATION_DETECT":
                if (type == 2) {
                    writeToDevice(DeviceBytes.infoSet((byte) 24, event.getData()));
                } else {
                    writeToDevice(DeviceBytes.infoSetP1((byte) 24, event.getData()));
                }
                break;
            case "ACTION_INTO_REAL_TIME":

                if (type == 2) {
                    // Code 25 carries 01 here and 00 in ACTION_CLOSE_REAL_TIME.
                    writeToDevice(DeviceBytes.infoSet((byte) 25, "01"));
                } else {
                    writeToDevice(DeviceBytes.infoSetP1((byte) 25, "01"));
                }
                break;

            case "ACTION_CLOSE_REAL_TIME":
                if (type == 2) {
                    writeToDevice(DeviceBytes.infoSet((byte) 25, "00"));
                } else {
                    writeToDevice(DeviceBytes.infoSetP1((byte) 25, "00"));
                }
                break;

            case ACTION_BLE_DEVICE_DISCONNECTED:
                // Reconnects only while an address is saved, a manager exists and no scan is
                // running. ACTION_TO_CHANGE_BLE_DEVICE clears both the address and the manager
                // first, so it does not lead to a reconnect here.
                if (!((String) SPUtil.get(this, "ADDRESS", "")).equals("") && bleManager != null) {
                    if (!(bleManager.isInScanning())) {
                        Log.e("st1234", "ACTION_BLE_DEVICE_DISCONNECTED");
                        reConnect((String) SPUtil.get(this, "ADDRESS", ""));
                    }
                }
                break;
            case "ACTION_FINISH_SYNC_RET":    //数据同步结束
                // The time zone is the raw offset in whole hours plus 12, so UTC+8 gives 20, sent
                // as 14. Every field goes through toHex, and the payload order is zone, second,
                // minute, hour, day, month, then years since the base year in the code.
                String zone = toHex(TimeZone.getDefault().getRawOffset() / 3600 / 1000 + 12); //时区
                Date date = new Date(System.currentTimeMillis());
                String hour = toHex(date.getHours());
                String second = toHex(date.getSeconds());
                String minute = toHex(date.getMinutes());
                String day = toHex(date.getDate());
                String month = toHex(date.getMonth() + 1);
                String year = toHex(date.getYear() + 1900 - 2017);
                // Only TYPE 2 devices receive the time. The frame is sent as 20 bytes and then the
                // rest, 300 ms apart.
                if (type == 2) {
                    byte[] time_data = DeviceBytes.infoSet((byte) 22, zone + second + minute + hour + day + month + year);//设置时间为当前时间
                    final byte[] timeFirst = new byte[20];//
                    final byte[] timeRest = new byte[time_data.length - 20];//
                    System.arraycopy(time_data, 0, timeFirst, 0, 20);
                    System.arraycopy(time_data, 20, timeRest, 0, time_data.length - 20);
                    writeToDevice(timeFirst);

                    Runnable writeTimeRest = new Runnable() {
                        @Override
                        public void run() {
                            writeToDevice(timeRest);
                        }
                    };
                    new Handler().postDelayed(writeTimeRest, 300);
                }
                break;
            case "ACTION_GET_VIBRATION_DETECT":
                if (type == 2) {
                    writeToDevice(DeviceBytes.infoGet((byte) 8));
                } else {
                    writeToDevice(DeviceBytes.infoGetP1((byte) 8));
                }
                break;
            case ACTION_TO_DISCONNECT_BLE_DEVICE:
                // Closes and drops the manager, then confirms with ACTION_DISCONNECT_BLE_SUCCES.
                // Unlike ACTION_TO_CHANGE_BLE_DEVICE, this case keeps ADDRESS.
                if (bleManager != null) {
                    bleManager.closeBluetoothGatt();
                    bleManager = null;
                }
                isClick = false;
                btBuffer.clearBuffer();
                EventBus.getDefault().post(new BluetoothMsg(ACTION_DISCONNECT_BLE_SUCCES));
                break;
            case ACTION_TO_CHANGE_BLE_DEVICE: // 重新配置的时候初始化
                Log.e("CHANGE_BLE_DEVICE", "ACTION_TO_CHANGE_BLE_DEVICE");
                // ADDRESS is cleared before disconnecting, so the disconnect event that follows
                // finds no address and does not reconnect.
                SPUtil.put(getBaseContext(), "ADDRESS", "");
                if (bleManager != null) {
                    // The library holds no gatt when nothing was connected yet.
                    if (bleManager.getBluetoothGatt() != null) {
                        bleManager.getBluetoothGatt().disconnect();
                    }
                    bleManager = null;
                }
                isClick = false;
                btBuffer.clearBuffer();
                EventBus.getDefault().post(new BluetoothMsg(ACTION_DISCONNECT_BLE_SUCCES));
                break;
            case ACTION_SCAN_AND_CONNECT_BLE_DEVICE:
                Log.e("st", "ACTION_SCAN_AND_CONNECT_BLE_DEVICE");
                // Needs the adapter to be on and an address to be saved. The receiver posts this
                // event when Bluetooth turns on.
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON && !SPUtil.get(mContext, "ADDRESS", "").equals("")) {
                    reConnect((String) SPUtil.get(getBaseContext(), "ADDRESS", ""));
                    Log.e("重连", !SPUtil.get(mContext, "ADDRESS", "").equals("") + "");
                }
                break;
            case ACTION_SCAN_AND_CONNECT_FAILD:
                // Closes the failed connection and retries after 1 s.
                if (bleManager != null) {
                    bleManager.closeBluetoothGatt();
                    bleManager = null;
                }
                isClick = false;
                btBuffer.clearBuffer();
                Runnable retryReconnect = new Runnable() {
                    @Override
                    public void run() {
                        // bleManager was nulled just above; reConnect makes a new one. A manager
                        // made within the 1 s that is already scanning is left to its scan.
                        if (!SPUtil.get(mContext, "ADDRESS", "").equals("")
                                && (bleManager == null || !bleManager.isInScanning())) {
                            Log.e("st1234", "ACTION_SCAN_AND_CONNECT_FAILD");
                            reConnect((String) SPUtil.get(mContext, "ADDRESS", ""));
                        }
                    }
                };
                new Handler().postDelayed(retryReconnect, 1000);
                break;
            case ACTION_UPLOAD_DB:
                String phonenumeber = (String) SPUtil.get(mContext, "USERNAME", "");
                // The isUploading flag allows only one upload in flight. Each success deletes that
                // row and re-posts ACTION_UPLOAD_DB to send the next one. Rows go in ascending
                // time order, so the oldest record is uploaded first.
                while (getNoteDao().queryBuilder().where(NoteDataDao.Properties.Type.eq(type),
                        NoteDataDao.Properties.UserName.eq(phonenumeber)).list().size() > 0 && !isUploading) {
                    // Setting the flag makes the loop condition false on its next check, so each
                    // event sends at most one record; the next record goes when a success posts
                    // ACTION_UPLOAD_DB again.
                    isUploading = true;
                    List<NoteData> list;
                    list = getNoteDao().queryBuilder().where(NoteDataDao.Properties.Type.eq(type),
                            NoteDataDao.Properties.UserName.eq(phonenumeber)).orderAsc(NoteDataDao.Properties.Time).list();
                    String token = (String) SPUtil.get(mContext, "TOKEN", "");
                    NoteData bledata = list.get(0);
                    // The timestamp is sent in seconds, so 1500 ms becomes 1. The record bytes go
                    // as Base64, with FIRMWARE_VERSION and TYPE sent as strings.
                    NetworkMethods.DataPost(phonenumeber, token, new EnvPostDao(bledata.getTime() / 1000,
                            android.util.Base64.encodeToString(bledata.getByteData(), android.util.Base64.DEFAULT),
                            "" + SPUtil.get(mContext, "FIRMWARE_VERSION", 0), "" + type
                    ), new Observer<EnvPostBean>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull EnvPostBean envPostBean) {
                            Log.e("DataPost", String.valueOf(envPostBean.getRet()));
                            // Any reply clears the flag; only 0 deletes the row, so a refused one is
                            // sent again on the next ACTION_UPLOAD_DB trigger.
                            isUploading = false;
                            switch (envPostBean.getRet()) {
                                case 0:
                                    getNoteDao().delete(bledata);
                                    EventBus.getDefault().post(new BluetoothMsg(ACTION_UPLOAD_DB));
                                    break;
                                case 100003:
                                    // A ret of 100003 posts ACTION_TOKEN_NOUSE for listeners and
                                    // leaves the record stored.
                                    EventBus.getDefault().post(new BluetoothMsg("ACTION_TOKEN_NOUSE"));
                                    break;
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            isUploading = false;
                            Log.e("DataPost", e.getMessage());

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }
                break;
            case ACTION_INTO_DFU:
                Log.e("ACTION_CONNECT_DFU_TRAG", "ACTION_INTO_DFU");
                // After 1 s, sends get request 16 through writeNewDfuToCharacteristic. A
                // successful write closes the link and starts ACTION_CONNECT_DFU_TRAG.
                final Handler dfuRequestHandler = new Handler();
                Runnable requestDfuMode = new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            writeNewDfuToCharacteristic(DeviceBytes.infoGetP1((byte) 16));
                        } else {
                            writeNewDfuToCharacteristic(DeviceBytes.infoGet((byte) 16));
                        }
                    }

                };
                dfuRequestHandler.postDelayed(requestDfuMode, 1000);

                break;
            case ACTION_CONNECT_DFU_TRAG:
                // 1.5 s later, a 5 s scan looks for a device advertising the exact name in the
                // literal. When found, its address is saved as HAVE_NEED_PUSH_PROX and
                // ACTION_DFU_UPDATA is posted.
                final Handler dfuScanHandler = new Handler();
                Runnable scanForDfuTarget = new Runnable() {
                    @Override
                    public void run() {
                        Log.e("ACTION_CONNECT_DFU_TRAG", "ACTION_CONNECT_DFU_TRAG");
                        if (bleManager == null) {
                            bleManager = new LiteBluetooth(getBaseContext());
                        }

                        bleManager.startLeScan(new PeriodScanCallback(5000) {
                            @Override
                            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                                if (device.getName() != null
                                        && device.getName().equals("DfuTarg")
                                        ) {
                                    SPUtil.put(mContext, "HAVE_NEED_PUSH_PROX", device.getAddress());
                                    EventBus.getDefault().post(new BluetoothMsg(ACTION_DFU_UPDATA));
                                    liteBluetooth.stopScan(scanCallback);
                                }

                            }

                            @Override
                            public void onScanTimeout() {

                            }
                        });
                    }

                };
                dfuScanHandler.postDelayed(scanForDfuTarget, 1500);
                break;
            case ACTION_DFU_COONNECT_FIRST:   //重新扫描连接
                Log.e("DFU_COONNECT_FIRST", "ACTION_DFU_COONNECT_FIRST");
                isClick = true;
                // The address saved here is the one ACTION_DFU_COONNECT_SECOND reconnects to
                // later.
                SPUtil.put(mContext, "STATE_DFU_ADDRESS", event.getBleResult().getResult().getAddress());
                scanAndConnectDfu(event.getBleResult());
                break;

        }
    }

    /**
     * Connects directly to the device in the BleResult, without scanning, and turns on indications
     * right after discovery, without the 2 s delay used elsewhere. It assumes bleManager is
     * already set.
     */
    private void scanAndConnectDfu(BleResult result) {
        notify_times = 0;
        Log.e("DFU_COONNECT_FIRST", "ACTION_DFU_COONNECT_FIRST" + result.getResult().getAddress());

        bleManager.connect(result.getResult(), false, new LiteBleGattCallback() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                gatt.discoverServices();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                BluetoothUtil.printServices(gatt);
                mBluetoothGatt = bleManager.getBluetoothGatt();
                enableNotificationOfCharacteristic(true);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Drops repeated indications: a packet whose header bytes 6 and 7 match the last
                // stored pair is ignored before buffering. The pair is stored persistently, so
                // after bytes 00 05 are stored as 0005, a later 00 05 is skipped even on a new
                // connection.
                if (characteristic.getValue().length >= 14) {
                    if (isHead(characteristic.getValue())) {
                        byte[] msg_num = new byte[]{characteristic.getValue()[6], characteristic.getValue()[7]};
                        String old_msg_num = (String) SPUtil.get(mContext, "NOTIFY_MSG_NUM", "");
                        if (old_msg_num.equals(DeviceBytes.byte2hex(msg_num))) {
                            return;
                        } else {
                            SPUtil.put(mContext, "NOTIFY_MSG_NUM", DeviceBytes.byte2hex(msg_num));
                        }
                    }
                }

                btBuffer.appendBuffer(characteristic.getValue());
                boolean ret;
                do {
                    ret = subPackageOnce(btBuffer);
                } while (ret);

                super.onCharacteristicChanged(gatt, characteristic);
            }

            // 发现设备 / 连接 (任一失败)
            @Override
            public void onConnectFailure(BleException exception) {
                // Disconnects if a gatt exists, then posts ACTION_DFU_COONNECT_FAILD.
                if (bleManager.getBluetoothGatt() != null) {
                    bleManager.getBluetoothGatt().disconnect();
                }

                EventBus.getDefault().post(new BluetoothMsg(ACTION_DFU_COONNECT_FAILD));
                Log.i(TAG, " Services Discovered FAILURE !");
            }
        });
    }

    /**
     * Pads the hex text to an even length: 5 gives 05, 20 gives 14 and 300 gives 012C. Negative
     * values already give eight characters, so they get no padding.
     */
    private String toHex(int value) {
        String str = Integer.toHexString(value).toUpperCase(); //转换为16进制字符串 并大写
        if (str.length() % 2 == 1) {//如果有奇数进行补零
            str = "0" + str;
        }
        return str;
    }

    /**
     * Built once from notifyid and used to find the descriptor that turns indications on.
     */
    final static private UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(notifyid);

    /**
     * Does nothing unless mBluetoothGatt, the service, the characteristic and its configuration
     * descriptor all exist. Turning on writes the indication value to the descriptor, not the
     * notification value; turning off writes the disable value.
     */
    private void enableNotificationOfCharacteristic(boolean enable) {
        Log.i("enableNotifiy", "enableNotificationOfCharacteristic: ");
        UUID ServiceUUID = UUID.fromString(serviceid);
        UUID CharaUUID = UUID.fromString(charaid);
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(ServiceUUID);
            if (service != null) {
                BluetoothGattCharacteristic chara = service.getCharacteristic(CharaUUID);
                if (chara != null) {
                    // The local flag routes incoming values to the callback; the descriptor write
                    // below is what asks the device to send them.
                    boolean success = mBluetoothGatt.setCharacteristicNotification(chara, enable);
                    Log.i("success", "setCharactNotify: " + success);
                    BluetoothGattDescriptor descriptor = chara.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {
                        if (enable) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        } else {
                            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        }
                        // For TYPE 1 with a FIRMWARE_VERSION below 4, each enable also posts
                        // ACTION_INTO_DFU. ACTION_DFU_COONNECT_SECOND stores 7 for TYPE 1, so this
                        // does not repeat after that reconnect.
                        if ((int) SPUtil.get(mContext, "FIRMWARE_VERSION", 0) < 4 && ((int) SPUtil.get(mContext, "TYPE", 1) == 1)) { //强制升级
                            EventBus.getDefault().post(new BluetoothMsg(ACTION_INTO_DFU));
                        }

                        // Blocks the calling thread for 200 ms before the descriptor write. When
                        // called from the delayed runnable in ACTION_INDECADE_ON, that thread is
                        // the main thread.
                        SystemClock.sleep(200);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }

    }

    /**
     * Unlike writeToDevice, this writes without checking discovery. On success it posts
     * ACTION_CONNECT_DFU_TRAG, then disconnects, refreshes the cache and closes the gatt; on
     * failure, ACTION_SCAN_AND_CONNECT_FAILD schedules a reconnect.
     */
    private void writeNewDfuToCharacteristic(final byte[] value) {
        Log.e("ACTION_CONNECT_DFU_TRAG", "writeNewDfuToCharacteristic");
        if (bleManager != null) {
            Log.e("ACTION_CONNECT_DFU_TRAG", "isServiceDiscoered");
            final LiteBleConnector connector = bleManager.newBleConnector(); // 创建一个连接器
            connector.withUUIDString(serviceid, write_charaid, null)
                    .writeCharacteristic(connector.getCharacteristic(), value, new BleCharactCallback() {

                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            BleLog.i(TAG, "Write Success, DATA: " + DeviceBytes.byte2hex(characteristic.getValue()));
                            EventBus.getDefault().post(new BluetoothMsg(ACTION_CONNECT_DFU_TRAG));
                            bleManager.getBluetoothGatt().disconnect();
                            bleManager.refreshDeviceCache();
                            bleManager.getBluetoothGatt().close();
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            BleLog.i(TAG, "Write failure: " + exception);
                            bleExceptionHandler.handleException(exception);
                            EventBus.getDefault().post(new BluetoothMsg(ACTION_SCAN_AND_CONNECT_FAILD));
                        }
                    });
        }
    }

    public final BroadcastReceiver mBleServiceReceiver
            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only the two actions added in makeGattUpdateIntentFilter reach this switch.
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    Log.e("mBluetoothAdapter", "ACTION_STATE_CHANGED");
                    Log.e("mBluetoothAdapter", "bleManager!=null" + SPUtil.get(getBaseContext(), "ADDRESS", ""));
                    // Turning Bluetooth on while an address is saved posts
                    // ACTION_SCAN_AND_CONNECT_BLE_DEVICE.
                    if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON
                            && !SPUtil.get(getBaseContext(), "ADDRESS", "").equals("")) {
                        EventBus.getDefault().post(new BluetoothMsg(ACTION_SCAN_AND_CONNECT_BLE_DEVICE));
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager connectivityManager = (ConnectivityManager) BluetoothLeService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    // Any usable network posts ACTION_UPLOAD_DB, so stored records are sent.
                    if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                        Log.e("networkName", "没有可用网络");
                    } else {
                        EventBus.getDefault().post(new BluetoothMsg(ACTION_UPLOAD_DB));
                    }
                    break;
            }
        }
    };
}
