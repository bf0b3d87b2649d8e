package com.elrerel.clean.memory.mod.running;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Device input Robolectric does not give: each process reports a PSS of its pid in kB, so a test
 * chooses an app's memory by its pid.
 */
@Implements(ActivityManager.class)
public class ShadowProcessPss extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = pids[i];
        }
        return infos;
    }
}
