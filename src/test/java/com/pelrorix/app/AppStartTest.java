/*
 * A Robolectric test that starts the TestServer backend and runs Start.follow for at most two
 * screens from the launcher activity, then compares the screens' class names in order. Teardown
 * stops the server and undoes the static state the start left behind, so later tests in the same
 * JVM begin clean.
 */
package com.pelrorix.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Service;

import com.pelrorix.module_ble.BluetoothLeService;
import com.pelrorix.module_network.TestServer;
import com.pelrorix.stub.server.Server;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app launched from its launcher as the start does: a fresh install goes from the splash to the intro. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Server backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestServer.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
        for (Service service : Start.services) EventBus.getDefault().unregister(service); // EventBus outlives the test
        // Emptying the shared list keeps a later follow from unregistering services of this run
        // again.
        Start.services.clear();
        // Static fields survive from one Robolectric test to the next, so the manager is reset
        // here.
        BluetoothLeService.bleManager = null;
    }

    @Test
    public void freshAppRoutesFromSplashToIntro() throws Exception {
        List<String> route = new ArrayList<>();
        // With show false, follow prints and draws nothing. Only the simple class names are
        // compared.
        for (Activity screen : Start.follow(2, false)) route.add(screen.getClass().getSimpleName());
        assertEquals("[StartActivity, AppGuideActivity]", route.toString());
    }
}
