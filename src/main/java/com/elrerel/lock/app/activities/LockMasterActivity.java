/*
 * Runs the app lock home in two stages chosen by the "is_lock" preference: while isCreatingPattern
 * is true the user draws a pattern, otherwise the app list is shown. Touches go from
 * LockPatternView through PatternController to onPatternDrawn. That method holds the first drawing
 * in firstPattern until a second drawing matches it, then LockPasswordChecker stores it.
 * onPatternSaved clears the flag and calls showAppList, which hides the pattern group, shows the
 * app group, rebuilds the menu and loads the apps from LockDatabase on a pool thread. The locked
 * count is set after each load and again whenever a LockCountEvent arrives over EventBus.
 */
package com.elrerel.lock.app.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.adapter.LockAppAdapter;
import com.elrerel.lock.app.base.BaseActivity;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.app.manager.LockPasswordChecker;
import com.elrerel.lock.app.widget.LockPatternView;
import com.elrerel.lock.app.widget.PatternController;
import com.elrerel.lock.databases.LockDatabase;
import com.elrerel.lock.databases.bean.CommLockInfo;
import com.elrerel.lock.event.LockCountEvent;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The app lock home. On first use the user draws a pattern of at least 4 dots twice; then the
 * launchable apps are listed with a switch each, under the count of locked apps.
 */
public class LockMasterActivity extends BaseActivity {

    private LockPatternView lockView;
    private TextView tipView;
    private TextView countView;
    private LockAppAdapter adapter;
    private LockPasswordChecker passwordChecker;
    /**
     * Holds the first of the two drawings, or null when the next drawing counts as a first one. A
     * mismatch sets it back to null.
     */
    private List<LockPatternView.Cell> firstPattern;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lock_master;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lockView = (LockPatternView) findViewById(R.id.unlock_lock_view);
        // These drawables must be set before the first draw, because onDraw skips any dot whose
        // drawable is null.
        lockView.setGesturePatternItemInside(R.drawable.al_gesture_pattern_self_normal);
        lockView.setResGesturePatternIteInsideWrong(R.drawable.al_gesture_pattern_inside_wrong);
        lockView.setGesturePatternSelected(R.drawable.al_gesture_pattern_self_selected);
        lockView.setGesturePatternSelectedWrong(R.drawable.al_gesture_pattern_selected_wrong);
        tipView = (TextView) findViewById(R.id.lock_tip);
        countView = (TextView) findViewById(R.id.lock_count);
        RecyclerView appList = (RecyclerView) findViewById(R.id.lock_app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LockAppAdapter(this);
        appList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        passwordChecker = new LockPasswordChecker(this);
        // Registered here and unregistered in onDestroy. onEvent runs on the main thread so it can
        // set countView directly.
        EventBus.getDefault().register(this);
        // Once a pattern exists the list loads at once; otherwise loading waits for
        // onPatternSaved.
        if (!isCreatingPattern()) {
            showAppList();
        }
    }

    @Override
    protected void setupListeners() {
        // The controller puts the view back into Correct mode when a new drawing starts, and
        // forwards finished patterns to onPatternDrawn.
        PatternController patternController = new PatternController(lockView);
        patternController.setPatternListener(new PatternController.PatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPatternDrawn(pattern);
            }
        });
        lockView.setOnPatternListener(patternController);
        lockView.setTactileFeedbackEnabled(true);
    }

    /** True while no pattern is set up, so one is created first. */
    protected boolean isCreatingPattern() {
        // The default of true means a fresh install starts by creating a pattern.
        // LockReplacePasswordActivity overrides this to return true every time.
        return LockManager.getInstance().getBoolean("is_lock", true);
    }

    private void onPatternDrawn(List<LockPatternView.Cell> pattern) {
        // A short drawing leaves firstPattern as it is, so a 3-cell second drawing shows the
        // too-short tip and the first drawing is still waiting for its match.
        if (pattern.size() < 4) {
            showWrong(R.string.al_pattern_too_short);
        } else if (firstPattern == null) {
            // The view hands over a copy of its list, so clearing the view leaves this one intact.
            // Cells are shared per position, so the later List.equals matches two drawings only
            // when they have the same cells in the same order.
            firstPattern = pattern;
            tipView.setText(R.string.al_draw_pattern_again);
            lockView.clearPattern();
        } else if (!firstPattern.equals(pattern)) {
            // A mismatch starts over from the first drawing.
            firstPattern = null;
            showWrong(R.string.al_pattern_mismatch);
        } else {
            // Only the digest is stored. What follows depends on the subclass's onPatternSaved.
            passwordChecker.savePattern(pattern);
            onPatternSaved();
        }
    }

    private void showWrong(int tip) {
        tipView.setText(tip);
        lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // The red Wrong state stays on screen for 200 ms, then clearPatternRunnable empties the
        // grid and resets the mode to Correct.
        lockView.postDelayed(clearPatternRunnable, 200);
    }

    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            lockView.clearPattern();
        }
    };

    protected void onPatternSaved() {
        // Clearing "is_lock" makes isCreatingPattern false, so later launches go straight to the
        // list and the options menu gets inflated.
        LockManager.getInstance().putBoolean("is_lock", false);
        StatisticManager.reportCreatePassword("lock_master");
        showAppList();
    }

    private void showAppList() {
        findViewById(R.id.lock_pattern_group).setVisibility(View.GONE);
        findViewById(R.id.lock_app_group).setVisibility(View.VISIBLE);
        // Rebuilds the menu because onCreateOptionsMenu adds items only once isCreatingPattern is
        // false.
        supportInvalidateOptionsMenu();
        // Runs on the pool executor rather than the default serial one, so this load is not queued
        // behind other AsyncTasks.
        new AppLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LockCountEvent event) {
        // The count from the event replaces the one that onPostExecute worked out from the loaded
        // list.
        countView.setText(String.valueOf(event.count));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While a pattern is still being made, the menu gets nothing of its own.
        if (isCreatingPattern()) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_forget_pwd, menu);
        // The menu resource also carries the forgot-password item, which this screen keeps hidden.
        menu.findItem(R.id.forget_pwd).setVisible(false);
        return true;
    }

    /** Lock settings are opened only after the pattern is checked again. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.lock_settings) {
            // Hands the check screen this lock's own package name, along with a marker saying it
            // came from the unlock flow.
            Intent intent = new Intent(this, LockDeleteSelfPasswordActivity.class);
            intent.putExtra("lock_package_name", "com.elrerel.lock");
            intent.putExtra("lock_from", "lock_from_unlock");
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super, so no event can reach this activity's views after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class AppLoadTask extends AsyncTask<Void, Void, List<CommLockInfo>> {
        @Override
        protected List<CommLockInfo> doInBackground(Void... params) {
            // Uses a new helper for each load and closes it in finally, even when getAllApps
            // throws.
            LockDatabase database = new LockDatabase(LockMasterActivity.this);
            try {
                return database.getAllApps();
            } finally {
                database.close();
            }
        }

        @Override
        protected void onPostExecute(List<CommLockInfo> infos) {
            adapter.setItems(infos);
            int count = 0;
            for (CommLockInfo info : infos) {
                // An app counts as locked when its is_set_unlock flag is false. For example, flags
                // true, false, false give a count of 2.
                if (!info.isSetUnLock()) {
                    count++;
                }
            }
            countView.setText(String.valueOf(count));
        }
    }
}
