package com.elrerel.clean.memory.mod.running;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Processes the running list leaves out: killing them would hurt the phone or the user.
 */
public class ProcessFilters {

    public static final ProcessFilter DEFAULT = new ProcessFilter() {

        /**
         * System UI, phone, contacts and messaging, clocks and alarms. RunningAppModel itself leaves
         * out this app and the core system processes.
         */
        private final Set<String> whitelist = new HashSet<>(Arrays.asList(
                "com.android.systemui",
                "com.android.phone",
                "com.android.server.telecom",
                "com.android.dialer",
                "com.android.contacts",
                "com.android.providers.telephony",
                "com.android.mms",
                "com.android.deskclock",
                "com.android.alarmclock"));

        private volatile String launcherPackage;

        @Override
        public void setLauncherPackage(String launcherPackage) {
            this.launcherPackage = launcherPackage;
        }

        @Override
        public boolean isWhitelisted(String process) {
            return process.equals(launcherPackage)
                    || whitelist.contains(process)
                    || process.contains("inputmethod")
                    || process.contains(".keyboard");
        }
    };
}
