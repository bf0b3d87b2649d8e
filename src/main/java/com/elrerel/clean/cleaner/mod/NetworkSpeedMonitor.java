/*
 * Samples the device's TrafficStats byte counters on a Timer every updateIntervalMs and turns the
 * change since the previous sample into bytes-per-second speeds. It formats download and upload
 * text and posts both as a StringPair over EventBus. init stores the application context and seeds
 * the baselines, start launches the timer and stop cancels it. Each tick hops to the main thread
 * through mainHandler, so the baselines, speeds and text change only there. Mobile traffic and the
 * rest (total minus mobile) are tracked separately and then summed.
 */
package com.elrerel.clean.cleaner.mod;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elrerel.clean.event.StringPair;
import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkSpeedMonitor {
    private Context context;

    private Timer timer;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Used both as the timer period and as the divisor for speeds, so the speeds assume ticks
     * exactly this far apart. For example, 4096 bytes in one tick gives 4096 * 1000 / 2000 = 2048
     * bytes per second.
     */
    double updateIntervalMs = 2000;
    private long totalBytesLast = 0;

    double mobileRxSpeed;
    double mobileTxSpeed;
    double totalRxSpeed;
    double totalTxSpeed;

    /**
     * Mobile counter readings from the previous tick.
     */
    private long mobileRxLast = 0;
    private long mobileTxLast = 0;

    /**
     * Hold the non-mobile part, that is the total counter minus the mobile counter, from the
     * previous tick.
     */
    private long totalRxLast = 0;
    private long totalTxLast = 0;
    DecimalFormat speedFormat = new DecimalFormat("0.00");
    static NetworkSpeedMonitor instance;

    private String downloadSpeedText;
    private String uploadSpeedText;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        initTraffic();

    }

    public void start() {
        startTimer();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public String getDownloadSpeedText() {
        return downloadSpeedText;
    }

    public String getUploadSpeedText() {
        return uploadSpeedText;
    }

    public static NetworkSpeedMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkSpeedMonitor();
        }
        return instance;
    }

    /**
     * Does nothing while a timer is running, so repeated start calls don't stack timers. Baselines
     * are re-seeded first, and because the first tick runs with delay 0, its deltas cover only the
     * time since this call.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            initTraffic();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTraffic();

                            // Mobile plus non-mobile receive speed, which together make up the
                            // change in the total receive counter.
                            downloadSpeedText = formatSpeed(mobileRxSpeed + totalRxSpeed);
                            uploadSpeedText = formatSpeed(mobileTxSpeed + totalTxSpeed);

                            EventBus.getDefault().post(new StringPair(downloadSpeedText, uploadSpeedText));
                        }
                    });
                }
            }, 0, (long) updateIntervalMs);
        }
    }



    /**
     * Reads both baselines. If a call throws, the values read before it are kept and the rest hold
     * their earlier values.
     */
    private void initTraffic() {
        try {
            mobileRxLast = TrafficStats.getMobileRxBytes();
            mobileTxLast = TrafficStats.getMobileTxBytes();

            totalRxLast = TrafficStats.getTotalRxBytes() - mobileRxLast;
            totalTxLast = TrafficStats.getTotalTxBytes() - mobileTxLast;

            totalBytesLast = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        } catch (Exception e) {
            Logger.e("NetworkSpeedMonitor", e.toString());
        }
    }

    /**
     * Reads the total and mobile counters and derives the non-mobile part as total minus mobile.
     * Each delta against the last reading becomes delta * 1000 / updateIntervalMs. The readings
     * then become the new baselines, so each tick measures only its own interval.
     */
    private void updateTraffic() {
        Logger.d("NetworkSpeedMonitor", "start ...");
        long totalRx = 0;
        long totalTx = 0;
        try {
            totalRx = TrafficStats.getTotalRxBytes();
            totalTx = TrafficStats.getTotalTxBytes();
        } catch (Exception e) {
            Logger.e("NetworkSpeedMonitor", e.toString());
        }
        
        long totalBytes = totalRx + totalTx;

        // update total traffic
        double totalSpeed =
                (totalBytes - totalBytesLast) * 1000 / updateIntervalMs;
        totalBytesLast = totalBytes;

        long mobileRx = 0;
        long mobileTx = 0;
        try {
            mobileRx = TrafficStats.getMobileRxBytes();
            mobileTx = TrafficStats.getMobileTxBytes();
        } catch (Exception e) {
            Logger.e("NetworkSpeedMonitor", e.toString());
        }

        long totalWifiRx = totalRx - mobileRx;
        long totalWifiTx = totalTx - mobileTx;

        long rx = mobileRx - mobileRxLast;
        long tx = mobileTx - mobileTxLast;

        long totalRx_ = totalWifiRx - totalRxLast;
        long totalTx_ = totalWifiTx - totalTxLast;


        // speed will be bytes/second
        mobileRxSpeed = rx * 1000 / updateIntervalMs;
        mobileTxSpeed = tx * 1000 / updateIntervalMs;

        totalRxSpeed = totalRx_ * 1000 / updateIntervalMs;
        totalTxSpeed = totalTx_ * 1000 / updateIntervalMs;

        mobileRxLast = mobileRx;
        mobileTxLast = mobileTx;

        totalRxLast = totalWifiRx;
        totalTxLast = totalWifiTx;

        Logger.d("NetworkSpeedMonitor", "stop ...");
    }

    /**
     * Uses MB/s at 1048576 bytes per second or more, otherwise KB/s, with two decimals. For
     * example, 2048 gives "2.00KB/s" and 1572864 gives "1.50MB/s".
     */
    private String formatSpeed(double speed) {
        String result;

        // M/s
        if (speed >= 1048576) {
            result = speedFormat.format(speed / 1048576) + "MB/s";
        } else {
            result = speedFormat.format(speed / 1024) + "KB/s";
        }

        Log.d("NetworkSpeedMonitor", "" + result);
        return result;
    }
}
