/*
 * Tests the home screens against TestServer. setUp registers an account and uploads three clip
 * records through NetworkMethods.DataPost: two on a fixed day and one on the day before. It then
 * stores the username, token and a selected time at noon of that day, so every screen reads
 * numbers the server computed from these records. Tests wait with idleUntil for the values to
 * appear and compare them with the generated rows, such as mean range 25 on the day and 40 on the
 * day before. Screens are kept in screens and destroyed in tearDown before the server stops.
 */
package com.pelrorix.module_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrorix.module_ble.StandInClip;
import com.pelrorix.module_network.Bean.Data;
import com.pelrorix.module_network.Bean.EnvPostBean;
import com.pelrorix.module_network.Dao.EnvPostDao;
import com.pelrorix.module_network.NetworkMethods;
import com.pelrorix.module_network.TestServer;
import com.pelrorix.module_utils.CustomizeView.CustomDialog;
import com.pelrorix.module_utils.utils.SPUtil;
import com.pelrorix.stub.server.Server;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Home screens from the day's numbers the backend stand-in computed from uploaded clip records; lists; reminders. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private static final String PHONE = "13800000007";
    /**
     * Midnight of a fixed day in the system zone, in epoch seconds; record times are offsets from
     * it, so day + 9 * 3600 is 09:00 and day - 14 * 3600 is 10:00 of the day before.
     */
    private final long day = LocalDate.of(2024, 3, 5).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Server server;

    @Before
    public void setUp() {
        server = TestServer.start();
        String token = TestServer.account(server, PHONE);
        StandInClip clip = new StandInClip(1, "C0:11:22:33:44:55");
        // Each row holds four ints for clip.record. In the reading rows the last value always has
        // bit 1, adds 2 for k 0–9 and 20–29, and adds 4 only at k 5: k 5 gives 7, k 15 gives 1 and
        // k 25 gives 3.
        int[][] reading = new int[60][], outside = new int[30][], before = new int[10][];
        for (int k = 0; k < 60; k++) // 09:00-10:00 too close, dark, bent: two near-work runs, one with a vibration
            reading[k] = new int[]{25, 150, 20, 1 | (k < 10 || k >= 20 && k < 30 ? 2 : 0) | (k == 5 ? 4 : 0)};
        for (int k = 0; k < 30; k++) outside[k] = new int[]{0, 5000, 0, k < 3 ? 5 : 1}; // 14:00-14:30 outdoors, one over-look
        for (int k = 0; k < 10; k++) before[k] = new int[]{40, 400, 0, 1}; // the day before, 10:00-10:10
        for (byte[] r : new byte[][]{clip.record(day + 9 * 3600, 1, reading), clip.record(day + 14 * 3600, 2, outside),
                clip.record(day - 14 * 3600, 1, before)}) {
            // All three records go up in one EnvPostDao each, stamped 15:00. answer must return
            // ret 0, so a rejected upload stops setUp.
            EnvPostDao post = new EnvPostDao(day + 15 * 3600, Base64.encodeToString(r, Base64.DEFAULT), "7", "2");
            assertEquals(0, TestServer.<EnvPostBean>answer(o -> NetworkMethods.DataPost(PHONE, token, post, o)).getRet());
        }
        SPUtil.put(RuntimeEnvironment.getApplication(), "USERNAME", PHONE);
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", token);
        // SELECTED_TIME is in milliseconds: (day + 12 * 3600) * 1000 selects noon of the day.
        SPUtil.put(RuntimeEnvironment.getApplication(), "SELECTED_TIME", (day + 12 * 3600) * 1000);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // Reads a UseEyeInfoView's text_bottom, otherwise the view as a TextView; any other view
        // type throws ClassCastException.
        return (view instanceof UseEyeInfoView ? ((UseEyeInfoView) view).text_bottom : (TextView) view).getText().toString();
    }

    private static void waitFor(Activity a, int id, String value) {
        // On timeout, the failure message carries the text found, which makes a wrong value
        // readable.
        assertTrue(value + " in " + text(a.getWindow().getDecorView(), id), TestServer.idleUntil(() -> text(a.getWindow().getDecorView(), id).contains(value)));
    }

    @Test
    public void homeP2_showsTheDay_andPreviousDayChangesIt() {
        MainActivity home = launch(MainActivity.class, null);
        waitFor(home, R.id.main_tv_use_eye_status, home.getString(R.string.bad));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_select_nextday).getVisibility());
        TestServer.idleUntil(() -> home.findViewById(R.id.main_eye_use_item_3).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_eye_use_item_1).getVisibility());

        // On the day before, the ten rows of 400 lux give "400 lux" and "10 min" under excellent.
        home.findViewById(R.id.img_select_yesterday).performClick();
        waitFor(home, R.id.main_tv_use_eye_status, home.getString(R.string.good));
        assertEquals("400 lux", text(home.findViewById(R.id.excellent_lux), R.id.item_eye_use_data));
        assertEquals("10 min", text(home.findViewById(R.id.excellent_time), R.id.item_eye_use_data));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_select_yesterday).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_eye_use_item_1).getVisibility());
    }

    @Test
    public void homeP1_showsTheDay_previousDayChangesIt_andReopens() {
        MainP1Activity home = launch(MainP1Activity.class, null);
        // 25 and 150 are the first two values of every reading row.
        waitFor(home, R.id.use_eye_info_mean_range, "25");
        assertTrue(text(home.getWindow().getDecorView(), R.id.use_eye_info_mean_light).contains("150"));
        home.findViewById(R.id.use_distance_content).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        // The distance item opens the list with DISTANCELIST and the day's Data, whose distance is
        // 25.
        assertEquals(UserChartFragment.Companion.getDISTANCELIST(), list.getIntExtra("data_kind", 0));
        assertEquals(25, ((Data) list.getSerializableExtra("useEyeDataList")).getDis());

        home.findViewById(R.id.img_select_yesterday).performClick();
        waitFor(home, R.id.use_eye_info_mean_range, "40");
        assertEquals("16", text(home.getWindow().getDecorView(), R.id.tv_fatigue_number));

        // The looper runs 3 s before the destroy. Afterwards EventBus must no longer hold the
        // chart fragment, and a new screen still shows 40, so the previous day stays selected
        // across reopening.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the intro numbers stop
        android.app.Fragment charts = home.getFragmentManager().findFragmentById(R.id.second);
        screens.remove(0).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(charts));
        MainP1Activity again = launch(MainP1Activity.class, null);
        waitFor(again, R.id.use_eye_info_mean_range, "40");
    }

    @Test
    public void homeP1_leftWithinTheIntroNumbers_doesNotCrash() {
        // Destroyed before the intro numbers end; the test passes if nothing posted during the
        // next 3 s throws on the gone screen.
        launch(MainP1Activity.class, null);
        screens.remove(0).pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    @Test
    public void homeP1_fragmentViewsRebuilt_showTheNextDay() {
        MainP1Activity home = launch(MainP1Activity.class, null);
        waitFor(home, R.id.use_eye_info_mean_range, "25");
        android.app.FragmentManager fm = home.getFragmentManager();
        android.app.Fragment main = fm.findFragmentById(R.id.first), charts = fm.findFragmentById(R.id.second);
        // Detaching both fragments drops their views; a FLASH_DATA event posted then must log no
        // EventBus error, and after reattaching, moving back a day still updates the views.
        fm.beginTransaction().detach(main).detach(charts).commit();
        fm.executePendingTransactions();
        EventBus.getDefault().post(new MainMsgEvent(new Data(), MainMsgEvent.Companion.getFLASH_DATA()));
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.type == android.util.Log.ERROR)); // no view touched
        fm.beginTransaction().attach(main).attach(charts).commit();
        fm.executePendingTransactions();
        home.findViewById(R.id.img_select_yesterday).performClick();
        waitFor(home, R.id.use_eye_info_mean_range, "40");
    }

    @Test
    public void homeP1_expiredToken_showsTheLoginDialog() {
        // A stored token the server never issued makes the screen show the login CustomDialog.
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", "stale");
        launch(MainP1Activity.class, null);
        assertTrue(TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reminderCounts_fromHomeP1_smartOrAll() {
        MainP1Activity home = launch(MainP1Activity.class, null);
        waitFor(home, R.id.use_eye_info_mean_range, "25");
        home.findViewById(R.id.main_shake_setting).performClick();
        ShakeActivity shake = launch(ShakeActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("今天云夹对您做了3次提醒", text(shake.getWindow().getDecorView(), R.id.shake_tip_text));
        ((CompoundButton) shake.findViewById(R.id.toggle_count)).setChecked(true);
        assertEquals("今天云夹对您做了2次提醒", text(shake.getWindow().getDecorView(), R.id.shake_tip_text));
        assertEquals(true, SPUtil.get(shake, "INTELLIGENT_SHAKE_STATE", false));
    }

    @Test
    public void dataList_unhealthyAndAllRows() {
        MainP1Activity home = launch(MainP1Activity.class, null);
        waitFor(home, R.id.use_eye_info_mean_range, "25");
        home.findViewById(R.id.use_distance_content).performClick();
        DataListActivity lists = launch(DataListActivity.class, shadowOf(home).getNextStartedActivity());
        // Waits for both pages. Page 0 must have one row reading "25cm", and page 1 must have 24
        // rows with row 11 showing the unused text.
        TestServer.idleUntil(() -> lists.getSupportFragmentManager().getFragments().size() == 2);
        List<Fragment> pages = lists.getSupportFragmentManager().getFragments();
        assertEquals("25cm", row(pages.get(0), 0));
        assertEquals(1, rows(pages.get(0)).getAdapter().getItemCount());
        assertEquals(24, rows(pages.get(1)).getAdapter().getItemCount());
        assertEquals(lists.getString(R.string.txt_unUse), row(pages.get(1), 11));
        // top_all_data moves the pager to page 1.
        lists.findViewById(R.id.top_all_data).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) lists.findViewById(R.id.viewPage_data_list)).getCurrentItem());
    }

    private static RecyclerView rows(Fragment page) {
        return page.getView().findViewById(R.id.all_data_list);
    }

    @SuppressWarnings("unchecked")
    private static String row(Fragment page, int position) {
        RecyclerView list = rows(page);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView, R.id.list_data);
    }
}
