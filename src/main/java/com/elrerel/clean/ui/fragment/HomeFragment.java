/*
 * Builds the home screen: a toolbar, a lock icon and a vertically spaced list whose adapter is
 * created only after the first layout pass, once the list height is known. The adapter also
 * receives the current memory info at that point. Registration with the default EventBus happens
 * in onCreateView and is undone in onDestroyView, which also releases the adapter. While
 * registered, colour events recolour the toolbar and adapter, and memory events feed the adapter.
 * Scrolling while the down guide is still unshown posts a BoolHolder, and tapping the lock icon
 * posts an AppLockEvent.
 */
package com.elrerel.clean.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.elrerel.clean.cleaner.mod.MemoryMonitor;
import com.elrerel.clean.event.AppLockEvent;
import com.elrerel.clean.event.BoolHolder;
import com.elrerel.clean.event.IntPair;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.SActivity;
import com.elrerel.clean.ui.adapter.HomeAdapter;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements Toolbar
        .OnMenuItemClickListener {
    private HomeAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView lockIcon;
    /**
     * Spacing unit in pixels from resources; the item decoration scales it into top, bottom and
     * side offsets.
     */
    private int itemMargin;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle
                                     savedInstanceState) {
        View view = inflater.inflate(R.layout.f_homepage, container, false);

        itemMargin = getResources().getDimensionPixelSize(R.dimen.recycler_view_item_margin);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        recyclerView = (RecyclerView) view.findViewById(R.id.homeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Adapter position of this child, compared with the item count to single out the
                // first and last rows.
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();

                // The first item spans the full width without a top gap; the last one gets extra bottom space
                outRect.top = (pos == 0) ? 0 : itemMargin;
                outRect.bottom = (pos == count - 1) ? (2 * itemMargin) : itemMargin;

                // Sides use double margin except for the first row; with an 8px margin and 3
                // items, row 0 gets 0/0/8 (sides/top/bottom), row 1 gets 16/8/8 and row 2 gets
                // 16/8/16.
                outRect.right = outRect.left = (pos == 0) ? 0 : (2 * itemMargin);
            }
        });
        // The adapter needs the list's measured height, which is only available after layout, so
        // creation waits for the first global layout.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older devices need the
                // older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener first makes the adapter get built once instead of on
                    // every later layout pass.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int height = recyclerView.getHeight();
                Logger.log("HFragment", "height:" + height);
                // Until this runs, adapter stays null, which is why onResume, onDestroyView and
                // both event handlers check it.
                adapter = new HomeAdapter(getContext(), height, MemoryMonitor.getInstance().getMemoryInfo());
                recyclerView.setAdapter(adapter);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll callbacks can arrive after the fragment has detached, when there is no
                // context to read settings from.
                if (getContext() == null) {
                    return;
                }

                AppSettings settings = new AppSettings(getContext());
                if (settings == null) {
                    return;
                }

                // A BoolHolder with flag true is posted on every scroll state change until the
                // settings report the down guide as shown.
                if (!settings.isDownGuideShown()) {
                    BoolHolder holder = new BoolHolder();
                    holder.flag = true;
                    EventBus.getDefault().post(holder);
                }
            }
        });

        lockIcon = (ImageView) view.findViewById(R.id.app_lock);
        if (lockIcon != null) {
            updateLockIcon();
            lockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new AppLockEvent());
                }
            });
        }

        // Registered only after the toolbar and adapter fields are set up, so the MAIN-thread
        // handlers below find views to update; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(HomeFragment.this);

        return view;
    }

    private void updateLockIcon() {
        if (lockIcon != null) {
            // The "is_lock" value falls back to true when it has never been stored, so the
            // ic_lock_new image is the default.
            boolean lock = LockManager.getInstance().getBoolean("is_lock", true);
            if (lock) {
                lockIcon.setImageResource(R.mipmap.ic_lock_new);
            } else {
                lockIcon.setImageResource(R.mipmap.ic_lock);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(HomeFragment.this);

        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the adapter on each return to the foreground, as long as the first layout has
        // already created it.
        if (adapter != null) {
            adapter.refresh();
        }

        updateLockIcon();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPair pair) {
        Logger.log("HFragment", "ChangeColor: " + pair.first);
        if (toolbar != null) {
            toolbar.setBackgroundColor(pair.first);
        }

        if (adapter != null) {
            adapter.changeColor(pair);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MemoryMonitor.MemoryEvent event) {
        if (adapter != null) {
            adapter.refreshMemoryInfo(event.memoryInfo);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the settings item opens the settings activity; any other item does nothing.
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(getContext(), SActivity.class);
            getContext().startActivity(intent);
            return false;
        }
        return false;
    }
}
