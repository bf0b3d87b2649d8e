/*
 * Reports free and total bytes of the external storage volume from a StatFs snapshot taken by
 * refresh. Call refresh first: the getters read that snapshot and return 0 when it is missing or
 * any call on it fails.
 */
package com.elrerel.clean.cleaner.mod;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class StorageStats
{

    public static final StorageStats instance;
    private StatFs statFs;

    static {
        instance = new StorageStats();
    }

    private StorageStats() {
    }

    public void refresh() {
        try {
            // A failure here leaves the previous snapshot, or null, in place.
            this.statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        }
        catch (Exception ex) {}
    }

    public long getAvailableBytes() {
        try {
            long result;
            // The Long block methods exist only from API 18; older devices fall back to the int
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = this.statFs.getAvailableBlocksLong() * this.statFs.getBlockSizeLong();
            }
            else {
                // Casting before multiplying keeps the product in 64 bits: 1,000,000 blocks ×
                // 4,096 bytes is 4,096,000,000, past the int limit of 2,147,483,647.
                result = (long)this.statFs.getAvailableBlocks() * (long)this.statFs.getBlockSize();
            }
            return result;
        }
        catch (Exception ex) {
            return 0L;
        }
    }

    public long getTotalBytes() {
        try {
            long result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = this.statFs.getTotalBytes();
            }
            else {
                result = (long)this.statFs.getBlockCount() * (long)this.statFs.getBlockSize();
            }
            return result;
        }
        catch (Exception ex) {
            return 0L;
        }
    }

}
