/*
 * Robolectric tests that drive BluetoothLeService against a StandInClip and the TestServer
 * backend, and record what the service posts through an Events subscriber on the default EventBus.
 * Each test starts or connects the service through the clip, feeds it advertisements, indications
 * and frames, then checks the posted actions, the BleDataEvent fields, the bytes written to the
 * clip, the NOTE_DATA rows and the saved preferences. Main-looper time moves only when idle or
 * TestServer.idleUntil advances it, so any delayed work the service posts runs only inside those
 * calls.
 */
package com.pelrorix.module_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrorix.module_network.Bean.FwBindInfoPutBean;
import com.pelrorix.module_network.Bean.HomeDataGetBean;
import com.pelrorix.module_network.Dao.FwBindInfoDao;
import com.pelrorix.module_network.NetworkMethods;
import com.pelrorix.module_network.TestServer;
import com.pelrorix.module_utils.base.BaseApplication;
import com.pelrorix.module_utils.base.BleResult;
import com.pelrorix.module_utils.base.BluetoothMsg;
import com.pelrorix.module_utils.db.NoteData;
import com.pelrorix.module_utils.utils.BleDataEvent;
import com.pelrorix.module_utils.utils.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import com.pelrorix.stub.server.Server;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    /**
     * The shared clip uses protocol version 2; tearDown closes it after each test.
     */
    private final StandInClip clip = new StandInClip(2, "C0:11:22:33:44:55");
    private final Events events = new Events();
    private final String phone = "13800000000";
    /**
     * Set only by tests that need the backend; tearDown stops it when present.
     */
    private Server server;

    public static class Events {
        final List<String> actions = new ArrayList<>();
        final List<BleDataEvent> data = new ArrayList<>();
        final List<BleResult> results = new ArrayList<>();

        @Subscribe
        public void onMsg(BluetoothMsg m) {
            actions.add(m.getAction());
        }

        @Subscribe
        public void onData(BleDataEvent e) {
            data.add(e);
        }

        @Subscribe
        public void onResult(BleResult r) {
            results.add(r);
        }
    }

    @Before
    public void setUp() {
        // Each test starts with a saved USERNAME and a TYPE of 2; tests that need more settings,
        // such as TOKEN, add them later.
        SPUtil.put(RuntimeEnvironment.getApplication(), "USERNAME", phone);
        SPUtil.put(RuntimeEnvironment.getApplication(), "TYPE", 2);     // as the device screen saves it
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // The default EventBus is shared by all tests, so each test's Events is removed before the
        // next one registers its own.
        EventBus.getDefault().unregister(events);
        clip.close();
        if (server != null) {
            server.stop();
        }
    }

    /** A registered account on the backend stand-in; its token saved as the login screen saves it. */
    private String login() {
        // Kept in the field so tearDown stops this server too.
        server = TestServer.start();
        String token = TestServer.account(server, phone);
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", token);
        return token;
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward and runs the delayed work that falls inside that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<NoteData> rows() {
        // Reads every NOTE_DATA row through the application's DaoSession, the one BaseApplication
        // opened.
        return ((BaseApplication) RuntimeEnvironment.getApplication()).getDaoSession().getNoteDataDao().loadAll();
    }

    @Test
    public void bindScanListsTheClipAndConnectsThePickedOne() {
        // The service runs but is not connected yet; the scan request goes out first, and then the
        // clip's advertisement gives it something to find.
        clip.startService();
        EventBus.getDefault().post(new BluetoothMsg(BluetoothLeService.ACTION_SCAN_BLE_DEVICE));
        clip.advertise();
        // The first BleResult posted is the list entry. Its msg, device address and its version,
        // zhijian_tag and custdow values are checked.
        BleResult listed = events.results.get(0);
        assertEquals(BluetoothLeService.ACTION_DEVICE_LIST, listed.getMsg());
        assertEquals(clip.mac, listed.getResult().getAddress());
        assertEquals(Arrays.asList(2, 10, 0), Arrays.asList(listed.getVersion(), listed.getZhijian_tag(), listed.getCustdow()));

        // Picking the listed device goes back as a BleResult carrying the bind-connect action;
        // idle(3) gives the connection time to finish before the success check.
        EventBus.getDefault().post(new BleResult(listed.getResult(), BluetoothLeService.ACTION_BIND_CONNECT_BLE_DEVICE));
        idle(3);
        assertTrue(events.actions.contains(BluetoothLeService.ACTION_BIND_CONNECT_BLE_SUCCES));
        assertTrue(clip.indicationsEnabled());
    }

    @Test
    public void reconnectsToTheSavedClipAndAgainAfterItDrops() {
        // The test expects connectService to leave the service connected to the saved clip, with
        // the scan-and-connect success action posted and indications on.
        clip.connectService();
        assertTrue(events.actions.contains(BluetoothLeService.ACTION_SCAN_AND_CONNECT_SUCCES));
        assertTrue(clip.indicationsEnabled());

        clip.disconnect();
        // Clearing first means the next check sees only the reconnect that the new advertisement
        // and idle(3) bring about.
        events.actions.clear();
        clip.advertise();
        idle(3);
        assertTrue(events.actions.contains(BluetoothLeService.ACTION_SCAN_AND_CONNECT_SUCCES));
        assertTrue(clip.indicationsEnabled());
    }

    @Test
    public void indicationsReachTheScreensAndSyncEndSetsTheClock() {
        // A fixed default zone makes the zone byte in the set-time write predictable.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        clip.connectService();
        // Battery, real-time sample and sync result are sent in that order; idle(1) lets them come
        // through as events.
        clip.send(clip.battery(1, 80));
        clip.send(clip.realTime(25, 300, 0, 10, -20));
        clip.send(clip.syncResult(1));
        idle(1);

        // Events arrive in send order, so indexes 0, 1 and 2 match the three frames.
        BleDataEvent battery = events.data.get(0), sample = events.data.get(1), sync = events.data.get(2);
        assertEquals(Arrays.asList(50, 1, 80), Arrays.asList(battery.getAction(), battery.getEle_state(), battery.getEle_percent()));
        assertEquals(Arrays.asList(110, 25, 300, 0, 10, -20),
                Arrays.asList(sample.getAction(), sample.getProxy(), sample.getLux(), sample.getX(), sample.getY(), sample.getZ()));
        assertEquals(Arrays.asList(122, 1), Arrays.asList(sync.getAction(), sync.getOpen_realTime_mode_ret()));
        // set-time (cmd 22) in two writes: zone byte -5 + 12 = 07, then 6 clock bytes
        byte[] time = concat(clip.written().get(0), clip.written().get(1));
        // The two writes join into one 21-byte frame, with the command at index 13 and the zone
        // byte right after it.
        assertEquals(21, time.length);
        assertEquals(Arrays.asList(22, 7), Arrays.asList((int) time[13], (int) time[14]));
    }

    @Test
    public void screenCommandIsWrittenToFec7() {
        clip.connectService();
        // The action is posted as a literal string, not a BluetoothLeService constant.
        EventBus.getDefault().post(new BluetoothMsg("ACTION_INTO_REAL_TIME"));
        byte[] sent = clip.lastWritten();
        // Bytes 6 and 7 are copied from the sent frame, so the check ignores them and compares the
        // other 13 of the 15 bytes.
        byte[] expected = {(byte) 0xFE, 0x01, 0x00, 0x0F, 0x00, 0x01, sent[6], sent[7], 0x0A, 0x00, 0x12, 0x03, 0x02, 0x19, 0x01};
        assertArrayEquals(expected, sent);
        assertTrue(events.actions.contains(BluetoothLeService.ACTION_WRITE_SUCCESS));
    }

    @Test
    public void parserDropsShortFramesAndJoinsSplitOnes() {
        clip.connectService();
        byte[] shortFrame = clip.wrap(new byte[]{2});           // 13 bytes: no command byte
        byte[] battery = clip.battery(2, 55);
        // The first indication holds the short frame plus only the first 5 bytes of a battery
        // frame, and the second holds the rest. The short frame must produce nothing and the split
        // frame exactly one event, with percent 55.
        clip.indicate(concat(shortFrame, Arrays.copyOf(battery, 5)));
        clip.indicate(Arrays.copyOfRange(battery, 5, battery.length));
        assertEquals(1, events.data.size());
        assertEquals(55, events.data.get(0).getEle_percent());
    }

    @Test
    public void parserResyncsPastABadHeaderAndGarbage() {
        clip.connectService();
        byte[] bad = clip.battery(3, 10);
        bad[9] = 0x07;                                          // FE 01 header, body not 0A 00 12
        // Two junk bytes, the corrupted frame, then a good battery frame with 90: only the last
        // may yield an event.
        clip.indicate(concat(new byte[]{0x33, 0x44}, concat(bad, clip.battery(3, 90))));
        assertEquals(1, events.data.size());
        assertEquals(90, events.data.get(0).getEle_percent());
    }

    @Test
    public void recordIsStoredUploadedAndDeletedOnRet0() {
        String token = login();
        clip.connectService();
        long start = 1700000000L;
        // The record is saved as soon as it arrives, before any upload, so one row is expected
        // right away.
        clip.send(clip.wrap(clip.record(start, 1, new int[]{25, 300, 0, 1}, new int[]{25, 300, 0, 1}, new int[]{40, 300, 5, 1})));
        assertEquals(1, rows().size());

        // Waits until the upload has emptied the table, then asks the backend for its home data at
        // that start time.
        assertTrue(TestServer.idleUntil(() -> rows().isEmpty()));
        HomeDataGetBean home = TestServer.answer(o -> NetworkMethods.HomeDataGet(phone, start, token, o));
        assertEquals(3, home.getData().getReadTime());
    }

    @Test
    public void longRecordIsStoredWholeAndKeptWhenTheTokenIsStale() {
        server = TestServer.start();
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", "stale");
        clip.connectService();
        int[][] samples = new int[20][];
        // All 20 slots hold one shared array of the same sample values; it is only read.
        Arrays.fill(samples, new int[]{30, 500, -3, 1});
        byte[] record = clip.record(1700000000L, 2, samples);
        byte[] frame = clip.wrap(record);
        assertEquals(141, frame.length);                        // 128 data bytes: two-byte length
        clip.send(frame);

        // The backend rejects the stale token, so the service posts ACTION_TOKEN_NOUSE and the row
        // stays. Its bytes equal the record as built, without the frame wrapper.
        assertTrue(TestServer.idleUntil(() -> events.actions.contains("ACTION_TOKEN_NOUSE")));
        assertArrayEquals(record, rows().get(0).getByteData());
    }

    @Test
    public void reboundP1GetsTheCalibrationTheServerHoldsForItsMac() {
        String token = login();
        // A second clip with protocol version 1. The finally block closes it even when an
        // assertion fails.
        StandInClip p1 = new StandInClip(1, "C4:7F:51:00:00:01");
        try {
            // a phone that bound this clip before sent its calibration; this phone has none (all 0)
            TestServer.<FwBindInfoPutBean>answer(o -> NetworkMethods.FwBindInfoPut(phone, token, new FwBindInfoDao(p1.mac, 300, 250, 200, 150, 100), o));
            SPUtil.put(RuntimeEnvironment.getApplication(), "FIRMWARE_VERSION", 7);  // as the device list saves a P1 of version 7
            // clearWritten drops what was written while connecting, so written().get(0) is the
            // first write after the bind.
            p1.connectService().clearWritten();
            p1.send(p1.frame(0x05, 0, 0, 0, 0, 0, 0));             // light config, no update due: bind
            // Waits until the value for 60 cm has been saved, then idles one more second before
            // the saved values and the writes are read.
            assertTrue(TestServer.idleUntil(() -> SPUtil.get(RuntimeEnvironment.getApplication(), "BACK_TO_CHECK_PROXY_60_NUM", 0).equals(100)));
            idle(1);
            List<Object> stored = new ArrayList<>();
            // Reads the keys for 20, 30, 40, 50 and 60 in that order, to match the five values the
            // server held.
            for (int cm = 20; cm <= 60; cm += 10) {
                stored.add(SPUtil.get(RuntimeEnvironment.getApplication(), "BACK_TO_CHECK_PROXY_" + cm + "_NUM", 0));
            }
            assertEquals(Arrays.asList(300, 250, 200, 150, 100), stored);
            // cmd 29 to the clip in two writes: protocol 1, cmd 29, the five values as 2 bytes each
            byte[] sent = concat(p1.written().get(0), p1.written().get(1));
            // Compares from byte 12 on. Each value takes two bytes, high byte first: 300 is 0x01
            // 0x2C.
            assertArrayEquals(new byte[]{1, 29, 0x01, 0x2C, 0x00, (byte) 0xFA, 0x00, (byte) 0xC8, 0x00, (byte) 0x96, 0x00, 0x64},
                    Arrays.copyOfRange(sent, 12, sent.length));
        } finally {
            p1.close();
        }
    }

    @Test
    public void failedReconnectIsRetriedAndAStoppedServiceLetsGo() {
        clip.refuses = true;
        clip.connectService();                                  // the clip drops the attempt
        // The refused attempt must post the failure action. After refuses is cleared, a new
        // advertisement and enough idle time let a retry get through.
        assertTrue(events.actions.contains(BluetoothLeService.ACTION_SCAN_AND_CONNECT_FAILD));
        clip.refuses = false;
        clip.advertise();
        idle(10);                                               // past the failed attempt's scan period
        assertTrue(clip.indicationsEnabled());

        clip.service().onDestroy();                             // as stopService does
        // A stopped service must leave no EventBus registration and no registered receiver behind.
        assertFalse(EventBus.getDefault().isRegistered(clip.service()));
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(clip.service().mBleServiceReceiver, w.getBroadcastReceiver());
        }
    }

    @Test
    public void reconfiguringWithNoClipConnectedReportsTheDisconnect() {
        clip.startService();
        // With the service running but no clip connected, a request to change the device must
        // still post the disconnect action.
        EventBus.getDefault().post(new BluetoothMsg(BluetoothLeService.ACTION_TO_CHANGE_BLE_DEVICE));
        assertTrue(events.actions.contains(BluetoothLeService.ACTION_DISCONNECT_BLE_SUCCES));
    }

    @Test
    public void recordKeptByAStaleTokenIsUploadedAfterLoggingInAgain() {
        server = TestServer.start();
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", "stale");
        clip.connectService();
        clip.send(clip.wrap(clip.record(1700000000L, 1, new int[]{25, 300, 0, 1})));
        // The first record is kept because its upload fails on the stale token.
        assertTrue(TestServer.idleUntil(() -> events.actions.contains("ACTION_TOKEN_NOUSE")));
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", TestServer.account(server, phone));
        clip.send(clip.wrap(clip.record(1700000600L, 2, new int[]{25, 300, 0, 1})));
        // After a valid token is saved, sending a second record leads to an empty table, so the
        // kept row was uploaded too.
        assertTrue(TestServer.idleUntil(() -> rows().isEmpty()));
    }

    /**
     * Joins two arrays. Used to rebuild a frame the service wrote in two parts, or to build one
     * indication that holds several frames.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
