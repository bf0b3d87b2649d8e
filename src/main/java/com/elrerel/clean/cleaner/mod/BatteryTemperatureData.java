package com.elrerel.clean.cleaner.mod;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.elrerel.clean.config.FileDoubleReader;
import com.elrerel.clean.event.DoubleValue;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * The CPU temperature in ℃: read from a thermal file when the device has one, else the battery
 * temperature stands in. The file found is remembered in settings ("cpu_temp_path").
 */
public class BatteryTemperatureData {

    private static final String TAG = "BatteryTemperatureData";

    private static final String[] THERMAL_FILES = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
    };

    private static BatteryTemperatureData instance;

    private Context context;
    private String thermalPath;
    private boolean pathResolved;
    private float temperature = -1;

    public static synchronized BatteryTemperatureData getInstance() {
        if (instance == null) {
            instance = new BatteryTemperatureData();
        }
        return instance;
    }

    private BatteryTemperatureData() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        pathResolved = false;
        temperature = -1;
    }

    public boolean isShowing() {
        return context != null;
    }

    /**
     * Readings are taken on demand by show() and getTemperature(); nothing runs in between, so
     * there is nothing to stop.
     */
    public void hide() {
    }

    /**
     * Reads the temperature now and returns it. A changed value is posted as a DoubleValue, which
     * the screens and StayService refresh from; an unchanged one is not posted again, so a
     * subscriber that calls show() itself ends the chain.
     */
    public float show() {
        float temp = read();
        if (temp != temperature) {
            temperature = temp;
            EventBus.getDefault().post(new DoubleValue(temp));
        }
        return temp;
    }

    /**
     * The temperature now. Only show() posts a change.
     */
    public float getTemperature() {
        return read();
    }

    /**
     * Whether the last reading is above the remote "cpu_cooler_condition" threshold (50 when not
     * set).
     */
    public boolean isConditionMet() {
        int threshold = 0;
        ContainerHolder holder = ConfContainerHolderSingleton.getContainerHolder();
        Container container = holder != null && holder.getStatus().isSuccess() ? holder.getContainer() : null;
        if (container != null) {
            threshold = (int) container.getLong("cpu_cooler_condition");
        }
        if (threshold == 0) {
            threshold = 50;
        }
        return getTemperature() > threshold;
    }

    private float read() {
        if (!pathResolved) {
            resolvePath();
        }
        if (thermalPath != null) {
            Double value = readFile(thermalPath);
            if (value != null) {
                return normalize(value);
            }
        }
        return batteryTemperature();
    }

    private void resolvePath() {
        pathResolved = true;
        AppSettings settings = context != null ? new AppSettings(context) : null;
        thermalPath = settings != null ? settings.getCpuTempPath() : null;
        if (thermalPath != null) {
            return;
        }
        for (String path : THERMAL_FILES) {
            Double value = readFile(path);
            if (value != null && normalize(value) > 0 && normalize(value) < 120) {
                thermalPath = path;
                Logger.debug(TAG, "thermal file:" + path);
                if (settings != null) {
                    settings.setCpuTempPath(path);
                }
                return;
            }
        }
    }

    private static Double readFile(String path) {
        try {
            return FileDoubleReader.readDouble(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Thermal files give milli-degrees or tenths on some devices: 45000 and 450 both mean 45℃.
     */
    private static float normalize(double value) {
        if (value > 1000) {
            value /= 1000;
        } else if (value > 100) {
            value /= 10;
        }
        return (float) value;
    }

    /**
     * The battery's own reading in tenths of a degree, from the last battery event or else from
     * the sticky battery broadcast.
     */
    private float batteryTemperature() {
        int tenths = BatteryStatusMonitor.getInstance().getTemperature();
        if (tenths == 0 && context != null) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                tenths = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            }
        }
        return tenths / 10f;
    }
}
