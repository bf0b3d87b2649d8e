/*
 * Represents one running app as a junk entry: its process ids, uid, package, label, summed memory
 * in kB and ApplicationInfo, with the selection state inherited from BaseJunkInfo. RunningAppModel
 * builds these from grouped processes and passes a null icon, so the list gets its icons through
 * loadIcon, which decodes them from appInfo with Glide. compareTo puts the largest memory user
 * first, and getSize reports the same memory in bytes.
 */
package com.elrerel.clean.memory.mod.running;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.utils.appicon.AppIconDecoder;
import com.elrerel.utils.appicon.DirectModelLoader;

import java.util.Arrays;

public class RunningAppInfo extends BaseJunkInfo implements Comparable {

    /**
     * Process ids grouped under this uid, in the order the model listed them.
     */
    public int[] pidArray;

    public int uid;

    public String packageName;

    public String appName;

    /**
     * Total PSS summed over every pid in pidArray; both getSize and the sort order read it.
     */
    public int memSize; // in kB

    public Drawable appIcon;

    public boolean recommend;

    public ApplicationInfo appInfo;

    /**
     * New entries always start recommended and selected. The pidArray is kept by reference, not
     * copied.
     */
    public RunningAppInfo(int[] pidArray, int uid, String packageName,
                          String appName, int memSize, Drawable icon,
                          ApplicationInfo appInfo) {
        this.pidArray = pidArray;
        this.uid = uid;
        this.packageName = packageName;
        this.appName = appName;
        this.memSize = memSize;
        this.appIcon = icon;
        this.recommend = true;
        this.appInfo = appInfo;
        setSelected(true);
    }

    private RunningAppInfo(Parcel in) {
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public int compareTo(Object another) {
        return compareByMemSize((RunningAppInfo) another);
    }

    // Descending order by memory size
    public int compareByMemSize(RunningAppInfo info) {
        int result = -1;

        if (this.memSize < info.memSize) {
            result = 1;
        } else if (this.memSize == info.memSize) {
            result = 0;
        }

        return result;
    }

    @Override
    public void clean() {

    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public long getSize() {
        // Widens to long before multiplying, so large kB values cannot overflow int; 2048 kB gives
        // 2,097,152 bytes.
        return memSize * 1024L;
    }

    @Override
    public Drawable getIcon() {
        return appIcon;
    }

    @Override
    public String getName() {
        return appName;
    }

    @Override
    public String toString() {
        return "RunningAppInfo{" +
                "pidArray=" + Arrays.toString(pidArray) +
                ", uid=" + uid +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", memSize=" + memSize +
                ", recommend=" + recommend +
                ", appInfo=" + appInfo +
                '}';
    }

    public static final Parcelable.Creator<RunningAppInfo> CREATOR = new Parcelable.Creator<RunningAppInfo>() {
        @Override
        public RunningAppInfo createFromParcel(Parcel in) {
            return new RunningAppInfo(in);
        }

        @Override
        public RunningAppInfo[] newArray(int size) {
            return new RunningAppInfo[size];
        }
    };

    @Override
    public void loadIcon(ImageView iv) {

        // The icon is decoded from appInfo, not taken from appIcon, so nothing loads without
        // appInfo.
        if (iv == null || appInfo == null) {
            return;
        }
        if (iv.getContext() == null) {
            return;
        }
        // isDestroyed exists only from JELLY_BEAN_MR1, so older releases skip this check; starting
        // a Glide load against a destroyed Activity throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && iv.getContext() instanceof Activity) {
            if (((Activity) iv.getContext()).isDestroyed()) {
                return;
            }
        }
        // The ApplicationInfo itself is the load model, and AppIconDecoder turns it into a
        // Drawable. With DiskCacheStrategy.NONE the result is never written to Glide's disk cache.
        Glide.with(iv.getContext()).using(new DirectModelLoader(), ApplicationInfo.class)
                .from(ApplicationInfo.class).as(Drawable.class).decoder(new AppIconDecoder(iv.getContext()))
                .diskCacheStrategy(DiskCacheStrategy.NONE).load(appInfo).into(iv);
    }
}
