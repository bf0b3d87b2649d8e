/*
 * Follows the about path from the home screen. The settings menu row opens SActivity, and the
 * key_about_us preference of its SettingFragment starts AIActivity. AIActivity's terms view starts
 * PIActivity, which loads a page in its WebView. The test then checks that two Summary rows of the
 * home screen start the same policy screen and a mail chooser.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.ui.fragment.SettingFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AIActivityTest extends AppTestCase {

    @Test
    public void settingsAboutShowsTheVersionAndItsTermsOpenThePolicySummaryRowsToo() {
        Application app = RuntimeEnvironment.getApplication();
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        SActivity settings = Robolectric.buildActivity(SActivity.class,
                SActivityTest.clickMenuRow(home, R.string.action_settings)).setup().get();
        SettingFragment fragment = (SettingFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("MySettingFragment");
        fragment.findPreference("key_about_us").performClick();
        Intent toAbout = shadowOf(app).getNextStartedActivity();
        assertEquals(AIActivity.class.getName(), toAbout.getComponent().getClassName());

        AIActivity about = Robolectric.buildActivity(AIActivity.class, toAbout).setup().get();
        assertEquals("1.2.2", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        about.findViewById(R.id.terms).performClick();
        Intent toPolicy = shadowOf(app).getNextStartedActivity();
        PIActivity policy = Robolectric.buildActivity(PIActivity.class, toPolicy).setup().get();
        // getLastLoadedUrl gives the URL of the last loadUrl call on that WebView, so this checks
        // what PIActivity asked it to load.
        String url = shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://firebasestorage.googleapis.com/"));

        // The Summary tab's privacy row opens the same screen; its mail row asks for a mail app.
        assertEquals(PIActivity.class.getName(),
                SActivityTest.clickMenuRow(home, R.string.settings_privacy).getComponent().getClassName());
        // The row starts a chooser, and the mail intent itself travels in its EXTRA_INTENT, so the
        // action and data are read from there.
        Intent mail = SActivityTest.clickMenuRow(home, R.string.email_us_title).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@mail.example", mail.getData().getSchemeSpecificPart());
    }
}
