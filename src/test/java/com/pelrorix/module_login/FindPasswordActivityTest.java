/*
 * Robolectric test of the password reset against the test server. It registers an account, keeps a
 * LoginActivity paused and drives the reset screen through a mismatched and then a matching
 * confirmation. It then checks the stored hash, which passwords the server now accepts, and what
 * the resumed login screen shows.
 */
package com.pelrorix.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelrorix.module_utils.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Code by text, new password twice, reset; the new password logs in, the old one no more; the login screen shows no stored password. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest extends LoginTests {

    @Test
    public void resetPasswordLogsIn() {
        register("13900000004", "secret1");
        set("PASSWORD", "secret1");
        // The login screen is paused before the reset and resumed at the end, so its password
        // field is read after the reset.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().pause();
        Activity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(a, R.id.tv_findPassword_username, "13900000004");
        click(a, R.id.find_get_code);
        // Type 1 is the reset code, while registration uses type 0.
        type(a, R.id.find_code, code("13900000004", 1));
        type(a, R.id.findPassword_password, "newpass1");
        type(a, R.id.findPassword_again, "newpass2");
        click(a, R.id.btn_findPassword_next);
        assertEquals(a.getString(R.string.verification_password), text(a, R.id.tv_findPassword_again_cue));

        type(a, R.id.findPassword_again, "newpass1");
        click(a, R.id.btn_findPassword_next);
        // The reset answer arrives on another thread; the activity finishing shows it was handled.
        until(a::isFinishing);
        assertEquals(a.getString(R.string.reset_password), ShadowToast.getTextOfLatestToast());
        assertEquals(MD5Util.MD5("newpass1"), get("PASSWORD", "")); // no plain password kept
        assertNull(token("13900000004", "secret1"));
        assertNotNull(token("13900000004", "newpass1"));
        assertEquals("", text(login.resume().get(), R.id.login_password));
    }
}
