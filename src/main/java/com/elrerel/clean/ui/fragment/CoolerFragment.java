/*
 * Runs a phone-cooling screen: it reads a battery temperature, plays fan and snow animations while
 * a running-app scan and boost report back through CoolerHandler, then plays a timed chain of
 * steps that recolors the banner, hides the fan, shrinks the banner around a check icon and
 * finally swaps in a result card list. All progress travels as Handler messages, and each timed
 * step posts the next one, so the fragment's handler field is the shared thread of control. When
 * the best-status flag is set, the scan and fan are skipped and the chain starts at
 * MSG_COOLER_FINISHED. While resumed, EventBus temperature events can lower the displayed reading
 * until the exit animation marks the result as shown.
 */
package com.elrerel.clean.ui.fragment;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.clean.config.TempFormatter;
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.event.DoubleValue;
import com.elrerel.clean.event.IntValue;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.adapter.ResultCardAdapter;
import com.elrerel.clean.ui.dialog.RateUsManager;
import com.elrerel.clean.ui.view.widgets.BoostFanAnimationView;
import com.elrerel.clean.ui.view.widgets.SnowView;
import com.elrerel.clean.ui.view.widgets.SpringInterpolator;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be created through newInstance, because onCreateView reads the best-status flag from the
 * arguments and would fail on a fragment that has none.
 */
public class CoolerFragment extends Fragment {
    private static final String TAG = "CFragment";

    private static final String EXTRA_KEY_BEST_STATUS = "best_status";

    /**
     * Codes 0 to 5 cover the scan and boost stages, which the handler routes to methods; codes
     * 1000 to 1003 are timed steps that the handler posts to itself, each scheduling the next.
     */
    private static final int MSG_ON_GET_STARTED = 0;
    private static final int MSG_ON_GET_APP = 1;
    private static final int MSG_ON_GET_FINISHED = 2;
    private static final int MSG_ON_BOOST_START = 3;
    private static final int MSG_ON_BOOST_IN_PROGRESS = 4;
    private static final int MSG_ON_BOOST_FINISHED = 5;
    /**
     * This value is a message code, not a delay; the 5000 ms wait is set where this message is
     * posted.
     */
    private static final int MSG_COOLER_DELAY = 1000;
    private static final int MSG_COOLER_FINISHED = 1001;
    private static final int MSG_START_REVEAL_RESULT_ANIM = 1002;
    private static final int MSG_START_SHOW_RESULT = 1003;

    /**
     * When true, the fan and snow stay hidden, no scan or boost runs, the banner starts in the
     * primary color and temperature events are ignored.
     */
    private boolean bestStatus;

    /**
     * Filled one app at a time by MSG_ON_GET_APP and handed to the boost on MSG_ON_GET_FINISHED;
     * it is created only when null, so it survives a view being rebuilt.
     */
    private List<RunningAppInfo> runningApps;

    private RecyclerView recyclerView;
    private int cardSpace;

    private BoostFanAnimationView coolerView;
    private SnowView snowView;
    private ImageView resultIcon;
    private View tempInfoContainer;
    /**
     * Full pixel width of the result icon, recorded at first layout; the reveal step places the
     * text using 35% of it.
     */
    private int iconWidth;
    private int containerMargin;
    private TextView infoText;
    /**
     * lowestTemp starts equal to initialTemp and only ever decreases, so their difference is the
     * drop shown at the end.
     */
    public float initialTemp;
    public float lowestTemp;
    private String containerTitle;
    private int primaryColor;
    private int hotColor;

    /**
     * Set to null in onDestroyView; CoolerHandler compares itself with this field and drops any
     * message once they differ.
     */
    private CoolerHandler handler;
    private ResultCardAdapter resultAdapter;

