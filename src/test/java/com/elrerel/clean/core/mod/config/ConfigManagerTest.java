/*
 * Starts StayService from the app's pull intent and inspects the alarms it schedules for
 * ConfigInfoReceiver. The first test fires the CPU cooler alarm at a cool and then a hot reading,
 * running both the main looper and ConfigBase's work-handler looper because the check runs on the
 * latter, and reads the prompt it posts. The second turns the cooler remote switch off before the
 * start and checks the fired alarm is scheduled again. One helper drains queued service starts to
 * find one by action; the other finds the cooler alarm by action.
 */
package com.elrerel.clean.core.mod.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.a.rcv.ConfigInfoReceiver;
import com.elrerel.clean.a.svc.StayService;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.clean.ui.act.HMActivityTest;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The service's start sets the prompt alarms; the CPU cooler alarm passes the remote gates
 * (res/raw/gtm_default_container.json: condition 45℃) and prompts only when the CPU is hotter.
 */
public class ConfigManagerTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Pops started-service intents until one has the action and discards those skipped, so a later
     * call sees only starts after the match; null once the queue is empty.
     */
    private Intent nextStartedAction(String action) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void coolerAlarmPromptsOnlyWhenTheCpuIsHot() throws Exception {
        // 40000 reads as 40.0℃, below the 45℃ condition.
        cpuTemp("40000");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pull = nextStartedAction("com.elrerel.clean.a.svc.MainService_action_pull");
        ServiceController<StayService> controller =
                Robolectric.buildService(StayService.class, pull).create().startCommand(0, 1);
        // A broadcast without extras is enough here; the idle delivers it so the service takes its
        // first reading.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Set<String> actions = new HashSet<>();
        PendingIntent coolerAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only alarms aimed at ConfigInfoReceiver are gathered into the action set.
            if (ConfigInfoReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                actions.add(intent.getAction());
                // Each prompt alarm triggers more than 50 s from now, so none fires during setup.
                assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
            }
            if ("action_config_cpu_cooler".equals(intent.getAction())) {
                coolerAlarm = alarm.operation;
            }
        }
        // Exactly these three actions: a missing or extra prompt alarm fails the test.
        assertEquals(new HashSet<>(java.util.Arrays.asList("action_config_phone_boost",
                "action_config_junk_file_clean", "action_config_cpu_cooler")), actions);

        // 40℃ is not above 45℃: no prompt, the check polls again in a minute.
        coolerAlarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The check runs on the work handler's own looper, which the main-looper idle does not
        // advance.
        shadowOf(ConfigBase.workHandler.getLooper()).idle();
        // Null means no queued start carried the notify action.
        assertNull(nextStartedAction("action_cpu_cooler_notify"));

        // The CPU heats up; the next battery broadcast takes a reading, and the minute poll prompts.
        cpuTemp("60000");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the work looper by a minute so the poll scheduled by the cool check runs and
        // sees 60.0℃.
        shadowOf(ConfigBase.workHandler.getLooper()).idleFor(Duration.ofSeconds(60));
        Intent notify = nextStartedAction("action_cpu_cooler_notify");
        // The prompt request goes to the same service instance as start id 2.
        controller.withIntent(notify).startCommand(0, 2);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The prompt is read under id 1; its message begins with the reading, "CPU 60.0℃".
        Notification prompt = shadowOf(nm).getNotification(1);
        View views = prompt.contentView.apply(app, new FrameLayout(app));
        assertTrue(((TextView) views.findViewById(R.id.message)).getText().toString().startsWith("CPU 60.0℃"));
        Intent open = shadowOf(prompt.contentIntent).getSavedIntent();
        assertEquals(HMActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Cooler", open.getStringExtra("intent_goto"));
        assertEquals("Conf_Notification_Cooler", open.getStringExtra("entry_point"));
    }

    @Test
    public void aClosedRemoteSwitchKeepsTheCoolerAlarmGoing() throws Exception {
        // Stores the cooler remote switch as false before the app's start reads the config.
        HMActivityTest.saveContainer("cpu_cooler_main_enable", false);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(StayService.class,
                nextStartedAction("com.elrerel.clean.a.svc.MainService_action_pull")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent coolerAlarm = coolerAlarm(am);
        // Cancelling first means a non-null result later can only come from a reschedule during
        // the fired check.
        am.cancel(coolerAlarm);
        coolerAlarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ConfigBase.workHandler.getLooper()).idle();
        assertNotNull(coolerAlarm(am));
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the cooler action, or null when
     * there is none.
     */
    private static PendingIntent coolerAlarm(AlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if ("action_config_cpu_cooler".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.operation;
            }
        }
        return null;
    }
}
