/*
 * Shows a live junk scan. Creating the view builds the list and then starts the scan. Each junk
 * item or running app that arrives causes the header to re-read the model's running total, and
 * each category-finished event is forwarded to the adapter. Event-bus registration spans onAttach
 * to onDetach, which is wider than the view's lifetime. Destroying the fragment stops the scan.
 */
package com.elrerel.clean.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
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
import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.a.mod.jk.type.JunkItem;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.ui.adapter.ScanItemsAdapter;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanningFragment extends Fragment {

    private RecyclerView recyclerView;
    private ScanItemsAdapter adapter;
    private TextView junkSizeText;
    private TextView junkSizeUnitText;

    /**
     * Base spacing in pixels for the list decoration, read from resources in onCreateView.
     */
    private int itemSpace;

    public static ScanningFragment newInstance() {
        return new ScanningFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log("CSFragment", "onAttach!");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("CSFragment", "onDetach!");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.CleanTypeEvent cleanTypeEvent) {
        Logger.log("CSFragment", "onEvent --> onScanningFinished!");
        if (adapter != null) {
            adapter.onScanFinished(cleanTypeEvent.type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JunkItem junkInfo) {
        Logger.log("CSFragment", "onEvent --> junkInfo:"+junkInfo.getName());
        String path = null;
        if (junkInfo instanceof BaseJunkInfo) {
            path = ((BaseJunkInfo) junkInfo).getPath();
        }
        if (path != null) {
        }
        long totalSize = CleanModel.getInstance().getTotalSize();
        Logger.log("CSFragment", "onEvent --> total size:"+totalSize);
        String[] ret = MemoryFormatter.splitSize(totalSize);
        junkSizeText.setText(ret[0]);
        junkSizeUnitText.setText(ret[1]);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RunningAppInfo runningAppInfo) {
        Logger.log("CSFragment", "onEvent --> RunningAppInfo:"+runningAppInfo.appName);
        long totalSize = CleanModel.getInstance().getTotalSize();
        Logger.log("CSFragment", "onEvent --> total size:"+totalSize);
        String[] ret = MemoryFormatter.splitSize(totalSize);
        junkSizeText.setText(ret[0]);
        junkSizeUnitText.setText(ret[1]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_clean_scanning, container, false);
        itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                // The first card gets twice the top space and the last card gets twice the bottom
                // space plus another 60 dp. Every card gets twice the space on each side.
                outRect.top = (position == 0) ? itemSpace * 2 : itemSpace;
                outRect.bottom = (position == itemCount - 1) ? itemSpace * 2+ AdUtils.dp2px(getContext(), 60f) : itemSpace;
                outRect.right = outRect.left = itemSpace * 2;
            }
        });
        adapter = new ScanItemsAdapter();
        recyclerView.setAdapter(adapter);

        junkSizeText = (TextView) view.findViewById(R.id.junk_size);
        junkSizeUnitText = (TextView) view.findViewById(R.id.junk_size_unit);

        // The scan starts only after the adapter is set, so category events have a list to update.
        CleanModel.getInstance().startScan(getContext());

        return view;
    }

    @Override
    public void onDestroy() {
        // The scan runs for the fragment's whole life, not just its view's, and stops here.
        super.onDestroy();
        Logger.log("thread", "onDestroy");
        CleanModel.getInstance().stopScan();
    }

}
