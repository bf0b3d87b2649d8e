/*
 * Turns memory figures and byte counts into usage percentages and readable size strings. The used
 * amount is always total minus the available or free amount.
 */
package com.elrerel.clean.config;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.text.DecimalFormat;

public class MemoryFormatter {

    public static String formatMemoryUsage(Context context, ActivityManager
            .MemoryInfo memoryInfo) {

        String availMem = Formatter.formatFileSize(context, (memoryInfo.totalMem - memoryInfo
                .availMem));

        String totalMem = Formatter.formatFileSize(context, memoryInfo.totalMem);

        return availMem + "/" + totalMem;

    }


    /**
     * The result is truncated toward zero. Example: totalMem 4000 and availMem 1000 give (100 ×
     * 3000) / 4000 = 75.
     */
    public static int memoryUsagePercent(ActivityManager.MemoryInfo memoryInfo) {

        return (int) (100.0F * (memoryInfo.totalMem - memoryInfo.availMem) / memoryInfo
                .totalMem);

    }


    public static String formatUsage(Context context, long free, long total) {

        String availMem = Formatter.formatFileSize(context, (total - free));

        String totalMem = Formatter.formatFileSize(context, total);

        return availMem + "/" + totalMem;

    }


    public static int usagePercent(long free, long total) {

        return (int) (100.0F * (total - free) / total);

    }


    /**
     * Picks the unit from the base-1024 logarithm and keeps one decimal. Example: 1536 bytes gives
     * log ≈ 1.06, so group 1 and 1536 / 1024 = "1.5KB". Zero or negative sizes give "0B".
     */
    public static String formatSize(long sizeInBytes) {

        if (sizeInBytes <= 0) {

            return "0B";

        }

        final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));


        return new DecimalFormat("#,##0.#").format(sizeInBytes / Math.pow(1024, digitGroups)) +
                UNITS[digitGroups];

    }

    /**
     * Same unit choice as formatSize, but rounds to a whole number and returns number and unit
     * separately. DecimalFormat rounds half-even, so 1536 bytes gives {"2", "KB"}.
     */
    public static String[] splitSize(long sizeInBytes) {

        if (sizeInBytes <= 0) {

            return new String[] {"0", "B"};

        }

        final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));

        return new String[] {new DecimalFormat("#,##0").format(sizeInBytes / Math.pow(1024,
                digitGroups)), UNITS[digitGroups]};

    }


    /**
     * Returns only the number in the chosen unit, unrounded. Example: 1536 bytes gives 1.5.
     */
    public static double toUnitValue(long sizeInBytes) {

        if (sizeInBytes <= 0) {

            return 0;

        }

        int digitGroups = (int) (Math.log10(sizeInBytes) / Math.log10(1024));

        return sizeInBytes / Math.pow(1024, digitGroups);

    }


}
