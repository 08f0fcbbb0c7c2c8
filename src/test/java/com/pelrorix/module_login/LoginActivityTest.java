/*
 * Robolectric tests of the login screen against the test server. A wrong password is refused with
 * the server's message. The right password stores the token, username, password hash and
 * first-login flag and routes to the bind guide. A logout intent finishes the other screens.
 */
package com.pelrorix.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelrorix.module_utils.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login with the server's refusal shown, then the token saved and the first login sent to the bind guide. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends LoginTests {

    @Test
    public void firstLoginSavesTheTokenAndGoesToTheBindGuide() {
        register("13900000003", "secret1");
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_username, "13900000003");
        type(a, R.id.login_password, "wrong11");
        assertTrue(a.findViewById(R.id.btn_login).isEnabled());
        click(a, R.id.btn_login);
        // The refusal text comes from the server's answer, so the looper runs until the text lands
        // in the cue.
        until(() -> text(a, R.id.tv_login_cue).equals("用户名或密码错误"));

        type(a, R.id.login_password, "secret1");
        click(a, R.id.btn_login);
        assertRouted("/guide/bindBle");
        assertFalse(((String) get("TOKEN", "")).isEmpty());
        assertEquals("13900000003", get("USERNAME", ""));
        assertEquals(MD5Util.MD5("secret1"), get("PASSWORD", "")); // no plain password kept
        // HAS_FIRSTLOGIN is now false, which marks this as the first login.
        assertEquals(false, get("HAS_FIRSTLOGIN", true));
    }

    @Test
    public void logoutClosesTheOtherScreensAndStays() {
        Activity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The extra key set to logout makes the new LoginActivity finish the RegisterActivity
        // opened before it.
        Intent logout = new Intent(app, LoginActivity.class).putExtra("key", "logout");
        Activity login = Robolectric.buildActivity(LoginActivity.class, logout).setup().get();
        assertTrue(other.isFinishing());
        assertFalse(login.isFinishing());
    }
}
