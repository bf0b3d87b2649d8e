/*
 * Checks the overflow menu of the auto boost screen. With auto boost on in the settings file, the
 * screen is opened directly and its first menu item is picked. The confirm dialog is then
 * accepted, and the setting must end up off with the screen finishing. The popup menu lives in its
 * own window, so the test takes the newest window root and searches it for a ListView with find.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.memory.mod.running.RunningAppsHost;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.cleaner.booster.security.memory.free.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Config(shadows = RunningAppsHost.class)
public class FBActivityTest extends AppTestCase {

    @Test
    public void turnOffInTheMenuTurnsAutoBoostOffAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the setting is in place before the screen starts.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_auto_boost", true).commit();
        Intent direct = new Intent(app, FBActivity.class).putExtra("entry_point", "DirectAutoBoost");
        RunningAppsHost.run(app, "com.example.maps", "Maps", 2001, 10101, 150000);
        FBActivity boost = Robolectric.buildActivity(FBActivity.class, direct).setup().get();
        // Its scan and kill run end first, so no later test's scan answers this screen.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records a background package only after the kill has run.
        await(() -> shadowOf(am).getBackgroundPackage() != null);

        boost.findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // WindowManagerGlobal is a hidden platform class, so its singleton and its mViews list of
        // window roots are reached by reflection.
        Object global = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        // Roots are kept in the order they were added, so the last one is the newest window.
        ListView menu = find(roots.get(roots.size() - 1)); // the support PopupMenu's own window
        // performItemClick on position 0 runs the menu's item listener as a tap on the first item
        // would.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button has turned auto boost off in the stored settings.
        assertFalse(new AppSettings(app).isAutoBoostEnabled());
        assertTrue(boost.isFinishing());
    }

    private static ListView find(View view) {
        // Searches depth first, the view itself and then each child in order, and returns null
        // when no ListView is found.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
