/*
 * A Robolectric test that BaseActivity handles the token-expired event by asking once, with a
 * dialog the back key cannot close, and that confirming the dialog empties the stored TOKEN,
 * PASSWORD and ADDRESS.
 */
package com.pelrorix.module_utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.pelrorix.module_utils.R;
import com.pelrorix.module_utils.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenOverdueTest {
    /**
     * An empty subclass gives Robolectric a concrete activity that does only what BaseActivity
     * does.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void expiredTokenAsksOnceThenClearsTheLogin() {
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class);
        // The theme is set on the built activity before setup() runs its creation, so its views
        // and dialog use the app theme.
        c.get().setTheme(com.pelrorix.app.R.style.AppTheme);
        Screen screen = c.setup().get();
        SPUtil.put(screen, "TOKEN", "t1");
        SPUtil.put(screen, "PASSWORD", "p");
        SPUtil.put(screen, "ADDRESS", "AA:BB");

        // Two expired-token events in a row must give a single dialog, not one per event.
        screen.getTokenEvent(new BluetoothMsg("ACTION_TOKEN_NOUSE"));
        screen.getTokenEvent(new BluetoothMsg("ACTION_TOKEN_NOUSE"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.token_failure),
                ((TextView) dialog.findViewById(R.id.utils_dialog_message)).getText().toString());
        // Back must leave the dialog open; only its positive button closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.utils_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        for (String key : new String[]{"TOKEN", "PASSWORD", "ADDRESS"}) {
            // The default "x" would come back for a removed key, so getting the empty string shows
            // that each key is kept but set to empty.
            assertEquals("", SPUtil.get(screen, key, "x"));
        }
    }
}
