/*
 * Drives the notification listener end to end under Robolectric. setUp clears the process-wide
 * model and database-helper singletons, marks the monitor as an enabled listener, turns the
 * cleaning setting on and installs the chat package, so each test starts with an empty store. post
 * builds a notification, adds it to the shadow's active set and hands the matching
 * StatusBarNotification to onNotificationPosted. The main test follows stored notifications from
 * the listener to the database, the ongoing summary, HMActivity and the NCActivity list, and then
 * out through a row tap and clean all.
 */
package com.elrerel.clean.a.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.cleaner.mod.nt.NotificationDao;
import com.elrerel.clean.cleaner.mod.nt.NotificationDbHelper;
import com.elrerel.clean.cleaner.mod.nt.NotificationModel;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.clean.ui.act.NCActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class NotificationCleanMonitorTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must run before anything calls NotificationModel.getInstance, or the test would get an
        // instance built earlier, tied to an earlier Application and holding its notifications.
        freshStore();
        // The secure setting holds the monitor's flattened package/class name, which is how the
        // platform records an enabled notification listener.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanMonitor.class).flattenToString());
        // commit writes synchronously, so the flag is already stored when the service is created
        // in the test body.
        app.getSharedPreferences("settings", 0).edit().putBoolean("notification_clean", true).commit();
        // The package every test posts from is installed with the label Chat.
        install("com.example.chat", "Chat", false);
    }

    /**
     * One process here runs many Applications: the notification model and its database helper
     * start anew, and AsyncTasks run at once.
     */
    public static void freshStore() {
        ReflectionHelpers.setStaticField(NotificationModel.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationDbHelper.class, "instance", null);
        syncAsyncTasks();
    }

    /** Posts a notification of pkg to the listener as the system does. */
    public static void post(NotificationCleanMonitor monitor, String pkg, int id, CharSequence title,
                            PendingIntent contentIntent) {
        // Channel "c"; the content text is built from the title, so "Hello" gives "text of Hello",
        // and the title stays a CharSequence so styled titles reach the listener with their spans.
        Notification notification = new Notification.Builder(monitor, "c").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText("text of " + title).setContentIntent(contentIntent).build();
        // addActiveNotification returns the key the shadow assigned; matching that key hands
        // onNotificationPosted the same object getActiveNotifications reports, which the monitor
        // can then cancel.
        String key = shadowOf(monitor).addActiveNotification(pkg, id, notification);
        for (StatusBarNotification sbn : monitor.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                monitor.onNotificationPosted(sbn);
            }
        }
    }

    @Test
    public void anotherAppsNotificationIsStoredCancelledSummarisedListedAndCleaned() {
        // Only create is called, with no start command; the idle lets work posted during onCreate
        // finish before the first post.
        ServiceController<NotificationCleanMonitor> service = Robolectric.buildService(NotificationCleanMonitor.class).create();
        NotificationCleanMonitor monitor = service.get();
        ShadowLooper.idleMainLooper();

        Intent opened = new Intent("com.example.chat.OPEN");
        // The wrapped intent's action is what the row tap must start later.
        post(monitor, "com.example.chat", 7, "Hello", PendingIntent.getActivity(app, 0, opened, PendingIntent.FLAG_IMMUTABLE));
        // A null content intent gives this notification nothing to open.
        post(monitor, "com.example.chat", 8, "Again", null);

        // Stored in the model and the database, the originals cancelled.
        assertEquals(2, NotificationModel.getInstance(app).getNotifications().size());
        // A new DAO reads the database directly, so this checks persistence apart from the
        // in-memory model.
        assertEquals(2, new NotificationDao(app).queryAll().size());
        // Zero active notifications shows the monitor cancelled both originals after storing them.
        assertEquals(0, monitor.getActiveNotifications().length);

        // The ongoing summary counts them and leads to the list.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 4140 is the id the summary is read under, and the same id must be empty after clean all.
        Notification summary = shadowOf(nm).getNotification(4140);
        assertNotNull(summary);
        assertTrue((summary.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        FrameLayout parent = new FrameLayout(app);
        // The RemoteViews are inflated into a throwaway parent to read the rendered text; "2" is
        // the count of the two stored notifications.
        TextView message = (TextView) summary.contentView.apply(app, parent).findViewById(R.id.message);
        assertEquals("2 Notifications", message.getText().toString());

        // getSavedIntent yields the intent the summary's PendingIntent wraps; HMActivity built
        // with it must forward to NCActivity.
        Intent fromSummary = shadowOf(summary.contentIntent).getSavedIntent();
        HMActivity home = Robolectric.buildActivity(HMActivity.class, fromSummary).setup().get();
        Intent toList = shadowOf(home).getNextStartedActivity();
        assertEquals(NCActivity.class.getName(), toList.getComponent().getClassName());
        ActivityController<NCActivity> list = Robolectric.buildActivity(NCActivity.class, toList).setup();
        // Advances the main looper by one second so list work posted with a delay up to that long
        // runs before rows are counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView recycler = (RecyclerView) list.get().findViewById(R.id.recycler_view);
        assertEquals(2, recycler.getAdapter().getItemCount());

        // A tap on a row opens what the notification would have opened and removes it.
        recycler.measure(0, 0);
        // Without measure and layout the RecyclerView creates no child views, getChildCount stays
        // 0 and row would throw.
        recycler.layout(0, 0, 1080, 1920);
        row(recycler, "Hello").performClick();
        // The tap fires the wrapped PendingIntent, so the next started activity carries the action
        // given to post for "Hello".
        assertEquals("com.example.chat.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(1, recycler.getAdapter().getItemCount());

        // One posted while the list is open joins it.
        post(monitor, "com.example.chat", 9, "Later", null);
        // The count returns to 2 without reopening the list, so the open list picks up
        // notifications posted after it was shown.
        assertEquals(2, recycler.getAdapter().getItemCount());

        // Clean all empties the list, the store and the summary.
        list.get().findViewById(R.id.clean_all_btn).performClick();
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEquals(0, new NotificationDao(app).queryAll().size());
        // Null, not a summary showing zero, shows clean all cancels the summary.
        assertNull(shadowOf(nm).getNotification(4140));

        list.destroy();
        service.destroy();
    }

    @Test
    public void aStyledTitleIsStoredAsItsText() {
        NotificationCleanMonitor monitor = Robolectric.buildService(NotificationCleanMonitor.class).create().get();
        ShadowLooper.idleMainLooper();
        SpannableString bold = new SpannableString("Hello");
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(), 0);
        post(monitor, "com.example.chat", 7, bold, null);
        // get(0) is the only stored notification; the bold title comes back as plain "Hello", so
        // spans are dropped on storing.
        assertEquals("Hello", NotificationModel.getInstance(app).getNotifications().get(0).title);
    }

    /**
     * Scans laid-out children rather than adapter positions, matching the title TextView's text;
     * if none matches, the AssertionError carries the missing title.
     */
    private static View row(RecyclerView recycler, String title) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = (TextView) recycler.getChildAt(i).findViewById(R.id.notification_title);
            if (title.equals(text.getText().toString())) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }
}
