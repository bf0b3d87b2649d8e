/*
 * Checks that LockDatabase lists the installed apps in label order with each new entry's switch
 * on, leaving out the app installed with false and the app's own package. It also checks that a
 * switch turned off with updateUnlockState survives a later getAllApps call, and that this call
 * picks up a newly installed app.
 */
package com.elrerel.lock.databases;

import com.elrerel.clean.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elrerel.lock.databases.bean.CommLockInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class LockDatabaseTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsLaunchableOtherAppsByLabelAndKeepsTheirSwitch() throws Exception {
        install("com.example.zulu", "Zulu", true);
        install("com.example.alpha", "Alpha", true);
        install("com.example.service", "Service", false);
        install(app.getPackageName(), "Self", true);

        LockDatabase database = new LockDatabase(app);
        List<CommLockInfo> apps = database.getAllApps();
        assertEquals(2, apps.size());
        assertEquals("com.example.alpha", apps.get(0).getPackageName());
        assertEquals("com.example.zulu", apps.get(1).getPackageName());
        assertTrue(apps.get(0).isSetUnLock());
        assertTrue(apps.get(1).isSetUnLock());

        // Zulu sorts last by label either way, so index 2 proves only that its false switch was
        // kept and that Mike was added, not where switched-off apps are placed.
        database.updateUnlockState("com.example.zulu", false);
        install("com.example.mike", "Mike", true);
        apps = database.getAllApps();
        assertEquals(3, apps.size());
        assertTrue(apps.get(0).isSetUnLock());
        assertTrue(apps.get(1).isSetUnLock());
        assertEquals("com.example.zulu", apps.get(2).getPackageName());
        assertFalse(apps.get(2).isSetUnLock());
        database.close();
    }
}
