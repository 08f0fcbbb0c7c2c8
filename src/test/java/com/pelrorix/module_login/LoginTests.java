package com.pelrorix.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrorix.module_network.Bean.GetCodeBean;
import com.pelrorix.module_network.Bean.LoginBean;
import com.pelrorix.module_network.Bean.UserPostBean;
import com.pelrorix.module_network.TestServer;
import com.pelrorix.module_network.NetworkMethods;
import com.pelrorix.module_network.Dao.UserPostDao;
import com.pelrorix.module_utils.utils.MD5Util;
import com.pelrorix.module_utils.utils.SPUtil;
import com.pelrorix.stub.server.Server;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the account-screen tests share: the backend stand-in, waiting for its answers, and where the app went. */
abstract class LoginTests {
    static Server server;
    Application app;

    @Before
    public void backend() throws Exception {
        if (server == null) server = TestServer.start();
        System.setProperty("pelrorix.server", server.url()); // another test class may have pointed it elsewhere
        server.latestVersion = "1.0";
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on another thread). */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 250; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void set(String key, Object value) {
        SPUtil.put(RuntimeEnvironment.getApplication(), key, value);
    }

    static Object get(String key, Object def) {
        return SPUtil.get(RuntimeEnvironment.getApplication(), key, def);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The verification code the stand-in logged for this phone and type. */
    static String code(String phone, int type) {
        String mark = "验证码 " + phone + " type " + type + ": ";
        until(() -> server.logLines().stream().anyMatch(l -> l.contains(mark)));
        return TestServer.code(server, phone, type);
    }

    /** An account made through the app's own calls, as RegisterActivity makes it. */
    static void register(String phone, String password) {
        TestServer.<GetCodeBean>answer(o -> NetworkMethods.CodeGet(phone, 0, o));
        String code = TestServer.code(server, phone, 0);
        TestServer.<UserPostBean>answer(o -> NetworkMethods.UserPost(new UserPostDao(code, phone, MD5Util.MD5(password)), o));
    }

    static String token(String phone, String password) {
        LoginBean in = TestServer.<LoginBean>answer(o -> NetworkMethods.doLogin(phone, MD5Util.MD5(password), "", "", "android", o));
        return in.getRet() == 0 ? in.getData().getToken() : null;
    }

    /** The next activity started (waits for it). */
    void assertStarted(Class<?> cls) {
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(cls.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A navigation by ARouter: the activity of the path, or (its module not in the build) the path in the log. */
    void assertRouted(String path) {
        Class<?> target = ARouter.getInstance().routeOf(path);
        if (target != null) {
            assertStarted(target);
        } else {
            until(() -> ShadowLog.getLogsForTag("ARouter").stream().anyMatch(l -> l.msg.contains("path = [" + path + "]")));
        }
    }

    /** The first view with this text inside a root (dialogs' items). */
    static View withText(View root, String s) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(s)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), s);
                if (found != null) return found;
            }
        }
        return null;
    }
}
