package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import com.elrerel.utils.log.Logger;

import java.lang.reflect.Method;

public class SystemCache extends AppCache {
    /**
     * Size and icon are supplied up front, and getSize and getIcon return them without scanning.
     */
    public SystemCache(Context context, String pkg, String appName, long size, Drawable icon, ApplicationInfo info){
        // Passed on so that name holds pkg and packageName holds appName. The overridden
        // isFullScan returns true, so the entry is selected despite scanMode 0.
        super(context, appName, pkg, 0, false);

        setAppInfo(info);

        this.size = size ;
        this.icon = icon ;
    }

    @Override
    public void clean() {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Ask for the largest possible free space so the system drops all app caches
            Method mtd = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            mtd.invoke(packageManager, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                  @Override
                  public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                    //Not cared yet
                  }
              });

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getSize() {
        return size ;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isFullScan() {
        return true;
    }

    public void logDetails(){
        Logger.log("SystemCache", "System cache: " + name + ", size:" + size);
    }
}
