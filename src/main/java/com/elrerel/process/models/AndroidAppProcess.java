package com.elrerel.process.models;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * One running process read from /proc/&lt;pid&gt;.
 */
public class AndroidAppProcess {

    /**
     * Process name from /proc/&lt;pid&gt;/cmdline, e.g. "com.example.app:remote".
     */
    public final String name;

    /**
     * uid, the first value of the "Uid:" line in /proc/&lt;pid&gt;/status.
     */
    public final int uid;

    /**
     * pid.
     */
    public final int pid;

    public AndroidAppProcess(int pid) throws IOException {
        this.pid = pid;
        name = readCmdline(pid);
        uid = readUid(pid);
    }

    /**
     * The package: the process name up to the first ':'.
     */
    public String getPackageName() {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(0, colon);
    }

    private static String readCmdline(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
        try {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("empty cmdline of " + pid);
            }
            // Arguments are separated by NULs; the first one is the process name.
            int end = line.indexOf('\0');
            return (end < 0 ? line : line.substring(0, end)).trim();
        } finally {
            reader.close();
        }
    }

    private static int readUid(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("bad uid of " + pid);
        } finally {
            reader.close();
        }
        throw new IOException("no uid of " + pid);
    }
}
