/*
 * Shows a summary screen: a header painted with a diagonal colour gradient, two counters and a
 * menu list. One counter shows days since the first launch and the other a total space figure, and
 * each climbs from zero over half a second. The gradient is first drawn after layout from the
 * shared progress colours, and later redrawn whenever an IntPair colour event arrives over
 * EventBus. The animators are rebuilt in each onResume. The space animation starts there, while
 * both animations start again whenever the fragment becomes visible to the user.
 */
package com.elrerel.clean.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elrerel.clean.cleaner.mod.CleanProgressColor;
import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.event.IntPair;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.adapter.MeMenuAdapter;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SummaryFragment extends Fragment {
    private MeMenuAdapter adapter;
    private View headerView;
    private TextView daysText;
    private TextView spaceText;
    private RecyclerView recyclerView;

    private ValueAnimator daysAnimator;
    private ValueAnimator spaceAnimator;

    public static SummaryFragment newInstance() {
        return new SummaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Registered before any view exists; onEvent checks headerView for null in case a colour
        // event arrives first. The matching unregister is in onDestroyView.
        EventBus.getDefault().register(SummaryFragment.this);

        View view = inflater.inflate(R.layout.f_sum, container, false);

        headerView = (View) view.findViewById(R.id.me_header);
        daysText = (TextView) view.findViewById(R.id.me_days);
        spaceText = (TextView) view.findViewById(R.id.me_space);
        adapter = new MeMenuAdapter(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id
                .me_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager
                (getContext()));
        recyclerView.setAdapter(adapter);

        // The gradient spans the header's width and height, which are zero until laid out, so
        // painting waits for the first global layout.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                           ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // If the fragment has detached, it returns early and leaves the listener in place.
                if (getContext() == null) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    headerView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    headerView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }

                int start = CleanProgressColor.getInstance()
                        .getStartColor();
                int end = CleanProgressColor.getInstance().getEndColor();
                ShapeDrawable background = new ShapeDrawable(new
                        RectShape());
                // The gradient runs from the top-left to the bottom-right corner; CLAMP repeats
                // the edge colours past those points.
                background.getPaint().setShader(new LinearGradient(0,
                        0, headerView.getWidth(), headerView.getHeight
                        (), start, end, Shader.TileMode.CLAMP));
                headerView.setBackgroundDrawable(background);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppSettings mSetting = new
                AppSettings(getContext());
        if (adapter != null) {
            adapter.refresh();
        }

        // Whole days since the first launch, counting the current day
        daysAnimator = ValueAnimator.ofFloat
                (0f, (System.currentTimeMillis() - mSetting
                        .getFirstLaunch()) / (1000 * 60 * 60 * 24) + 1f);
        // If 36 hours have passed since the first launch, integer division gives 1, so the counter
        // animates from 0 to 2.
        daysAnimator.setDuration(500);
        daysAnimator.addUpdateListener(new ValueAnimator
                .AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (daysText == null || getContext() == null) {
                    return;
                }
                // The animated float is rounded to a whole number before being formatted into the
                // day string.
                daysText.setText(getContext().getString(R.string
                                .me_days
                        , Math.round((Float)
                                animation.getAnimatedValue())));
            }
        });

        // The second element of the split size is used as the unit label appended after the
        // animated number.
        final String spaceUnit = MemoryFormatter.splitSize(mSetting
                .getTotalSpace())[1];
        Logger.log("MFragment", "total size = " +
                MemoryFormatter.toUnitValue(mSetting
                        .getTotalSpace()));
        // The animation ends at the total space expressed as a plain number, from the same stored
        // total as the unit label.
        spaceAnimator = ValueAnimator.ofFloat(0f, (float) MemoryFormatter
                .toUnitValue(mSetting.getTotalSpace()));
        spaceAnimator.setDuration(500);
        spaceAnimator.addUpdateListener(new ValueAnimator
                .AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (spaceText == null) {
                    return;
                }
                // The pattern groups thousands and keeps at most one decimal, so 1234.56 shows as
                // "1,234.6" and 0 as "0".
                DecimalFormat format = new DecimalFormat("#,##0.#");
                spaceText.setText(format.format(animation
                        .getAnimatedValue()) + " " + spaceUnit);
            }
        });
        // Only the space animation starts here; the days animation starts from setUserVisibleHint.
        spaceAnimator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(SummaryFragment.this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before the first onResume, while both animators are still
        // null, in which case nothing starts.
        if (isVisibleToUser && daysAnimator != null && spaceAnimator != null) {
            daysAnimator.start();
            spaceAnimator.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPair pair) {
        // pair.first and pair.second become the start and end colours of a new diagonal gradient
        // sized to the current header bounds.
        if (headerView != null) {
            ShapeDrawable background = new ShapeDrawable(new
                    RectShape());
            background.getPaint().setShader(new LinearGradient(0,
                    0, headerView.getWidth(), headerView.getHeight
                    (), pair.first, pair.second, Shader.TileMode.CLAMP));
            headerView.setBackgroundDrawable(background);
        }
    }
}
