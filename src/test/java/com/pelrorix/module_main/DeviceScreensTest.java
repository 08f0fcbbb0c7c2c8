/*
 * Drives the device screens against a StandInClip that advertises through the shadowed Bluetooth
 * stack. The screens covered are scanning and binding in SwitchEquipmentActivity, reconnecting to
 * a saved address in WaitConnectDeviceActivity, the sync bar in UpdateDataActivity, and the screen
 * shown while Bluetooth is off. Activities are opened through launch so tearDown can destroy them,
 * and the clip is closed after each test. The binding helpers mix main-looper idling with real
 * sleeps because the list only takes updates after wall-clock time has passed. The firmware tests
 * start TestServer and follow the upgrade to its error path, changing the JVM's working directory
 * through userDir for the DFU run.
 */
package com.pelrorix.module_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrorix.module_ble.DfuService;
import com.pelrorix.module_ble.StandInClip;
import com.pelrorix.module_network.TestServer;
import com.pelrorix.module_utils.CustomizeView.CustomDialog;
import com.pelrorix.module_utils.base.BluetoothMsg;
import com.pelrorix.module_utils.utils.SPUtil;
import com.pelrorix.stub.server.Server;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Device list and binding, waiting for the saved clip, the sync screen and the Bluetooth-off screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * The clip of the running test; it stays null in tests that never create one, which tearDown
     * checks before closing it.
     */
    private StandInClip clip;
    /**
     * Every controller opened by launch, so tearDown can destroy them in launch order and no
     * receiver or handler outlives its test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        if (clip != null) clip.close();
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Advances the paused main looper's clock and runs what falls due; no wall time passes, unlike
     * sleep.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Pops the next started-activity intent from the application shadow; it returns null once the
     * queue is empty, which the draining loops rely on.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The route was taken: its activity started, or, when its module is not in the build, the router was asked for it. */
    static void assertRouted(String path) {
        // When an activity started, its class's Route path must equal path; for example,
        // "/guide/mainGuide" passes if the started class carries that Route. When nothing started,
        // some captured log message must contain "path = [" + path + "]".
        Intent started = next();
        if (started != null) {
            Class<?> target;
            try {
                target = Class.forName(started.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                // A started class that cannot be loaded fails the assertion rather than the test
                // setup.
                throw new AssertionError(e);
            }
            assertEquals(path, target.getAnnotation(Route.class).path());
        } else {
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("path = [" + path + "]")));
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Scans, lists the advertised clip and binds the tapped row; returns the screen. */
    private SwitchEquipmentActivity bind(int type, int flag) {
        // After the tap, 3 s of looper time lets the connection complete. Then ADDRESS must hold
        // the clip's mac and TYPE the type passed in; bind(2, …) expects TYPE 2.
        SwitchEquipmentActivity activity = launchAndTap(type, flag);
        idle(3000);
        assertTrue(clip.connected());
        assertEquals(clip.mac, SPUtil.get(activity, "ADDRESS", ""));
        assertEquals(type, SPUtil.get(activity, "TYPE", 0));
        return activity;
    }

    /** Scans, lists the advertised clip and taps its row. */
    private SwitchEquipmentActivity launchAndTap(int type, int flag) {
        // The clip's service starts before the activity, so it is already up when the scan begins;
        // the fixed mac is compared later with the stored ADDRESS.
        clip = new StandInClip(type, "C0:11:22:33:44:55");
        clip.flag = flag;
        clip.startService();
        SwitchEquipmentActivity activity = launch(SwitchEquipmentActivity.class, null);
        idle(1000); // the scan request goes out 500 ms after onResume
        sleep(1200); // the list takes updates from 1.1 s (wall clock) after create
        // The clip advertises only after both waits, so its one advertisement reaches a list ready
        // to show it; exactly one row is expected.
        clip.advertise();
        idle(100);
        RecyclerView list = activity.findViewById(R.id.activity_main_device_lv);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView row = list.getChildAt(0).findViewById(R.id.device_item_title);
        // Type 2 gives the P2 title; any other type gives the P1 title.
        assertEquals(type == 2 ? "眼镜夹扣 P2 " : "眼镜夹扣 P1 ", row.getText().toString());
        while (next() != null) ; // the enable-Bluetooth and permission requests
        // The queue was drained first, so the next call to next sees only what this tap starts.
        list.getChildAt(0).findViewById(R.id.blue_device_item).performClick();
        return activity;
    }

    @Test
    public void deviceList_bindP2_opensItsHomeScreen() {
        // With HAS_FIRSTMAIN stored false, binding a type-2 clip opens MainActivity and finishes
        // the list; the type-1 test below leaves it unset and is routed to the main guide instead.
        SPUtil.put(RuntimeEnvironment.getApplication(), "HAS_FIRSTMAIN", false);
        SwitchEquipmentActivity activity = bind(2, 0x2E);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceList_bindP1_firstTime_opensMainGuide() {
        bind(1, 0x7E);
        assertRouted("/guide/mainGuide");
    }

    @Test
    public void waitConnect_savedClipReconnects_goesToSync() {
        clip = new StandInClip(2, "C0:11:22:33:44:55");
        // ADDRESS is stored before launch so the screen waits for this clip. The enable-Bluetooth
        // request is answered RESULT_OK before the clip advertises, and 3 s of looper time lets it
        // reconnect.
        SPUtil.put(RuntimeEnvironment.getApplication(), "ADDRESS", clip.mac);
        clip.startService();
        WaitConnectDeviceActivity activity = launch(WaitConnectDeviceActivity.class, null);
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        clip.advertise();
        idle(3000);
        assertEquals(UpdateDataActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateData_fillsTheBar_thenOpensHomeOfType() {
        // DATA_PAGE and TYPE are stored before launch, because the bar's maximum of 9 is already
        // set after create. With TYPE 1, the finished sync opens MainP1Activity once the bar
        // reaches 9.
        SPUtil.put(RuntimeEnvironment.getApplication(), "DATA_PAGE", 1);
        SPUtil.put(RuntimeEnvironment.getApplication(), "TYPE", 1);
        UpdateDataActivity activity = launch(UpdateDataActivity.class, null);
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(9, bar.getMax());
        // idleUntil keeps the looper running until the activity finishes itself, or fails after
        // its ten seconds.
        assertTrue(TestServer.idleUntil(() -> activity.isFinishing()));
        assertEquals(9, bar.getProgress());
        assertEquals(activity.getString(R.string.update_success), ((TextView) activity.findViewById(R.id.tv_showText)).getText().toString());
        assertEquals(MainP1Activity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void bluetoothOff_showsNoBle_andOnReturnsToDeviceList() {
        clip = new StandInClip(2, "C0:11:22:33:44:55");
        clip.startService();
        SwitchEquipmentActivity list = launch(SwitchEquipmentActivity.class, null);
        while (next() != null) ;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is turned off and ACTION_STATE_CHANGED is broadcast without extras;
        // the list answers by opening NoBleActivity and finishing.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle(100);
        Intent noBle = next();
        assertEquals(NoBleActivity.class.getName(), noBle.getComponent().getClassName());
        assertTrue(list.isFinishing());

        // NoBleActivity is opened with the very intent the list started; Bluetooth coming back
        // then sends it to the device list and finishes it.
        NoBleActivity off = launch(NoBleActivity.class, noBle);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle(100);
        Intent back = next();
        assertNotNull(back);
        assertEquals(SwitchEquipmentActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(off.isFinishing());
    }

    @Test
    public void noBle_listensOnlyWhileResumed() {
        clip = new StandInClip(2, "C0:11:22:33:44:55");
        clip.startService();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        ActivityController<NoBleActivity> off = Robolectric.buildActivity(NoBleActivity.class).setup();
        screens.add(off);
        // Paused again after one resume cycle, so a listener kept only while resumed must be gone
        // when the broadcast arrives.
        off.pause().resume().pause();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle(100);
        assertNull(next()); // not from the background
        // Resuming with the adapter already on opens the list without a new broadcast, so the
        // state is checked on resume; the second null proves it opens only once.
        off.resume();
        assertEquals(SwitchEquipmentActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next()); // once
        assertTrue(off.get().isFinishing());
    }

    @Test
    public void deviceList_tapWithoutNetwork_closesTheProgress() {
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the tap then shows the no-network toast and
        // closes the progress dialog.
        shadowOf(net).setActiveNetworkInfo(null);
        launchAndTap(2, 0x24); // version 2, tag not 10: firmware data is fetched first
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network_top), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceList_clipDropsDuringInit_showsTheUpgradeError() {
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        Server server = TestServer.start();
        try {
            launchAndTap(2, 0x24); // firmware data, then a reconnect and the init writes
            // Waits for a log containing reConnect before advertising again, so the advertisement
            // meets the reconnect scan.
            assertTrue(TestServer.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("reConnect"))));
            clip.advertise();
            idle(3000);
            clip.send(clip.frame(0x05, 0, 0, 0, 0, 0, 0)); // its light config: the init sequence starts
            // Exactly one ACTION_DFU_INIT entry: the init sequence started once.
            assertEquals(1, ShadowLog.getLogsForTag("ACTION_DFU_INIT").size());
            // Reset so the assertion below sees only the toast caused by the disconnect.
            ShadowToast.reset();
            clip.disconnect(); // so the first init write fails
            idle(2000);
            assertEquals("升级失败，请重新点击升级。", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
        }
    }

    /** The upgrade prompt, then the DFU library against the clip (no DFU service): the upgrade error shows. */
    @Test
    public void firmwareUpgrade_clipWithoutDfuService_showsTheUpgradeError() throws Exception {
        Server server = TestServer.start();
        String dir = userDir("/"); // the library names zip entries relative to the process's directory, "/" on a phone
        try {
            SwitchEquipmentActivity activity = launchAndTap(2, 0x1E); // version 1: the upgrade prompt
            // The upgrade prompt is a CustomDialog; its positive button opens the EditDialog
            // fragment checked next.
            assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
            ShadowDialog.getLatestDialog().findViewById(R.id.utils_dialog_positive).performClick();
            idle(100);
            assertNotNull(activity.getFragmentManager().findFragmentByTag("EditDialog"));
            // the clip stands in for the DFU target (it has no DFU service)
            SPUtil.put(activity, "HAVE_NEED_PUSH_PROX", clip.mac);
            EventBus.getDefault().post(new BluetoothMsg("ACTION_DFU_UPDATA"));
            idle(100);
            Intent dfu;
            // Drains started services until the DfuService intent turns up; if the queue ends
            // first, dfu is null and the assertion fails.
            do dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (dfu != null && !dfu.getComponent().getClassName().equals(DfuService.class.getName()));
            assertNotNull(dfu);
            ShadowToast.reset();
            // Robolectric only records started services, so the service is built from the captured
            // intent and started here by hand.
            ServiceController<DfuService> service = Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
            assertTrue(TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null));
            assertEquals("升级失败，请重新点击升级。", ShadowToast.getTextOfLatestToast());
            // The error also removes the EditDialog fragment.
            assertNull(activity.getFragmentManager().findFragmentByTag("EditDialog"));
            assertTrue(ShadowLog.getLogsForTag("dfu").stream().anyMatch(l -> l.msg.equals("onError")));
            // the library connected to the clip and found no DFU service there
            assertTrue(ShadowLog.getLogsForTag("DfuBaseService").stream().anyMatch(l -> l.msg.equals("DFU Service not found.")));
            // the library's worker ends its job before the service goes
            AtomicBoolean drained = new AtomicBoolean();
            // A runnable posted to the service's own looper runs only after the work queued before
            // it, so destroy waits for the library's job to end.
            new Handler(ReflectionHelpers.<Looper>getField(service.get(), "mServiceLooper")).post(() -> drained.set(true));
            assertTrue(TestServer.idleUntil(drained::get));
            service.destroy();
        } finally {
            // Restores the directory returned earlier, even when an assertion failed.
            userDir(dir);
            server.stop();
        }
    }

    /** Sets the directory the JVM resolves relative files against; returns the old one. */
    private static String userDir(String dir) throws Exception {
        // Reads File's private static fs object and its userDir string through sun.misc.Unsafe,
        // writes dir in its place and returns the old value, which the caller must put back. On a
        // JDK without these fields, the reflective lookups throw and the exception propagates.
        Class<?> u = Class.forName("sun.misc.Unsafe");
        Field f = u.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        Field fsField = File.class.getDeclaredField("fs");
        // The static base and offset locate File.fs without going through its private, final
        // declaration.
        Object base = u.getMethod("staticFieldBase", Field.class).invoke(unsafe, fsField);
        long fsAt = (Long) u.getMethod("staticFieldOffset", Field.class).invoke(unsafe, fsField);
        Object fs = u.getMethod("getObject", Object.class, long.class).invoke(unsafe, base, fsAt);
        // userDir's offset inside the file-system object, used for both the read and the write.
        long at = (Long) u.getMethod("objectFieldOffset", Field.class).invoke(unsafe, fs.getClass().getDeclaredField("userDir"));
        String old = (String) u.getMethod("getObject", Object.class, long.class).invoke(unsafe, fs, at);
        u.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, fs, at, dir);
        return old;
    }
}
