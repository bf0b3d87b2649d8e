/*
 * Tests when the rate dialog appears and where each rating leads. `rateDialog` returns the latest
 * dialog only when it is showing and contains the rating bar. `rate` clicks a star and the
 * positive button, then returns the activity that was started. Four home launches are simulated,
 * with cooler results on the third and fourth; the dialog is expected only on the fourth. The
 * Summary tab's rate row is then used to reach the mail path.
 */
package com.elrerel.clean.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.ui.act.CActivity;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.clean.ui.act.SActivityTest;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RateUsManagerTest extends AppTestCase {

    /** The rate dialog on screen, if the latest dialog is one. */
    private static Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for no dialog, a dismissed one, or any other dialog, so callers can test
        // for the rate dialog with a null check.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ratingBar) != null ? dialog : null;
    }

    private static Intent rate(Dialog dialog, int stars) {
        ((ViewGroup) dialog.findViewById(R.id.ratingBar)).getChildAt(stars - 1).performClick();
        dialog.findViewById(R.id.postive_button).performClick();
        assertFalse(dialog.isShowing());
        // Read from the application's shadow, because the dialog's host activity is not passed in.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void afterFourLaunchesACoolerResultAsksForARatingFiveStarsOpenTheStoreFewerTheMail() {
        Application app = RuntimeEnvironment.getApplication();
        for (int launch = 1; launch <= 4; launch++) {
            // Each launch counts in onCreate, so create followed by destroy is enough and needs no
            // full setup.
            Robolectric.buildActivity(HMActivity.class).create().destroy(); // Home counts each launch in onCreate
            if (launch >= 3) {
                Robolectric.buildActivity(CActivity.class).setup();
                // With cooler results on launches 3 and 4, the dialog shows only on launch 4.
                assertEquals("launch " + launch, launch == 4, rateDialog() != null);
            }
        }
        Intent store = rate(rateDialog(), 5);
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // A five-star rating stores `not_show_again` in the "rate_us" preferences.
        assertTrue(app.getSharedPreferences("rate_us", 0).getBoolean("not_show_again", false));

        // The Summary tab's rate row shows it whenever asked; fewer stars lead to the mail.
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        SActivityTest.clickMenuRow(home, R.string.settings_rate_us);
        // The row opens the dialog even after `not_show_again` was set. Three stars return a
        // chooser, and the SENDTO intent is taken from its EXTRA_INTENT.
        Intent chooser = rate(rateDialog(), 3);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@support.example", mail.getData().getSchemeSpecificPart());
    }
}
