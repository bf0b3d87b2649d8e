/*
 * Lets the user review scan results by category. One checkable group is built per junk type from
 * the lists CleanModel holds, and they are shown in a fixed order. The header shows the model's
 * total size, and the line beneath it shows the currently selected size, which is re-read on every
 * JunkSelectionEvent. The temp and log group is added only when that list is non-empty, so there
 * are five or six groups.
 */
package com.elrerel.clean.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.cleaner.mod.CleanModel;
import com.elrerel.clean.event.JunkSelectionEvent;
import com.elrerel.clean.ui.adapter.JunkGroupAdapter;
import com.elrerel.clean.ui.adp.items.MultiCheckJunkTypeItem;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanningResultFragment extends Fragment {

    private RecyclerView recyclerView;
    private JunkGroupAdapter adapter;

    private TextView headerSizeText;
    private TextView headerSizeUnitText;
    private TextView selectedSizeText;

    /**
     * Filled by loadJunkTypes before the adapter is created, then passed to JunkGroupAdapter.
     */
    private List<MultiCheckJunkTypeItem> junkTypeItems = new ArrayList<>();

    public static ScanningResultFragment newInstance() {
        return new ScanningResultFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log("CSRFragment", "onAttach!");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("CSRFragment", "onDetach!");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkSelectionEvent event) {
        Logger.log("CSRFragment", "onEvent --> UpdateSelectedSize!");
        refreshSelectedSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before the adapter is built because the adapter receives this list.
        loadJunkTypes();

        View view = inflater.inflate(R.layout.f_clean_scanning_result, container, false);
        headerSizeText = (TextView) view.findViewById(R.id.header_junk_size);
        headerSizeUnitText = (TextView) view.findViewById(R.id.header_junk_size_unit);
        selectedSizeText = (TextView) view.findViewById(R.id.selected_size);
        // Must come after selectedSizeText is found, since it writes into that view.
        refreshSelectedSize();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new JunkGroupAdapter(junkTypeItems);
        recyclerView.setAdapter(adapter);

        // Header total is read once here; the header is not updated while this view is shown.
        String[] ret = MemoryFormatter.splitSize(CleanModel.getInstance().getTotalSize());
        headerSizeText.setText(ret[0]);
        headerSizeUnitText.setText(ret[1]);

        return view;
    }

    /**
     * The number and unit are joined with no space before being inserted into the
     * label_selected_fmt string. The step is skipped when the fragment is detached.
     */
    private void refreshSelectedSize() {
        if (getContext() != null) {
            String[] ret = MemoryFormatter.splitSize(CleanModel.getInstance().getTotalSelectedSize());
            selectedSizeText.setText(getContext().getString(R.string.label_selected_fmt, ret[0] + ret[1]));
        }
    }

    private void loadJunkTypes() {
        junkTypeItems.add(new MultiCheckJunkTypeItem(getString(R.string.cache_clean),
                CleanModel.getInstance().getAppCacheJunk()));
        junkTypeItems.add(new MultiCheckJunkTypeItem(getString(R.string.redisual_junk_files),
                CleanModel.getInstance().getResidualJunk()));
        junkTypeItems.add(new MultiCheckJunkTypeItem(getString(R.string.ad_junk),
                CleanModel.getInstance().getAdCacheJunk()));
        junkTypeItems.add(new MultiCheckJunkTypeItem(getString(R.string.apk_clean),
                CleanModel.getInstance().getObsoleteApkJunk()));
        junkTypeItems.add(new MultiCheckJunkTypeItem(getString(R.string.process_clean),
                CleanModel.getInstance().getRunningApps()));
        // An empty temp and log list adds no group at all, rather than an empty one.
        if (CleanModel.getInstance().getTmpLogJunk().size() > 0) {
            junkTypeItems.add(new MultiCheckJunkTypeItem(getString(R.string.junk_more_junks),
                    CleanModel.getInstance().getTmpLogJunk()));
        }
    }

}
