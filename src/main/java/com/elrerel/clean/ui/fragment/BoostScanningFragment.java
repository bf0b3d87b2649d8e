/*
 * Runs the scan of running apps and lets the user choose which ones to boost. onCreateView starts
 * BoostEngine.AppScanner.scan with a ScanningHandler, whose messages add each found app to a
 * RunningAppsAdapter and make the boost button visible when the scan finishes. The adapter reports
 * selection changes through onSelectionChanged, which rewrites the freeable-memory text and the
 * button label. Pressing boost stores the adapter's app list in RunningAppModel and posts a
 * BoostEvent on EventBus; BoostResultFragment later reads that same list through getSelectedApps.
 */
package com.elrerel.clean.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.cleaner.mod.CleanProgressColor;
import com.elrerel.clean.memory.mod.running.RunningAppModel;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.event.BoostEvent;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.adapter.RunningAppsAdapter;
import com.elrerel.clean.ui.dialog.RateUsManager;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 用于boost scanning的fragment
 */
public class BoostScanningFragment extends Fragment implements View.OnClickListener, RunningAppsAdapter.SelectionListener {
    private TextView appsCountView;
    private TextView memoryView;
    private RecyclerView recyclerView;
	private AppCompatTextView boostButton;

    private RunningAppsAdapter adapter;
    private int itemSpacing;
    private RelativeLayout infoContainer;


    public static BoostScanningFragment newInstance() {
        return new BoostScanningFragment();
    }

    /**
     * Re-attaches the selection listener that onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setListener(this);
        }
    }

    /**
     * Detaches the listener so selection callbacks are not delivered while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.setListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_boost_scanning, container, false);

		boostButton = (AppCompatTextView)root.findViewById(R.id.btn_boost);
		boostButton.setOnClickListener(this);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_space);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        int itemCount = parent.getAdapter().getItemCount();
                        // With itemSpacing 8, the first item gets 16 on top and others get 8. The
                        // last item gets 16 plus 60 dp below so the button does not cover it, and
                        // every item gets 16 on each side.
                        outRect.top = position == 0 ? itemSpacing * 2 : itemSpacing;

                        // make the bottom have enough margin because
                        // the button will block the last item.
                        outRect.bottom = position == itemCount - 1 ? itemSpacing * 2 + AdUtils.dpToPx(getContext(), 60.0f) : itemSpacing;
                        outRect.left = outRect.right = itemSpacing * 2;
                    }
                }
        );
        appsCountView = (TextView) root.findViewById(R.id.apps_count);
        memoryView = (TextView) root.findViewById(R.id.memory_scanning);
        infoContainer = (RelativeLayout) root.findViewById(R.id.scanning_info_container);


        // The handler keeps only a weak reference, so scan results that arrive after the fragment
        // is collected are dropped.
        BoostEngine.AppScanner.scan(new ScanningHandler(this));

        appsCountView.setText(String.valueOf(0));
        // The initial call shows zero freeable memory and disables the button before any app is
        // found.
        onSelectionChanged(0, 0, 0);
        return root;
    }

    @Override
    public void onSelectionChanged(int selectedCount, int totalCount, long selectedSize) {
        // update memory size text top part
        String[] sizeParts = MemoryFormatter.splitSize(selectedSize);
        if(getContext() == null){
            return;
        }
        // The text is built as the number, then the unit followed by a newline, then the freeable
        // label on the second line.
        TextAppearanceSpan numberStyle = new TextAppearanceSpan(getContext(), R.style.MemSizeNumStyle);
        TextAppearanceSpan unitStyle = new TextAppearanceSpan(getContext(), R.style.MemSizeUnitStyle);
        TextAppearanceSpan bottomStyle = new TextAppearanceSpan(getContext(), R.style.MemSizePostFixStyle);

        int start;
        SpannableStringBuilder sb = new SpannableStringBuilder();

        start = sb.length();
        sb.append(sizeParts[0]);
        sb.setSpan(numberStyle, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = sb.length();
        sb.append(sizeParts[1] + "\n");
        sb.setSpan(unitStyle, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = sb.length();
        sb.append(getContext().getString(R.string.label_freeable));
        sb.setSpan(bottomStyle, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        memoryView.setText(sb);

        // enable / disable the boost button, and update its text
        if (boostButton != null) {
            // The button is enabled when the adapter reports any apps at all, not only when some
            // are selected; its label repeats the selected size.
            boolean enable = totalCount != 0;
            boostButton.setEnabled(enable);
            boostButton.setText(getString(R.string.common_btn_text, getString(R.string.card_action_mem), sizeParts[0], sizeParts[1]));
        }
    }

    private void showBoostButton() {
        if (getContext() == null) {
            return;
        }
        if (boostButton != null) {
            boostButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The statistic is reported only when the source is the boost button, but every click
        // routed here runs the boost.
        if (v == boostButton) {
            StatisticManager.reportBoostClick(getActivity());
        }
        performBoost();
    }

    private void performBoost() {
        if (getContext() == null) {
            return;
        }
        // The colour animation, last-boost time and rate counter update even before any adapter
        // exists; only the hand-off to the result screen needs the adapter.
        CleanProgressColor.getInstance().startColorAnimation();
        AppSettings appSettings = new AppSettings(getContext());
        appSettings.updateLastBoostTime();
        RateUsManager.create(getContext()).incrementBoostOrCleanTimes();
        if (adapter != null) {
            ArrayList<RunningAppInfo> apps = adapter.getApps();
            // The full adapter list is stored; BoostResultFragment reads it back and uses each
            // app's recommend flag.
            RunningAppModel.INSTANCE.setSelectedApps(apps);
            EventBus.getDefault().post(new BoostEvent());
        }


    }

    /**
     * The first found app creates the adapter and attaches it; later ones are added and the list
     * is scrolled back to the top. The count then shows the adapter's item count.
     */
    protected void addAppInfo(RunningAppInfo info) {
        if (adapter == null) {
            ArrayList<RunningAppInfo> apps = new ArrayList<>();
            apps.add(info);
            adapter = new RunningAppsAdapter(apps, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.addApp(info);
            recyclerView.scrollToPosition(0);
        }
        appsCountView.setText(String.valueOf(adapter.getItemCount()));
    }

    /**
     * Handles scan messages on the thread that created it; MSG_ON_GET_STARTED only logs.
     */
    private static final class ScanningHandler extends Handler {
        public static final int MSG_ON_GET_STARTED = 0;
        public static final int MSG_ON_GET_APP = 1;
        public static final int MSG_ON_GET_FINISHED = 2;

        private WeakReference<BoostScanningFragment> activityRef;


        public ScanningHandler(BoostScanningFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostScanningFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_GET_STARTED:
                    Logger.log("BSFragment", "MSG_ON_GET_STARTED");
                    break;
                case MSG_ON_GET_APP:
                    Logger.log("BSFragment", "MSG_ON_GET_APP");
                    // This case expects msg.obj to hold a RunningAppInfo.
                    activity.addAppInfo((RunningAppInfo) msg.obj);
                    break;
                case MSG_ON_GET_FINISHED:
                    activity.showBoostButton();
                    Logger.log("BSFragment", "MSG_ON_GET_FINISHED");
                    break;
            }

        }
    }
}
