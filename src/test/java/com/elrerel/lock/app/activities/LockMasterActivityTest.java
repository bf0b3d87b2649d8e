/*
 * Tests the app-lock flow: drawing a new pattern, locking apps, and returning through the pattern
 * check. `draw` turns cell numbers into touch events on a LockPatternView and then idles the main
 * looper so that delayed pattern callbacks run. The first test goes from home to
 * LockMasterActivity, draws the same pattern twice, locks two of three installed apps, checks the
 * lock database, and then reopens through LockDeleteSelfPasswordActivity. The second test covers a
 * too-short pattern and a mismatched confirmation.
 */
package com.elrerel.lock.app.activities;

import com.elrerel.clean.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.app.widget.LockPatternView;
import com.elrerel.lock.databases.LockDatabase;
import com.elrerel.lock.databases.bean.CommLockInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LockMasterActivityTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        syncAsyncTasks();
        install("com.example.alpha", "Alpha", true);
        install("com.example.bravo", "Bravo", true);
        // Three apps are installed with the third argument true, and the list below expects
        // exactly three rows.
        install("com.example.charlie", "Charlie", true);
    }

    /** Drags across the given cells (row * 3 + column) and lifts the finger. */
    static void draw(LockPatternView view, int... cells) {
        // Each cell is a third of the view's size, so the view must already be laid out; at zero
        // size every point would fall at 0,0.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = w * (cells[i] % 3 + 0.5f);
            // Cell 5 gives column 5 % 3 = 2 and row 5 / 3 = 1, so the touch lands at (2.5 w, 1.5
            // h), the cell's centre.
            float y = h * (cells[i] / 3 + 0.5f);
            // The first cell starts the gesture and later cells extend it; the loop index is used
            // as the event time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
            if (i == cells.length - 1) {
                // The finger is lifted at the last cell, which ends the drawing.
                view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // 300 ms of main-looper time lets callbacks the view posts after ACTION_UP run before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newUserCreatesPatternLocksAppsAndComesBackThroughTheCheck() {
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        // One second of main-looper time lets home's delayed setup finish before the app-lock
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.app_lock).performClick();
        Intent entry = shadowOf(home).getNextStartedActivity();
        assertEquals(LockMasterActivity.class.getName(), entry.getComponent().getClassName());
        LockMasterActivity master = Robolectric.buildActivity(LockMasterActivity.class, entry).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternView patternView = (LockPatternView) master.findViewById(R.id.unlock_lock_view);

        draw(patternView, 0, 1, 2, 5);
        // The first drawing of four cells is accepted and asks for the same pattern again.
        assertEquals(master.getString(R.string.al_draw_pattern_again), text(master, R.id.lock_tip));
        // An identical second drawing saves the pattern and enables the lock.
        draw(patternView, 0, 1, 2, 5);

        assertTrue(LockManager.getInstance().isEnabled());
        assertEquals(View.GONE, master.findViewById(R.id.lock_pattern_group).getVisibility());
        RecyclerView list = (RecyclerView) master.findViewById(R.id.lock_app_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // No app is locked right after the pattern is created.
        assertEquals("0", text(master, R.id.lock_count));

        list.getChildAt(0).findViewById(R.id.switch_compat).performClick();
        // Rows 0 and 2 are switched on, which raises the count to 2.
        list.getChildAt(2).findViewById(R.id.switch_compat).performClick();
        assertEquals("2", text(master, R.id.lock_count));
        int locked = 0;
        LockDatabase database = new LockDatabase(app);
        for (CommLockInfo info : database.getAllApps()) {
            // An app counts as locked when `isSetUnLock` is false.
            locked += info.isSetUnLock() ? 0 : 1;
        }
        database.close();
        assertEquals(2, locked);

        // With a pattern now set, the same button opens the pattern check rather than the setup
        // screen.
        home.findViewById(R.id.app_lock).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LockDeleteSelfPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LockDeleteSelfPasswordActivity> check =
                Robolectric.buildActivity(LockDeleteSelfPasswordActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LockDeleteSelfPasswordActivity checkActivity = check.get();
        LockPatternView checkView = (LockPatternView) checkActivity.findViewById(R.id.unlock_lock_view);
        Toolbar toolbar = (Toolbar) checkActivity.findViewById(R.id.toolbar);

        draw(checkView, 3, 4, 5, 8);
        draw(checkView, 3, 4, 5, 8);
        assertNull(shadowOf(checkActivity).getNextStartedActivity());
        assertFalse(checkActivity.isFinishing());
        assertFalse(toolbar.isOverflowMenuShowing());
        // Two wrong patterns do nothing visible. The third opens the toolbar's overflow menu.
        draw(checkView, 3, 4, 5, 8);
        assertTrue(toolbar.isOverflowMenuShowing());

        // The saved pattern reopens LockMasterActivity and finishes the check screen.
        draw(checkView, 0, 1, 2, 5);
        Intent started = shadowOf(checkActivity).getNextStartedActivity();
        assertEquals(LockMasterActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(checkActivity.isFinishing());

        LockMasterActivity reopened = Robolectric.buildActivity(LockMasterActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopening skips pattern setup and still shows two locked apps.
        assertEquals(View.GONE, reopened.findViewById(R.id.lock_pattern_group).getVisibility());
        assertEquals("2", text(reopened, R.id.lock_count));
    }

    @Test
    public void confirmingWithAnotherPatternSavesNothingAndStartsOver() {
        LockMasterActivity master = Robolectric.buildActivity(LockMasterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternView patternView = (LockPatternView) master.findViewById(R.id.unlock_lock_view);

        draw(patternView, 0, 1, 2);
        // Three cells are rejected as too short.
        assertEquals(master.getString(R.string.al_pattern_too_short), text(master, R.id.lock_tip));
        draw(patternView, 0, 1, 2, 5);
        // The confirmation differs in its last cell, so nothing is saved.
        draw(patternView, 0, 1, 2, 4);
        assertEquals(master.getString(R.string.al_pattern_mismatch), text(master, R.id.lock_tip));
        assertFalse(LockManager.getInstance().isEnabled());

        // The mismatch dropped the first drawing: the second one is now a first drawing again.
        draw(patternView, 0, 1, 2, 4);
        assertFalse(LockManager.getInstance().isEnabled());
        draw(patternView, 0, 1, 2, 4);
        assertTrue(LockManager.getInstance().isEnabled());
    }
}
