/*
 * Starts StartActivity under different stored values and checks which screen it opens. With only
 * HAS_FIRSTSTART false it opens RegisterInfoActivity, adding HAVE_ADD_MSG opens LoginActivity, and
 * a saved username and password route to the device list, or to the waiting route once ADDRESS is
 * stored. Each test stores its values with the inherited set before calling start, because the
 * activity reads them while being set up. Two tests go further: one presses back during the delay
 * before the login screen, and one drives a newer server version through UpdateAppActivity and
 * DownloadManager.
 */
package com.pelrorix.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;

/** The start's routing by the stored state, and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends LoginTests {

    /**
     * Runs a fresh StartActivity through create, start and resume, so its routing decision has
     * been made when the assertion runs; each call builds a new instance, which lets one test
     * start it twice.
     */
    private void start() {
        Robolectric.buildActivity(StartActivity.class).setup();
    }

    @Test
    public void unfinishedProfileGoesToRegisterInfo() {
        set("HAS_FIRSTSTART", false);
        start();
        assertStarted(RegisterInfoActivity.class);
    }

    @Test
    public void noSavedLoginGoesToLogin() {
        set("HAS_FIRSTSTART", false);
        set("HAVE_ADD_MSG", true);
        start();
        assertStarted(LoginActivity.class);
    }

    @Test
    public void savedLoginGoesToTheClipOrTheDeviceList() {
        set("HAS_FIRSTSTART", false);
        set("HAVE_ADD_MSG", true);
        set("USERNAME", "13800000000");
        set("PASSWORD", "secret1");
        start();
        assertRouted("/main/switchDevice");
        set("ADDRESS", "C4:7F:51:00:00:01");
        start();
        assertRouted("/main/wait_connect");
    }

    @Test
    public void backWithinTheDelayOpensNothing() throws Exception {
        set("HAS_FIRSTSTART", false);
        set("HAVE_ADD_MSG", true);
        // With frames paused, only the explicit idleFor below moves the clock past the wait.
        ShadowChoreographer.setPaused(true);              // the start's animation frames do not run the clock through the wait
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // The pending login step is visible only as a message with what 2 on the private mHandler;
        // waiting for it makes the back press land inside the delay rather than before the message
        // is posted.
        Field handler = StartActivity.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Handler h = (Handler) handler.get(start.get());
        until(() -> h.hasMessages(2));                    // the three-second wait for the login screen
        start.get().onBackPressed();
        // The screen is destroyed before the clock moves, and idling 4 s then runs past the
        // three-second wait, so any started activity would show up in the assertion.
        start.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateShowsTheUpdateScreenAndDownloads() {
        // A server latestVersion of 2.0 makes the start open UpdateAppActivity instead of routing.
        server.latestVersion = "2.0";
        start();
        assertStarted(UpdateAppActivity.class);
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        // The cancel button is gone, so the update button is the only way on.
        assertEquals(View.GONE, update.findViewById(R.id.update_cancel).getVisibility());
        click(update, R.id.update_app);
        DownloadManager dm = (DownloadManager) app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The request id is read back from the stored download_apk_id preference, and that
        // request's URI must be the stored SERVER_APP_LINK.
        assertEquals(get("SERVER_APP_LINK", ""), shadowOf(shadowOf(dm).getRequest((long) get("prefs_consts.download_apk_id_prefs", -1L))).getUri().toString());
        click(update, R.id.update_app);          // the first download still running: a new one
        assertEquals(2, shadowOf(dm).getRequestCount());
        // Marking the latest request successful makes the next click install instead of download:
        // the count stays 2 and an ACTION_VIEW intent starts.
        shadowOf(shadowOf(dm).getRequest((long) get("prefs_consts.download_apk_id_prefs", -1L))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Cleared so the assertion reads only the install intent.
        shadowOf(app).clearNextStartedActivities();
        click(update, R.id.update_app);          // finished: its file is installed
        assertEquals(2, shadowOf(dm).getRequestCount());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        set("SERVER_APP_LINK", get("SERVER_APP_LINK", "") + "?v=2.1");
        click(update, R.id.update_app);          // a later version's link: downloaded, not the old file
        assertEquals(3, shadowOf(dm).getRequestCount());
    }
}
