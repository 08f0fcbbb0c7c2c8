/*
 * Boundary tests of CheckUtil's sign-up checks, run under Robolectric: blank input, the password's
 * length limits, matching of the confirmation, and the two accepted sex values.
 */
package com.pelrorix.module_utils.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-up checks: -1 empty, 1 wrong, 0 passed. */
@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {

    @Test
    public void usernameAndCodeMustBeGiven() {
        // Input of whitespace only counts as empty, not as a name.
        assertEquals(-1, CheckUtil.checkUsername("  "));
        assertEquals(0, CheckUtil.checkUsername("13900000000"));
        assertEquals(-1, CheckUtil.checkCode(""));
        assertEquals(0, CheckUtil.checkCode("123456"));
    }

    @Test
    public void passwordIsSixToTwelveCharacters() {
        assertEquals(-1, CheckUtil.checkPassword(" "));
        // Six is the fewest characters and twelve the most: lengths 5 and 13 give 1, lengths 6 and
        // 12 give 0.
        assertEquals(1, CheckUtil.checkPassword("12345"));
        assertEquals(0, CheckUtil.checkPassword("123456"));
        assertEquals(0, CheckUtil.checkPassword("123456789012"));
        assertEquals(1, CheckUtil.checkPassword("1234567890123"));
    }

    @Test
    public void confirmationMustBeGivenAndEqual() {
        assertEquals(-1, CheckUtil.checkPasswordAgain("secret1", ""));
        assertEquals(1, CheckUtil.checkPasswordAgain("secret1", "secret2"));
        // A trailing space on the first password still matches, so the comparison ignores that
        // space.
        assertEquals(0, CheckUtil.checkPasswordAgain("secret1 ", "secret1"));
    }

    @Test
    public void sexIsManOrWoman() {
        assertEquals(-1, CheckUtil.checkSex(""));
        assertEquals(0, CheckUtil.checkSex("男"));
        assertEquals(0, CheckUtil.checkSex("女"));
        // Any value other than the two accepted ones is wrong rather than empty.
        assertEquals(1, CheckUtil.checkSex("其他"));
    }
}
