/*
 * Drives ConfigInfoReceiver through package broadcasts and checks the prompts that follow. setUp
 * creates StayService from the start the Application requested, so the configuration is in place
 * before any broadcast. Each test sends ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REMOVED through
 * packageBroadcast, opens the CADActivity that was started with prompt, clicks its btn2, and reads
 * the next started activity with assertStarted. Started activities come off one shared queue in
 * order, so each helper consumes the entry that the step before it produced.
 */
package com.elrerel.clean.core.mod.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.rcv.ConfigInfoReceiver;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.ui.act.CADActivity;
import com.elrerel.clean.ui.act.CJActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.activities.LockMasterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class InstallConfigTest extends AppTestCase {

    private static final String PKG = "com.example.maps";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Application pulls the resident service up; its onCreate runs ConfigManager.init.
        Robolectric.buildService(StayService.class, shadowOf(app).getNextStartedService()).create();
        // Drops the service start made during setUp, so no test reads it later.
        shadowOf(app).clearStartedServices();
    }

    /**
     * As the system sends it to the manifest receiver. Robolectric registers manifest receivers by
     * action only, so a "package:" URI matches none of them (robolectric#4001): the component
     * stands in for the system's resolution of the receiver's data scheme.
     */
    private void packageBroadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null))
                .setComponent(new ComponentName(app, ConfigInfoReceiver.class)));
        // Runs the receiver, and whatever it posts to the main looper, before returning, so the
        // prompt activity is already queued when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the prompt CADActivity was started with and returns its dialog's text. */
    private Dialog prompt(String expectedText) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no prompt", intent);
        assertEquals(CADActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. The extra idle lets a
        // dialog shown from posted work appear before getLatestDialog is read.
        Robolectric.buildActivity(CADActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expectedText, ((TextView) dialog.findViewById(R.id.item_content)).getText().toString());
        return dialog;
    }

    private void assertStarted(Class<?> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(activity.getSimpleName() + " not started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void installThenRemovalPromptLockThenJunkClean() throws Exception {
        // A real file under the temp directory, with 2048 bytes written to it, gives sourceDir a
        // path that exists on disk.
        File apk = RuntimeEnvironment.getTempDirectory().create("data-app").resolve(PKG + "-Xq9/base.apk").toFile();
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[2048]);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Maps";
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, PKG);
        Dialog install = prompt(app.getString(R.string.dialog_app_install_content, "Maps"));
        install.findViewById(R.id.btn2).performClick();
        assertStarted(LockMasterActivity.class);

        // After deletePackage the label is gone from the PackageManager, yet the uninstall prompt
        // below still expects Maps. So the label must come from what was kept when the install
        // broadcast was handled; the next test shows that a package never seen that way gets no
        // prompt.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, PKG);
        Dialog uninstall = prompt(app.getString(R.string.dialog_app_uninstall_content, "Maps"));
        uninstall.findViewById(R.id.btn2).performClick();
        assertStarted(CJActivity.class);
    }

    @Test
    public void removalOfAnAppNeverSeenShowsNothingYetSpendsTheQuota() {
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.unknown");
        // A removal with no earlier install leaves the start queue empty, but
        // key_app_uninstall_count still reads 1. The count goes up even though no prompt is shown.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1L, app.getSharedPreferences("common_config_settings", 0)
                .getLong("key_app_uninstall_count", 0));
    }
}
