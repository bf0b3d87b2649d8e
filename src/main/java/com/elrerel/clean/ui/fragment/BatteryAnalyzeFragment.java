/*
 * Runs a timed battery analysis that lists running apps found in the cached battery stats, so the
 * user can pick which ones to stop. When optimisation is requested, onCreateView starts a scan
 * whose AnalyzeHandler messages clear runningApps, fill it and then ask BatteryStatusMonitor to
 * refresh. Cached stats are read when a BatteryStatsUpdateEvent arrives. Results show only after
 * both that event and the ANALYZE_DELAY timeout have set their flags, in either order. With no
 * optimisation requested, or no matching apps, it kills all apps instead and posts
 * BatterySaverEvent.
 */
package com.elrerel.clean.ui.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elrerel.clean.config.AppInfoConverter;
import com.elrerel.clean.cleaner.mod.AppItem;
import com.elrerel.clean.cleaner.mod.AppKillHelper;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.event.BatterySaverEvent;
import com.elrerel.clean.event.BatteryStatsUpdateEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.adapter.DrainageAppAdapter;
import com.elrerel.clean.ui.view.widgets.ScanningAnimatorView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BatteryAnalyzeFragment extends Fragment implements View.OnClickListener {

    /**
     * Milliseconds before message 1000 fires onAnalyzeTimeout; results wait at least this long
     * even if stats arrive earlier.
     */
    private static final int ANALYZE_DELAY = 6000;

    private DrainageAppAdapter appAdapter;
    private ScanningAnimatorView scanningView;
    private TextView appCountLabel;
    private TextView saverMessageView;
    private RecyclerView appRecyclerView;
    private AppCompatTextView saveButton;
    private boolean needOptimize;
    private AnalyzeHandler handler;
    private View animLayer;

    //运行中的 {@link RunningAppInfo}.
    private HashMap<String, RunningAppInfo> runningApps = new HashMap<>();
    /**
     * Non-hidden stat entries whose package is in runningApps, sorted by AppItem's natural order
     * and rebuilt on every stats event.
     */
    private List<AppItem> powerConsumers = new ArrayList<>();

    /**
     * tryShowResults acts only when both flags are true; onCreateView resets them, so each new
     * view waits for both again.
     */
    private boolean statsUpdated = false;
    private boolean analyzeDelayReached = false;

    public static BatteryAnalyzeFragment newInstance(boolean needDoOptimize) {
        BatteryAnalyzeFragment fragment = new BatteryAnalyzeFragment();
        Bundle args = new Bundle();
        args.putBoolean("need_do_optimize", needDoOptimize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            // Each checked app is looked up by package in runningApps; both the matched running
            // entries and the converted checked apps are then passed to killApps.
            List<AppItem> targetApps = appAdapter.getCheckedApps();
            List<RunningAppInfo> targetRunningApps = new ArrayList<>();
            RunningAppInfo ri;
            for (AppItem sp : targetApps) {
                ri = runningApps.get(sp.getPackageName());
                targetRunningApps.add(ri);
            }
            AppKillHelper.killApps(targetRunningApps);
            AppKillHelper.killApps(AppInfoConverter.convert(targetApps));
            EventBus.getDefault().post(new BatterySaverEvent());

            // The report and the saved last-saver time need a context, so they are skipped once
            // the fragment is detached; the kills and the event above run regardless.
            if (getContext() != null) {
                StatisticManager.reportSaverClick(getActivity(), false);
                new AppSettings(getContext()).updateLastBatterySaverTime();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with unregister(this) in onDestroyView.
        EventBus.getDefault().register(this);

        final Bundle args = getArguments();
        // needOptimize decides both whether a scan starts below and what onAnalyzeTimeout does.
        needOptimize = args.getBoolean("need_do_optimize");

        final View rootLayout = inflater.inflate(R.layout.f_battery_analyze, container, false);
        animLayer = rootLayout.findViewById(R.id.anim_layer);

        saveButton = (AppCompatTextView) rootLayout.findViewById(R.id.btn_saver);
        saveButton.setOnClickListener(this);

        appCountLabel = (TextView) rootLayout.findViewById(R.id.running_app_label);
        saverMessageView = (TextView) rootLayout.findViewById(R.id.battery_saver_message);

        appRecyclerView = (RecyclerView) rootLayout.findViewById(R.id.recycler_view);
        appRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Spacing for a 4-column grid: double space on both sides and on the first item's top,
        // plus an extra 60 dp below the last row.
        appRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int space = getResources().getDimensionPixelSize(R.dimen.item_space);
                int childPosition = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                outRect.top = childPosition == 0 ? space * 2 : space;
                // index of the last grid row
                int itemRow = (int) Math.ceil(itemCount / 4.0) - 1;
                // childPosition / 4 is integer division, so ceil leaves it unchanged. With 10
                // items, itemRow is ceil(2.5) - 1 = 2, and positions 8 and 9 give 8/4 = 2 and 9/4
                // = 2, so both get the larger bottom offset.
                int visitRow = (int) Math.ceil(childPosition / 4);
                outRect.bottom = visitRow == itemRow ? space * 2 + AdUtils.dpToPx(getContext(), 60.0F) : space;
                outRect.left = outRect.right  = space * 2;
            }
        });

        scanningView = (ScanningAnimatorView) rootLayout.findViewById(R.id.scanningView);
        handler = new AnalyzeHandler(this);

        // The scan reports progress to handler as messages 0, 1 and 2; with no scan, runningApps
        // stays empty.
        if (needOptimize) {
            BoostEngine.AppScanner.scan(handler);
        }

        // The timeout message is queued in both modes; onDestroyView removes it if the view goes
        // first.
        handler.sendMessageDelayed(handler.obtainMessage(1000), ANALYZE_DELAY);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removes itself on the first layout pass, so the scanning animation starts
                    // once, after the view is measured; below API 16 the older method name is
                    // used.
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                scanningView.start();
            }
        });
        analyzeDelayReached = false;
        statsUpdated = false;
        return rootLayout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryStatsUpdateEvent event) {
        Logger.log("BAFragment", "OnBatteryStatsUpdate ....");
        // Keeps only non-hidden entries whose package the scan recorded, so apps missing from
        // runningApps never reach the list.
        List<AppItem> sippers = BatteryStatusMonitor.getInstance().getCachedStats();
        powerConsumers.clear();
        for (AppItem sp : sippers) {
            if (!sp.hidden) {
                final String pkgName = sp.getPackageName();
                if (runningApps.containsKey(pkgName)) {
                    powerConsumers.add(sp);
                }
            }
        }

        Collections.sort(powerConsumers);

        for (AppItem sp : powerConsumers) {
            Logger.log("BAFragment", "sipper: " + sp.getName() + ", pkg:"
                    + sp.getPackageName() + ", percent:" + sp.getPercent());
        }

        // Stats may arrive before or after the timeout; tryShowResults does nothing until the
        // other flag is also set.
        statsUpdated = true;
        tryShowResults();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Removing message 1000 keeps a pending timeout from killing apps after the view is gone.
        handler.removeMessages(1000);
        scanningView.stop();
    }

    /**
     * Clear running apps.
     */
    private void clearRunningApps() {
        runningApps.clear();
    }

    /**
     * Reset battery stats to get new stats.
     */
    private void resetBatteryStats() {
        BatteryStatusMonitor.getInstance().refresh();
    }

    private void addRunningApp(RunningAppInfo runningApp) {
        runningApps.put(runningApp.packageName, runningApp);
    }


    /**
     * Without optimisation, the timeout kills all apps in mode 0 at once; otherwise it marks the
     * delay as reached and leaves the decision to tryShowResults.
     */
    private void onAnalyzeTimeout() {
        if (!needOptimize) {
            AppKillHelper.setKillMode(0);
            AppKillHelper.killAll();
            EventBus.getDefault().post(new BatterySaverEvent());
        } else {
            analyzeDelayReached = true;
            tryShowResults();
        }
    }

    private void tryShowResults() {
        // Needs an activity and both flags; an empty consumer list falls back to the same kill-all
        // path as the non-optimising timeout.
        if (getActivity() != null && analyzeDelayReached && statsUpdated) {
            if (powerConsumers.size() > 0) {
                showResults(powerConsumers);
            } else {
                AppKillHelper.setKillMode(0);
                AppKillHelper.killAll();
                EventBus.getDefault().post(new BatterySaverEvent());
            }
        }
    }

    /**
     * Stops the animation, hides the animation layer and binds a new adapter. The label and button
     * text start at the full list size, and later selection changes update the button and message
     * through the listener.
     */
    private void showResults(List<AppItem> apps) {

        if (getActivity() == null) {
            return;
        }

        scanningView.stop();
        animLayer.setVisibility(View.INVISIBLE);
        appAdapter = new DrainageAppAdapter(apps);
        appAdapter.setSelectionListener(new DrainageAppAdapter.SelectionListener() {
            @Override
            public void onCountChanged(int selectedCount) {
                Logger.log("BAFragment", "onSelectionChanged:" + selectedCount);
                if (saveButton != null) {
                    // The button is disabled when nothing is selected, and its text shows the
                    // current selected count.
                    saveButton.setEnabled(selectedCount > 0);
                    saveButton.setText(getString(R.string.common_btn_text,
                            getString(R.string.battery_btn_text), String.valueOf(selectedCount),""));
                }
                updateSaverMessage(selectedCount);
            }
        });
        appRecyclerView.setAdapter(appAdapter);

        int appCount = 0;
        if (apps != null && !apps.isEmpty()) {
            appCount = apps.size();
        }
        appCountLabel.setText(getString(R.string.hibernate_apps_label, appCount));
        if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setText(getString(R.string.common_btn_text,
                    getString(R.string.battery_btn_text), String.valueOf(appCount),""));
        }
    }

    /**
     * Builds the message from styled pieces. With a selection it uses a prefix, then the adapter's
     * getSweepAngle value in the number style, then the unit text; with none it uses a single
     * message. Each span runs from the length captured before its append to the new length.
     */
    private void updateSaverMessage(int selected) {

        if(getActivity() == null || appAdapter == null) {
            return;
        }

        TextAppearanceSpan normalSpan = new TextAppearanceSpan(getContext(), R.style.SaverMessageNormalStyle);
        TextAppearanceSpan numSpan = new TextAppearanceSpan(getContext(), R.style.SaverMessageNumStyle);
        TextAppearanceSpan timeNormalSpan = new TextAppearanceSpan(getContext(), R.style.SaverMessageNormalStyle);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (selected > 0) {
            int s = builder.length();
            builder.append(getString(R.string.battery_save_message_prefix));
            builder.setSpan(normalSpan, s, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            s = builder.length();
            int minutes = appAdapter.getSweepAngle();
            builder.append(String.valueOf(minutes));
            builder.setSpan(numSpan, s, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            s = builder.length();
            builder.append(getString(R.string.battery_save_message_time_unit));
            builder.setSpan(timeNormalSpan, s, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            int s = builder.length();
            builder.append(getString(R.string.battery_save_message));
            builder.setSpan(normalSpan, s, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        saverMessageView.setText(builder);
    }

    /**
     * A static class with a weak reference, so queued messages, including the 6 second timeout, do
     * not keep a destroyed fragment alive; messages that arrive after the fragment is collected
     * are dropped.
     */
    private static final class AnalyzeHandler extends Handler {
        private WeakReference<BatteryAnalyzeFragment> ownerRef;

        public AnalyzeHandler(BatteryAnalyzeFragment owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BatteryAnalyzeFragment owner = ownerRef.get();

            if (owner == null) {
                return;
            }

            // Codes 0, 1 and 2 come from the scan (start, one app in msg.obj, finished), and 1000
            // comes from the timeout queued in onCreateView; other codes are ignored.
            switch (msg.what) {
                case 0:
                    Logger.log("BAFragment", "MSG_ON_GET_STARTED");
                    owner.clearRunningApps();
                    break;
                case 1:
                    Logger.log("BAFragment", "MSG_ON_GET_APP");
                    RunningAppInfo ai = (RunningAppInfo) msg.obj;
                    owner.addRunningApp(ai);
                    break;
                case 2:
                    Logger.log("BAFragment", "MSG_ON_GET_FINISHED");
                    owner.resetBatteryStats();
                    break;
                case 1000:
                    Logger.log("BAFragment", "MSG_ANALYZE_DELAY_REACHED");
                    owner.onAnalyzeTimeout();
                    break;
            }
        }
    }
}
