/*
 * Reports whether the resource configuration or screen density changed since the last update call.
 */
package com.elrerel.clean.core.mod.tracker;

import android.content.res.Configuration;
import android.content.res.Resources;

class ConfigChangeTracker {
    int densityDpi;
    final Configuration configuration;

    ConfigChangeTracker() {
        this.configuration = new Configuration();
    }

    /**
     * densityDpi starts at 0, so the first call returns true; the held Configuration takes each
     * new state through updateFrom, whose result is a bitmask of changed fields.
     */
    boolean update(Resources resources) {
        boolean hasErrors = false;
        int changed = configuration.updateFrom(resources.getConfiguration());
        boolean density = densityDpi != resources.getDisplayMetrics().densityDpi;
        // 0x304: locale, screen layout or UI mode changed
        if (density || (changed & 0x304) != 0) {
            hasErrors = true;
            densityDpi = resources.getDisplayMetrics().densityDpi;
        }
        return hasErrors;
    }
}
