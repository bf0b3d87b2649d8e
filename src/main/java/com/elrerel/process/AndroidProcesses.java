package com.elrerel.process;

import com.elrerel.process.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists running app processes from /proc. Readable only for all processes up to Android 6,
 * which is where RunningAppModel uses it.
 */
public class AndroidProcesses {

    /**
     * Application uids start at 10000 (android.os.Process.FIRST_APPLICATION_UID).
     */
    private static final int FIRST_APPLICATION_UID = 10000;

    /**
     * A package name, optionally followed by ":process".
     */
    private static final Pattern PROCESS_NAME =
            Pattern.compile("^[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+(:.+)?$");

    /**
     * App processes with a package-like name and an app uid; processes that end or cannot be read
     * while listing are left out.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            try {
                AndroidAppProcess process = new AndroidAppProcess(pid);
                if (process.uid >= FIRST_APPLICATION_UID && PROCESS_NAME.matcher(process.name).matches()) {
                    processes.add(process);
                }
            } catch (IOException e) {
                // gone or not readable
            }
        }
        return processes;
    }
}
