package com.pelrorix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrorix.module_network.TestServer;
import com.pelrorix.stub.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as a phone would run it, with Robolectric as the host: the backend stand-in on 127.0.0.1 with the
 * app's server setting pointed at it, MainApplication (router and BluetoothLeService), then the manifest's launcher activity and each activity the app starts in turn. Each screen
 * is printed (activity and the texts shown) and drawn to target/screens/NN-Activity.png.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The services the start runs (a test that follows the start releases them). */
    static final List<Service> services = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Server backend = TestServer.start();
        try {
            follow(12, true);
        } finally {
            backend.stop();
        }
    }

    /** Launches the launcher activity and follows the activities the app starts by itself; returns the screens. */
    public static List<Activity> follow(int maxScreens, boolean show) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        runStartedServices(app, show);
        while (intent != null && screens.size() < maxScreens) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            screens.add(activity);
            settle(Duration.ofMillis(500));
            if (show) show(activity, screens.size());
            intent = next(app);
        }
        return screens;
    }

    /** Runs the services the app started (MainApplication starts BluetoothLeService), as the phone would. */
    static void runStartedServices(Application app, boolean show) throws ClassNotFoundException {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(cls, started).create().startCommand(0, 1).get());
            if (show) System.out.println("== service: " + cls.getName());
        }
    }

    /** Lets the main looper's time run (StartActivity waits 3 s) and the background calls answer. */
    static Intent next(Application app) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
            settle(Duration.ofMillis(500));
        }
        return null;
    }

    static void settle(Duration time) throws InterruptedException {
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + number + ": " + activity.getClass().getName());
        for (String text : texts) System.out.println("   " + text);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", number, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   (" + png + ")");
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
