package com.elrerel.clean.memory.mod.running;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Running apps as the device gives them: installed packages, their running services
 * (ShadowActivityManager.setServices) and the PSS of their processes. Robolectric's ActivityManager
 * answers getProcessMemoryInfo from a null service (null), so this shadow gives each pid the PSS the
 * test set; everything else, kills included, is Robolectric's ShadowActivityManager.
 * Use with @Config(shadows = RunningAppsHost.class).
 */
@Implements(ActivityManager.class)
public class RunningAppsHost extends ShadowActivityManager {

    private final Map<Integer, Integer> pssKb = new HashMap<>();

    /**
     * Installs the package of process ("pkg" or "pkg:name") with its label and runs a service of it
     * in that process, pid, with pssKb of memory.
     */
    public static void run(Context context, String process, String label, int pid, int uid, int pssKb) {
        String pkg = process.split(":")[0];
        install(context, pkg, label, uid);

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Service");
        service.process = process;
        service.pid = pid;
        service.uid = uid;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
        services.add(service);
        shadowOf(am).setServices(services);
        ((RunningAppsHost) shadowOf(am)).pssKb.put(pid, pssKb);
    }

    /** Installs pkg with its label and uid. */
    public static void install(Context context, String pkg, String label, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = pssKb.get(pids[i]);
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }
}