    /**
     * Stores the flag in the arguments bundle so it survives the fragment being recreated by the
     * system.
     */
    public static CoolerFragment newInstance(boolean isBestStatus) {
        CoolerFragment fragment = new CoolerFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_BEST_STATUS, isBestStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering only between onResume and onPause means temperature events reach onEvent
        // only while the fragment is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Reads the flag written by newInstance; getArguments() is null for a fragment built any
        // other way, and this line would then throw.
        bestStatus = getArguments().getBoolean(EXTRA_KEY_BEST_STATUS);
        containerMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        hotColor = getContext().getResources().getColor(R.color.temp_red_hot);
        primaryColor = getContext().getResources().getColor(R.color.colorPrimary);

        final View root = inflater.inflate(R.layout.f_cooling, container, false);
        resultIcon = (ImageView) root.findViewById(R.id.yes);
        infoText = (TextView) root.findViewById(R.id.cooling_info);
        tempInfoContainer = root.findViewById(R.id.temp_info_container);
        coolerView = (BoostFanAnimationView) root.findViewById(R.id.cooler_viewgroup);
        snowView = (SnowView) root.findViewById(R.id.snow_view);
        // The banner starts hot red for a real cooling run; animateTempColor later fades it to the
        // primary color, while best status starts it there directly.
        tempInfoContainer.setBackgroundColor(bestStatus ? primaryColor : hotColor);

        if (bestStatus) {
            coolerView.setVisibility(View.INVISIBLE);
            snowView.setVisibility(View.INVISIBLE);
        }

        // With lowestTemp equal to initialTemp the drop is 0 until a lower reading arrives, so
        // showDropResult would show the generic message.
        initialTemp = BatteryTemperatureData.getInstance().getTemperature();
        lowestTemp = initialTemp;
        showCurrentTemp();

        if (runningApps == null) {
            runningApps = new ArrayList<>();
        }

        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();

                // With cardSpace of 8 px, the first item gets no insets, so it spans the full
                // width; later items get 8 px on top and 16 px on each side, and the last item
                // gets a 16 px bottom instead of 8 px.
                outRect.top = (position == 0) ? 0 : cardSpace;
                int sidePadding = (position == 0) ? 0 : 2 * cardSpace;
                outRect.right = sidePadding;
                outRect.left = sidePadding;
                outRect.bottom = (position == count - 1) ? 2 * cardSpace : cardSpace;
            }
        });

        handler = new CoolerHandler(this);
        containerTitle = getString(R.string.temp_info_container);
        // The layout work below needs real view sizes, which are zero before the first layout
        // pass, so it runs in a one-shot global layout listener.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so this setup runs once; the old method name
                // is needed below JELLY_BEAN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if (!bestStatus) {
                    if (coolerView != null && snowView != null) {
                        coolerView.startAnimation();
                        snowView.startAnimation();
                    }
                }

                // Center the result icon over the cooler view
                int verticalMargin = (coolerView.getHeight() - resultIcon.getHeight()) / 2;
                int horizontalMargin = (coolerView.getWidth() - resultIcon.getWidth()) / 2;
                RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(resultIcon.getWidth(), resultIcon.getHeight());
                // The icon is given fixed-size params with top and left margins; for example, a
                // 400 px wide cooler with a 100 px icon gives a horizontal margin of 150, and the
                // cooler's left offset is added to that.
                yesParams.setMargins(horizontalMargin + coolerView.getLeft(), verticalMargin + coolerView.getTop(), 0, 0);
                resultIcon.setLayoutParams(yesParams);
                // Saved for animateRevealResult, which needs the full icon width after the shrink
                // animation has changed it.
                iconWidth = yesParams.width;

                // The current gap between the text's bottom and the container's bottom is kept as
                // an explicit bottom margin, so the text stays in place and infoMarginAnim can
                // later animate from this value.
                int bottomMargin = tempInfoContainer.getHeight() - infoText.getBottom();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, bottomMargin);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                infoText.setLayoutParams(params);

                // The scan's messages drive the whole chain for a real run, while best status
                // skips straight to the exit step with no scan or boost.
                if (!bestStatus) {
                    BoostEngine.AppScanner.scan(handler);
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_COOLER_FINISHED));
                }
            }
        });

        return root;
    }

    /**
     * The event's value is only logged; the shown temperature comes from BatteryTemperatureData,
     * and only a reading below the lowest so far updates the text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DoubleValue doubleValue) {
        Logger.log(TAG, "OnGetCpuTemperature:" + doubleValue.value);
        if (bestStatus) return;

        float temp = BatteryTemperatureData.getInstance().getTemperature();
        if (temp < lowestTemp) {
            lowestTemp = temp;
            showCurrentTemp();
        }
    }

    /**
     * Does nothing once animationDone is set, so a late temperature event cannot overwrite the
     * drop result, and does nothing without a context after detach.
     */
    private void showCurrentTemp() {
        Context context = getContext();
        if (context != null && !animationDone) {
            TextAppearanceSpan labelSpan = new TextAppearanceSpan(getContext(), R.style.TempLabelStyle);
            TextAppearanceSpan tempSpan = new TextAppearanceSpan(getContext(), R.style.TempNumStyleWhite);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            int start1 = builder.length();
            builder.append(context.getString(R.string.cooling_down_label));
            builder.setSpan(labelSpan, start1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int start2 = builder.length();
            builder.append(TempFormatter.format(context, lowestTemp, false));
            builder.setSpan(tempSpan, start2, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            infoText.setText(builder);
        }
    }

    private void onGetStarted() {
    }

    private void onGetFinished() {
        // Boost progress messages go through the same CoolerHandler as the scan, so they share
        // its switch and are dropped together with it when the view is destroyed.
        BoostEngine.AppScanner.boost(runningApps, handler);
    }

    /**
     * Called on the main thread by CoolerHandler, so the list is only touched from that thread.
     */
    private void addApp(RunningAppInfo app) {
        runningApps.add(app);
    }

    private void onBoostStart() {
    }

    /**
     * Set at the end of animateCoolerExit; from then on showCurrentTemp leaves infoText alone.
     */
    private boolean animationDone = false;

    /**
     * Fan and snow stop, shrink to 20% and fade out over 400 ms, while the check icon springs from
     * 20% to full size and fades in after a 600 ms delay; the icon therefore settles at 1200 ms,
     * the same wait the handler uses before the reveal step.
     */
    private void animateCoolerExit() {
        if (!bestStatus) {
            if (coolerView != null) {
                // stopAnimation is called only when the view reports itself activated;
                // clearAnimation runs either way.
                if (coolerView.isActivated()) {
                    coolerView.stopAnimation();
                }
                coolerView.clearAnimation();
            }
            if (snowView != null) {
                if (snowView.isActivated()) {
                    snowView.stopAnimation();
                }
                snowView.clearAnimation();
            }

            ObjectAnimator mCoolerScaleXAnim = ObjectAnimator.ofFloat(coolerView, "scaleX", 1f, 0.2f);
            ObjectAnimator mCoolerScaleYAnim = ObjectAnimator.ofFloat(coolerView, "scaleY", 1f, 0.2f);
            ObjectAnimator mCoolerAlphaAnim = ObjectAnimator.ofFloat(coolerView, "alpha", 1f, 0f);
            mCoolerScaleXAnim.setInterpolator(new DecelerateInterpolator());
            mCoolerScaleYAnim.setInterpolator(new DecelerateInterpolator());
            mCoolerScaleXAnim.setDuration(400);
            mCoolerScaleYAnim.setDuration(400);
            mCoolerAlphaAnim.setDuration(400);


            ObjectAnimator mSnowScaleXAnim = ObjectAnimator.ofFloat(snowView, "scaleX", 1f, 0.2f);
            ObjectAnimator mSnowScaleYAnim = ObjectAnimator.ofFloat(snowView, "scaleY", 1f, 0.2f);
            ObjectAnimator mSnowAlphaAnim = ObjectAnimator.ofFloat(snowView, "alpha", 1f, 0f);
            mSnowScaleXAnim.setInterpolator(new DecelerateInterpolator());
            mSnowScaleYAnim.setInterpolator(new DecelerateInterpolator());
            mSnowScaleXAnim.setDuration(400);
            mSnowScaleYAnim.setDuration(400);
            mSnowAlphaAnim.setDuration(400);

            mCoolerScaleXAnim.start();
            mCoolerScaleYAnim.start();
            mCoolerAlphaAnim.start();

            mSnowScaleXAnim.start();
            mSnowScaleYAnim.start();
            mSnowAlphaAnim.start();
        }


        // These icon animations run in best status too, where the fan was never shown.
        ObjectAnimator yesScaleXAnim = ObjectAnimator.ofFloat(resultIcon, "scaleX", 0.2f, 1f);
        ObjectAnimator yesScaleYAnim = ObjectAnimator.ofFloat(resultIcon, "scaleY", 0.2f, 1f);
        ObjectAnimator yesAlphaxAnim = ObjectAnimator.ofFloat(resultIcon, "alpha", 0f, 1f);
        yesScaleXAnim.setInterpolator(new SpringInterpolator(0.2, 12.0));
        yesScaleYAnim.setInterpolator(new SpringInterpolator(0.2, 12.0));
        yesScaleXAnim.setStartDelay(600);
        yesScaleYAnim.setStartDelay(600);
        yesAlphaxAnim.setStartDelay(600);
        yesScaleXAnim.setDuration(600);
        yesScaleYAnim.setDuration(600);
        yesAlphaxAnim.setDuration(600);

        yesScaleXAnim.start();
        yesScaleYAnim.start();
        yesAlphaxAnim.start();

        // Set even before the animators finish, so temperature updates stop as soon as the exit
        // begins.
        animationDone = true;

    }

    /**
     * Shrinks the banner, shrinks the icon to 35% and moves it up and left, hides the text while
     * things move, then places the text beside the icon and fades it in; all movement lasts 600
     * ms, matching the delay before showResultList.
     */
    private void animateRevealResult() {
        // Shrink the info container
        ValueAnimator shrinkTemInfoContainerAnim = ValueAnimator.ofFloat(tempInfoContainer.getHeight(), (containerMargin * 2 + resultIcon.getHeight() * 0.35f));
        shrinkTemInfoContainerAnim.setInterpolator(new DecelerateInterpolator());
        shrinkTemInfoContainerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = tempInfoContainer.getLayoutParams();
                params.height = Math.round((Float) animation.getAnimatedValue());
                tempInfoContainer.setLayoutParams(params);
            }
        });
        shrinkTemInfoContainerAnim.setDuration(600);
        shrinkTemInfoContainerAnim.start();

        // The start size and padding are captured before the animators change the layout params,
        // so each frame scales from the original values.
        final int initialWidth = resultIcon.getWidth();
        final int paddingLeft = resultIcon.getPaddingLeft();

        // Shrink the yes
        final int top = resultIcon.getTop();
        final int left = resultIcon.getLeft();
        ValueAnimator shrinkYesValueAnim = ValueAnimator.ofFloat(1f, 0.35f);
        shrinkYesValueAnim.setInterpolator(new DecelerateInterpolator());
        shrinkYesValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                // Width and height both take the scaled width, keeping the icon square; with a 200
                // px width and 20 px padding, ratio 0.35 gives 70 px and 7 px.
                int newWidth = (int) (initialWidth * ratio);
                int newPadding = (int) (paddingLeft * ratio);
                ViewGroup.LayoutParams params = resultIcon.getLayoutParams();
                params.width = newWidth;
                params.height = newWidth;
                resultIcon.setLayoutParams(params);
                resultIcon.setPadding(newPadding, newPadding, newPadding, newPadding);
            }
        });
        shrinkYesValueAnim.setDuration(600);
        shrinkYesValueAnim.start();

        // Hidden while the icon moves across, because the text's final position is set only when
        // yesTopAnim ends.
        infoText.setVisibility(View.INVISIBLE);


        ValueAnimator yesTopAnim = ValueAnimator.ofInt(top, containerMargin);
        yesTopAnim.setInterpolator(new DecelerateInterpolator());
        yesTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int topMargin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultIcon.getLayoutParams();
                params.topMargin = topMargin;
                resultIcon.setLayoutParams(params);
            }
        });
        yesTopAnim.setDuration(600);
        yesTopAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                infoText.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Centers the icon-plus-text group, then starts the text just past the icon and
                // its gap; with a 1080 px container, 300 px text, a 200 px icon (70 px at 35%) and
                // a 16 px margin, the group's left edge is (1080 - 300 - 70 - 16) / 2 = 347, so
                // the text starts at 347 + 86 = 433.
                double padding = (tempInfoContainer.getWidth() - infoText.getMeasuredWidth() - iconWidth * 0.35 - containerMargin) / 2;
                padding += iconWidth * 0.35 + containerMargin;
                params.leftMargin = (int) padding;
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                infoText.setLayoutParams(params);

                ObjectAnimator infoFadeInAnim = ObjectAnimator.ofFloat(infoText, "alpha", 0f, 1f);
                infoFadeInAnim.setInterpolator(new DecelerateInterpolator());
                infoFadeInAnim.setDuration(300);
                infoFadeInAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The result text is set before measuring, so the measured width below is that of the drop
        // message; measure(0, 0) asks for the text's natural, unconstrained size.
        showDropResult();
        infoText.measure(0, 0);
        // Uses the same centering formula as the end listener, so the icon's final left margin is
        // exactly where the text's offset expects the icon to start.
        float firstPadding = (tempInfoContainer.getWidth() - infoText.getMeasuredWidth() - resultIcon.getWidth() * 0.35f - containerMargin) / 2f;
        ValueAnimator yesLeftAnim = ValueAnimator.ofFloat(left, firstPadding);
        yesLeftAnim.setInterpolator(new DecelerateInterpolator());
        yesLeftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int leftMargin = Math.round((Float) animation.getAnimatedValue());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultIcon.getLayoutParams();
                params.leftMargin = leftMargin;
                Logger.log(TAG, "yes leftMargin = " + params.leftMargin);
                resultIcon.setLayoutParams(params);
            }
        });
        yesLeftAnim.setDuration(600);

        // The left and top animators share the 600 ms duration, so the icon moves diagonally; only
        // the top animator carries the listener that brings the text back.
        yesLeftAnim.start();
        yesTopAnim.start();

        // Animates from the bottom margin set at first layout toward containerMargin, in step with
        // the banner shrinking.
        int initialMargin = ((RelativeLayout.LayoutParams) infoText.getLayoutParams()).bottomMargin;
        ValueAnimator infoMarginAnim = ValueAnimator.ofInt(initialMargin, containerMargin);
        infoMarginAnim.setInterpolator(new DecelerateInterpolator());
        infoMarginAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
                params.bottomMargin = (int) animation.getAnimatedValue();
                infoText.setLayoutParams(params);
            }
        });
        infoMarginAnim.setDuration(600);
        infoMarginAnim.start();

        // The interstitial is shown only when the activity is still alive and the ad has already
        // loaded, so nothing waits on a network load here.
        if(null != getActivity() && !getActivity().isFinishing()) {
            if (NativeModel.getInstanceFor(getActivity(),NativeModel.coolerInInterstitial).isLoaded()) {
                NativeModel.getInstanceFor(getActivity(), NativeModel.coolerInInterstitial).show();
            }
        }
    }

    /**
     * Records the cooler time even when the activity is finishing, then builds the result list
     * only if the activity is still usable.
     */
    private void showResultList() {
        Context context = getContext();
        if (context != null) {
            new AppSettings(context).updateLastCoolerTime();
        }
        if (null != getActivity() && !getActivity().isFinishing()) {
            // The banner is detached before it goes to ResultCardAdapter, because a view that
            // still had a parent could not be added to another layout.
            if (tempInfoContainer != null && tempInfoContainer.getParent() != null) {
                ViewGroup parent = (ViewGroup) tempInfoContainer.getParent();
                if (parent != null) {
                    parent.removeView(tempInfoContainer);
                }
            }

            resultAdapter = new ResultCardAdapter(getActivity(), tempInfoContainer, recyclerView);
            recyclerView.setAdapter(resultAdapter);

            RateUsManager.create(getContext()).maybeShowDialog(getContext());
            StatisticManager.reportCoolerResult(getActivity());

        }
    }

    /**
     * Blends the banner from hot red to the primary color over 4000 ms through ArgbEvaluator,
     * which is the same wait the handler uses before the exit step; each frame's color is also
     * posted on EventBus as an IntValue.
     */
    private void animateTempColor() {
        if (getContext() == null) {
            return;
        }
        ValueAnimator tempBgAnim = new ValueAnimator();
        tempBgAnim.setIntValues(hotColor, primaryColor);
        tempBgAnim.setEvaluator(new ArgbEvaluator());
        tempBgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames that arrive after the fragment has left its activity are skipped, so
                // neither the event nor the view update happens.
                if (getActivity()== null)return;

                int color = (int) animation.getAnimatedValue();
                EventBus.getDefault().post(new IntValue(color));
                tempInfoContainer.setBackgroundColor(color);
            }
        });

        tempBgAnim.setDuration(4000);
        tempBgAnim.start();
    }

    private void showDropResult() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // For example, an initial reading of 41.5 and a lowest of 38.0 give a drop of 3.5, which
        // is formatted and shown; a drop of zero or less shows the generic result message instead.
        float diff = initialTemp - lowestTemp;

        TextAppearanceSpan labelSpan = new TextAppearanceSpan(getContext(), R.style.DroppedTempLabelStyle);
        TextAppearanceSpan tempSpan = new TextAppearanceSpan(getContext(), R.style.DroppedTempNumStyle);

        if (diff > 0.0f) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int start = builder.length();
            builder.append(getString(R.string.dropped_label));
            builder.setSpan(labelSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int end = builder.length();
            builder.append(TempFormatter.format(getContext(), diff, true));
            builder.setSpan(tempSpan, end, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            infoText.setText(builder);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int start = builder.length();
            builder.append(getString(R.string.cooler_result_message));
            builder.setSpan(labelSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            infoText.setText(builder);
        }

    }

    /**
     * Removing every pending message and nulling the field stops the timed chain; any message
     * still delivered later fails the identity check in handleMessage.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The adapter exists only if showResultList ran, so it is released only in that case.
        if (resultAdapter != null) {
            resultAdapter.release();
        }
        if (coolerView != null) {
            if (coolerView.isActivated()) {
                coolerView.stopAnimation();
            }
            coolerView.clearAnimation();
        }
        if (snowView != null) {
            if (snowView.isActivated()) {
                snowView.stopAnimation();
            }
            snowView.clearAnimation();
        }

    }

    /**
     * Static and holding the fragment only through a WeakReference, so queued or delayed messages
     * do not keep a destroyed fragment in memory.
     */
    private static final class CoolerHandler extends Handler {
        private WeakReference<CoolerFragment> fragmentRef;

        public CoolerHandler(CoolerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CoolerFragment fragment = fragmentRef.get();
            // Drops the message if the fragment was collected or if its view was destroyed, since
            // onDestroyView nulls the handler field.
            if (fragment == null || fragment.handler != this) return;
            switch (msg.what) {
                case MSG_ON_GET_STARTED:
                    Logger.log(TAG, "MSG_ON_GET_STARTED");
                    fragment.onGetStarted();
                    break;
                case MSG_ON_GET_APP:
                    Logger.log(TAG, "MSG_ON_GET_APP");
                    // For this code, msg.obj is expected to hold a RunningAppInfo; the cast fails
                    // for any other object.
                    fragment.addApp((RunningAppInfo) msg.obj);
                    break;
                case MSG_ON_GET_FINISHED:
                    Logger.log(TAG, "MSG_ON_GET_FINISHED");
                    fragment.onGetFinished();
                    break;
                case MSG_ON_BOOST_START:
                    Logger.log(TAG, "MSG_ON_BOOST_START");
                    fragment.onBoostStart();
                    break;
                case MSG_ON_BOOST_IN_PROGRESS:
                    Logger.log(TAG, "MSG_ON_BOOST_IN_PROGRESS");
                    // Progress is only logged; the screen does not change per app.
                    break;
                case MSG_ON_BOOST_FINISHED:
                    Logger.log(TAG, "MSG_ON_BOOST_FINISHED");
                    // Timeline after the boost ends: 5000 ms, then the color fade; 4000 ms, then
                    // the exit; 1200 ms, then the reveal; 600 ms, then the list, for 10.8 s in
                    // all. Best status enters at MSG_COOLER_FINISHED, so its list appears after
                    // 1.8 s.
                    sendMessageDelayed(obtainMessage(MSG_COOLER_DELAY), 5000);
                    break;
                case MSG_COOLER_DELAY:
                    Logger.log(TAG, "MSG_COOLER_DELAY");
                    fragment.animateTempColor();
                    sendMessageDelayed(obtainMessage(MSG_COOLER_FINISHED), 4000);
                    break;
                case MSG_COOLER_FINISHED:
                    Logger.log(TAG, "MSG_COOLER_FINISHED");
                    fragment.animateCoolerExit();
                    sendMessageDelayed(obtainMessage(MSG_START_REVEAL_RESULT_ANIM), 1200);
                    break;
                case MSG_START_REVEAL_RESULT_ANIM:
                    Logger.log(TAG, "MSG_START_REVEAL_RESULT_ANIM");
                    fragment.animateRevealResult();
                    sendMessageDelayed(obtainMessage(MSG_START_SHOW_RESULT), 600);
                    break;
                // This is the last step; nothing further is scheduled.
                case MSG_START_SHOW_RESULT:
                    Logger.log(TAG, "MSG_START_SHOW_RESULT");
                    fragment.showResultList();
                    break;
            }


        }

    }
}
