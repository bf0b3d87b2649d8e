/*
 * Base activity for the screens in this package. It reports resume and pause to AppEventsLogger
 * and StatisticManager, and it tracks a stopped flag that subclasses check before finishing on up
 * navigation. It also defines EventBus handlers, which fire only for instances that register
 * themselves, as BMActivity and CActivity do. A ScanEvent schedules a permission guide through the
 * handler, and a ConfigLoadedEvent may show a force-update dialog. After every state save it uses
 * reflection to reach the fragment controller.
 */
package com.elrerel.clean.ui.act;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.elrerel.clean.config.PermissionUtils;
import com.elrerel.clean.event.ScanEvent;
import com.elrerel.clean.ui.dialog.UpdateDialog;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.event.ConfigLoadedEvent;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;
import com.elrerel.utils.remoteconf.config.ForceUpdateConfigure;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BActivity extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();
    /**
     * True from onStop until the next onStart; subclasses read it so a menu item does not call
     * finish while the activity is stopped.
     */
    protected boolean stopped = false;
    /**
     * Cached together with fragments after the first successful lookup, so later state saves
     * invoke the method directly without walking the class chain again.
     */
    private Method noteStateMethod;
    private Object fragments;
    /**
     * Simple class names compared while walking up the class chain, to find the class that
     * declares mFragments.
     */
    private String[] fragmentClassNames = new String[]{"Activity", "FragmentActivity"};
    /**
     * Built with the looper of the thread that constructs the activity, so messages sent from any
     * thread are handled there. Messages 0 and 3 each show a permission guide, with the app name
     * inserted into a different message string; all other values are ignored.
     */
    protected Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    PermissionUtils.showPermissionGuide(getApplicationContext(), getString(R.string.al_data_usage_guide_msg, getString(R.string.app_name)));
                    break;
                case 3:
                    PermissionUtils.showPermissionGuide(getApplicationContext(), getString(R.string.notification_access_msg, getString(R.string.app_name)));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true when the remote configuration is enabled and has a non-empty package name, even
     * if the dialog is skipped because the activity is finishing. It returns false when there is
     * no configuration, when it is disabled, or when the package name is null or empty.
     */
    protected boolean checkForceUpdate() {
        ForceUpdateConfigure configure = ForceUpdateConfigure.getCurrentConfigure();
        if (configure != null && configure.enable) {
            String packageName = configure.packageName;
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            if (!isFinishing()) {
                StatisticManager.reportUpdateDialogShow(this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                UpdateDialog updateDialog = UpdateDialog.newInstance();
                updateDialog.show(fragmentManager, "update_dialog");
            }

            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        StatisticManager.onPageResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        StatisticManager.onPagePause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        // The flag is set before super.onStop, so it is already true while the rest of the stop
        // runs.
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ScanEvent event) {
        if (handler != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * The event is delivered on the main thread because checkForceUpdate shows a dialog fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigLoadedEvent event) {
        Logger.d(tag , "TagManagerInit" + event);
        checkForceUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This runs after super, so the fragment controller is marked as not saved once the save
        // has already taken place.
        this.notifyFragmentStateNotSaved();
    }

    // Calls noteStateNotSaved() on the activity's fragment controller via reflection
    private void notifyFragmentStateNotSaved() {
        // Only the first call resolves the field and method. The walk starts at the direct
        // superclass and stops at the first class named Activity or FragmentActivity. If no such
        // class exists, getSuperclass eventually returns null, and the resulting exception is
        // swallowed by the catch, as are all reflection failures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                if (this.noteStateMethod == null || this.fragments == null) {
                    Class<?> superClass = this.getClass();
                    do {
                        superClass = superClass.getSuperclass();
                    } while (!this.fragmentClassNames[0].equals(superClass.getSimpleName()) && !this.fragmentClassNames[1].equals(superClass.getSimpleName()));
                    // findField searches only the class it is given, so mFragments must be
                    // declared directly on the class where the walk stopped.
                    Field fragmentsField = this.findField(superClass, "mFragments");
                    if (fragmentsField == null) {
                        return;
                    }
                    this.fragments = fragmentsField.get(this);
                    this.noteStateMethod = this.findMethod(this.fragments, "noteStateNotSaved");
                    if (this.noteStateMethod != null) {
                        this.noteStateMethod.invoke(this.fragments);
                    }
                } else {
                    this.noteStateMethod.invoke(this.fragments);
                }
            } catch (Exception ignored) {
                // do nothing
            }
        }
    }

    /**
     * Returns the named field declared directly on cls, made accessible. A null class, or a field
     * that is absent, ends in NoSuchFieldException, which the caller catches.
     */
    private Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        if (cls == null) {
            throw new NoSuchFieldException();
        } else {
            Field localField;
            try {
                localField = cls.getDeclaredField(name);
                localField.setAccessible(true);
                return localField;
            } finally {
                cls.getSuperclass();
            }
        }
    }

    /**
     * Walks from the object's runtime class up to, but not including, Object. It returns the first
     * declared method that matches the name and parameter types, or null if none matches.
     */
    private Method findMethod(Object o, String name, Class<?>... parameterTypes) {
        Class<?> cls;
        for (cls = o.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try {
                return cls.getDeclaredMethod(name, parameterTypes);
            } catch (Exception ignored) {
                // do nothing
            }
        }
        return null;
    }

}
