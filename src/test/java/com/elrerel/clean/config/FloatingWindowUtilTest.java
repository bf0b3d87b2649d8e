package com.elrerel.clean.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.svc.StayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The service's poll lets the remote config turn the bubble setting on; the bubble itself is
 * kept by the code to SDK 24 and below, so on this SDK 35 host it stays off.
 */
public class FloatingWindowUtilTest extends AppTestCase {

    @Test
    public void remoteConfigEnablesTheBubbleWhichStaysOffOnThisSdk() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pull = shadowOf(app).getNextStartedService();
        Robolectric.buildService(StayService.class, pull).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        SharedPreferences settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean("floating_setting_init", false));
        assertTrue(settings.getBoolean("enable_floating_window", false));
        assertFalse(FloatingWindowUtil.getInstance().isShowing());
    }
}
