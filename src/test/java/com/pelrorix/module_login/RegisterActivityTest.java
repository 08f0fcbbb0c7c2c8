/*
 * Robolectric test that walks registration from the terms screen to the profile screen. It
 * triggers each refusal in turn before the valid submit, then checks what is stored once the
 * server accepts.
 */
package com.pelrorix.module_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.pelrorix.module_utils.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Terms agreed, then phone + code + password twice, refused on an empty field and a wrong code; each field checked as focus leaves it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends LoginTests {

    @Test
    public void registersAfterTheRefusals() {
        Activity terms = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        click(terms, R.id.agree);
        assertStarted(RegisterActivity.class);

        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Next stays disabled until the terms checkbox is ticked.
        assertFalse(a.findViewById(R.id.btn_register_next).isEnabled());
        ((CheckBox) a.findViewById(R.id.checkbox_register_confirm)).setChecked(true);
        assertTrue(a.findViewById(R.id.btn_register_next).isEnabled());

        type(a, R.id.tv_register_username, "13900000001");
        click(a, R.id.register_get_code);
        // The test waits until the test server has logged a type 0 code for this phone.
        String code = code("13900000001", 0);
        assertFalse(a.findViewById(R.id.register_get_code).isEnabled()); // counting down

        type(a, R.id.register_password, "ab");
        a.findViewById(R.id.register_password).requestFocus();
        a.findViewById(R.id.register_password_again).requestFocus();      // focus leaves each field: its check shows
        // A two-character password gets the password-rule cue once focus moves to the confirmation
        // field.
        assertEquals(a.getString(R.string.register_password_correct), text(a, R.id.tv_register_cue));
        type(a, R.id.register_password, "secret1");
        a.findViewById(R.id.register_password).requestFocus();
        // Moving focus back to the password leaves the empty confirmation field, whose check
        // reports it as empty.
        assertEquals(a.getString(R.string.register_surepassword_empty), text(a, R.id.tv_register_cue));

        type(a, R.id.register_password_again, "secret1");
        click(a, R.id.btn_register_next);
        // Both passwords now agree, so the empty code is the refusal shown.
        assertEquals(a.getString(R.string.register_code_empty), text(a, R.id.tv_register_cue));

        // Any six digits that differ from the real code, so the server must refuse them.
        type(a, R.id.register_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.btn_register_next);
        until(() -> text(a, R.id.tv_register_cue).equals("验证码错误"));

        type(a, R.id.register_code, code);
        click(a, R.id.btn_register_next);
        assertStarted(RegisterInfoActivity.class);
        assertEquals("13900000001", get("USERNAME", ""));
        assertEquals(MD5Util.MD5("secret1"), get("PASSWORD", "")); // no plain password kept
        // HAVE_ADD_MSG is false because the profile is still to be filled in on
        // RegisterInfoActivity.
        assertEquals(false, get("HAVE_ADD_MSG", true));
    }
}
