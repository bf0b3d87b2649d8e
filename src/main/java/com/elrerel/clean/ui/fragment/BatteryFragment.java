/*
 * Runs a battery-saver screen: on first layout it either kills the running apps one at a time
 * behind a boost animation or, when none are running, goes straight to the result. It then shrinks
 * a header holding the saved-time message and hands that header to a card list. Control moves
 * through messages: the scanner is prepared with MessageHandler, which routes kill-start,
 * kill-done and show-result messages back here, while delayHandler spaces out each next kill step.
 * The last kill (or onUpdate) starts the reveal animation, which posts the show-result message a
 * second later. killMode, set once in the layout listener, gates onUpdate, the delayed kill steps
 * and the cleanup in onDestroyView.
 */
package com.elrerel.clean.ui.fragment;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.clean.config.BoostAnimHelper;
import com.elrerel.clean.config.PermissionUtils;
import com.elrerel.clean.cleaner.mod.AppKillHelper;
import com.elrerel.clean.cleaner.mod.Callback;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.ui.act.BActivity;
import com.elrerel.clean.ui.adapter.ResultAdapter;
import com.elrerel.clean.ui.dialog.RateUsManager;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class BatteryFragment extends Fragment implements Callback {

    /**
     * Used twice: as the interval handed to the scanner in prepare, and as the wait between
     * starting the reveal and showing the result cards.
     */
    private static final int DELAY_TIME = 1000;
    /**
     * Pause after one app is killed before delayHandler asks the scanner for the next one.
     */
    private static final int DELAY_TIME_CPU = 1000;
    private static final String TAG = "BOFragment";

    private ImageView statusIcon;
    private TextView messageView;
    private MessageHandler handler;
    private RelativeLayout infoContainer;
    private int verticalMargin;
    private int horizontalMargin;
    /**
     * Width of the message text taken on first layout, before the text is repositioned;
     * startRevealAnim uses it to center the shrunken icon and the text together.
     */
    private int messageWidth;
    /**
     * Stays null until the first layout pass, so onUpdate and the delayed kill step do nothing
     * before a run has been chosen.
     */
    private KillMode killMode;
    private RecyclerView recyclerView;
    private BoostAnimHelper boostHelper;
    private ResultAdapter resultAdapter;
    private int cardSpace;

    public static BatteryFragment newInstance() {
        return new BatteryFragment();
    }

    /**
     * Passed to boostHelper.setup as its callback. During a kill run it ends the run early by
     * stopping the scanner and going straight to the reveal.
     */
    @Override
    public void onUpdate() {

        if (killMode == KillMode.NORMAL_KILL) {
            BoostEngine.AppScanner.stop();
            startRevealAnim();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // verticalMargin, horizontalMargin and cardSpace are read here because the layout
        // listener, the reveal animation and the item decoration all depend on them.
        final View view = inflater.inflate(R.layout.f_battery_optimize, container, false);
        messageView = (TextView) view.findViewById(R.id.battery_saver_message);
        statusIcon = (ImageView) view.findViewById(R.id.yes);
        infoContainer = (RelativeLayout) view.findViewById(R.id.saver_info_container);
        verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        horizontalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.result_message_horizontal_margin);
        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int itemPosition = parent.getChildAdapterPosition(view);
                final int count = parent.getAdapter().getItemCount();
                // The first card sits flush with no top or side offset. Every later card gets
                // cardSpace on top and twice that on each side. With cardSpace 8 the second card
                // has top 8, left and right 16, and bottom 8.
                outRect.top = itemPosition == 0 ? 0 : cardSpace;
                outRect.right = outRect.left = itemPosition == 0 ? 0 : cardSpace * 2;
                // Only the last card gets the doubled bottom gap, 16 with cardSpace 8. A list of
                // one card gets top 0, sides 0 and bottom 16.
                outRect.bottom = itemPosition == count - 1 ? cardSpace * 2 : cardSpace;
            }
        });
        boostHelper = new BoostAnimHelper();
        handler = new MessageHandler(this);
        // Fills in the message before layout so that the width captured in onGlobalLayout matches
        // the final text.
        setResultMessage(AppKillHelper.getSavedTime());
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the icon freeze and the kill run
                // start only once per view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Replaces the icon's params with its measured size and current left as an
                // explicit margin. The reveal animators can then change width, height and
                // leftMargin directly.
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(statusIcon.getWidth(), statusIcon.getHeight());
                imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                imageParams.setMargins(statusIcon.getLeft(), 0, 0, 0);
                statusIcon.setLayoutParams(imageParams);
                messageWidth = messageView.getWidth();
                Logger.debug("BOFragment", "width:" + messageWidth);
                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                mParams.addRule(RelativeLayout.RIGHT_OF, statusIcon.getId());
                mParams.leftMargin = horizontalMargin;
                messageView.setLayoutParams(mParams);
                // Fire anim
                if (getContext() == null) return;
                // The choice of mode is made here: a non-empty list starts a kill run, and an
                // empty one shows the result at once.
                List<RunningAppInfo> list = AppKillHelper.getRunningApps();
                if (list.size() > 0) {
                    killMode = KillMode.NORMAL_KILL;
                    boostHelper.setup(getContext(), "BatterySaver", BatteryFragment.this);
                    // On MIUI the boost animation is added inside this fragment's view; elsewhere
                    // it is attached to the window.
                    if (PermissionUtils.isMiui()) {
                        boostHelper.attachToView((ViewGroup) view);
                    } else {
                        boostHelper.attachToWindow(getContext());
                    }
                    // The scanner reports progress to MessageHandler. killNext starts the first
                    // kill, and each later kill is triggered from delayHandler.
                    BoostEngine.AppScanner.prepare(list, handler, DELAY_TIME);
                    BoostEngine.AppScanner.killNext();
                } else {
                    killMode = KillMode.NONE;
                    startRevealAnim();
                }
            }
        });

        BActivity activity = (BActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resultAdapter != null) {
            resultAdapter.release();
        }
        // The shared scanner is stopped only while this fragment's kill run still shows, as a
        // screen opened from the result cards may be scanning through it.
        if (killMode == KillMode.NORMAL_KILL && boostHelper != null && boostHelper.isShowing()) {
            BoostEngine.AppScanner.stop();
            boostHelper.finish("Normal Boost Finished");
        }
        delayHandler.removeCallbacksAndMessages(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * pos and total come from the message's arg1 and arg2. The animation is updated only while the
     * fragment is attached to an activity.
     */
    private void onAppKilling(RunningAppInfo appInfo, int pos, int total) {
        Logger.debug(TAG, "onSingleAppKilled: " + appInfo.appName);
        if (getActivity() != null) {
            boostHelper.showKillingApp(appInfo, pos, total);
        }
    }

    private void onAppKilled(RunningAppInfo appInfo, int pos, int total) {
        Logger.debug(TAG, "onSingleAppKilled: " + appInfo.appName + ", pos:" + pos + ", total:" + total);
        boostHelper.updateProgress();
        // pos counts from zero, so with total 3, pos 0 and 1 schedule a next step and pos 2 ends
        // the run.
        if (pos + 1 == total) {
            BoostEngine.AppScanner.stop();
            boostHelper.finish("Normal Boost Finished");
            startRevealAnim();
        } else {
            if (delayHandler != null) {
                // Dropping a pending step before posting a new one keeps at most one queued
                // killNext.
                if (delayHandler.hasMessages(0)) {
                    delayHandler.removeMessages(0);
                }
                delayHandler.sendEmptyMessageDelayed(0, DELAY_TIME_CPU);
            }
        }
    }

    /**
     * Reached from onUpdate, from the last kill, or directly when no apps were running. It
     * restores the action bar hidden in onCreateView and runs four animators together.
     */
    private void startRevealAnim() {
        final BActivity activity = (BActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
        }
        Logger.debug(TAG, "onStartRevealResultAnim");
        statusIcon.setVisibility(View.VISIBLE);
        // Collapses the header from its current height to twice verticalMargin plus the shrunken
        // icon height, which is 35% of the original.
        ValueAnimator maContainerAn = ValueAnimator.ofFloat(infoContainer.getHeight(), verticalMargin * 2 + statusIcon.getHeight() * 0.35f);
        maContainerAn.setInterpolator(new DecelerateInterpolator());
        maContainerAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = infoContainer.getLayoutParams();
                params.height = Math.round(((float) animation.getAnimatedValue()));
                infoContainer.setLayoutParams(params);
            }
        });
        maContainerAn.setDuration(600);
        maContainerAn.start();

        final int width = statusIcon.getWidth();
        final int statusPadding = statusIcon.getPaddingLeft();
        // Scales the icon's size and its padding by the same factor, from 1 down to 0.35, so the
        // padding keeps its share of the icon.
        ValueAnimator maSzAn = ValueAnimator.ofFloat(1.0f, 0.35f);
        maSzAn.setInterpolator(new DecelerateInterpolator());
        maSzAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                int pWidth = (int) (width * percent);
                int pLeft = (int) (percent * statusPadding);
                ViewGroup.LayoutParams params = statusIcon.getLayoutParams();
                params.width = pWidth;
                params.height = pWidth;
                statusIcon.setLayoutParams(params);
                statusIcon.setPadding(pLeft, pLeft, pLeft, pLeft);
            }
        });
        maSzAn.setDuration(600);
        maSzAn.start();

        int left = statusIcon.getLeft();
        // Left margin that centers the shrunken icon, the gap and the message as one row. With a
        // container 1080 wide, icon 300 (105 after shrinking), message 400 and gap 30: (1080 - 105
        // - 400 - 30) / 2 = 272.5, which truncates to 272.
        int destLeft = (int) ((infoContainer.getWidth() - width * 0.35f - messageWidth - horizontalMargin) / 2.0f);
        Logger.debug(TAG, "left:" + left + ", destLeft:" + destLeft + ", width:" + width + ", bC w:" + infoContainer.getWidth() + ", message w:" + messageWidth);
        ValueAnimator maLeftAn = ValueAnimator.ofInt(left, destLeft);
        maLeftAn.setInterpolator(new DecelerateInterpolator());
        maLeftAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
                params.leftMargin = value;
                statusIcon.setLayoutParams(params);
            }
        });
        maLeftAn.setDuration(600);
        maLeftAn.start();

        ValueAnimator maAlAn = ValueAnimator.ofFloat(0.0f, 1.0f);
        maAlAn.setInterpolator(new DecelerateInterpolator());
        maAlAn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                messageView.setScaleX(value);
                messageView.setScaleY(value);
            }
        });
        // The message pops in from zero scale only after the 600 ms header animation has finished.
        maAlAn.setStartDelay(600);
        maAlAn.setDuration(400);
        maAlAn.start();

        if (getActivity() != null && !getActivity().isFinishing() && NativeModel.getInstanceFor(getActivity(), NativeModel.saverInInterstitial).hasInterstitialReady()) {
            NativeModel.getInstanceFor(getActivity(), NativeModel.saverInInterstitial).showInterstitial();
        }

        // handler is null after onDestroyView, so no result is scheduled for a destroyed view.
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_RESULT), DELAY_TIME);
        }
    }

    /**
     * Runs from MSG_SHOW_RESULT and does nothing if the activity is gone or finishing.
     */
    private void showResult() {
        Logger.debug(TAG, "onShowResult!!!");
        if (getActivity() == null || getActivity().isFinishing()) return;
        StatisticManager.reportSaverResult(getActivity());
        // A view can have only one parent, so the header is detached from its layout before
        // ResultAdapter receives it.
        if (infoContainer != null && infoContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) infoContainer.getParent();
            if (parent != null) {
                parent.removeView(infoContainer);
            }
        }
        // The adapter is created once, so a repeated show-result message does not rebuild the
        // list.
        if (resultAdapter == null) {
            resultAdapter = new ResultAdapter(getActivity(), infoContainer);
            recyclerView.setAdapter(resultAdapter);
        }
        RateUsManager.create(getContext()).maybeShowDialog(getContext());
    }

    /**
     * count is the saved time from AppKillHelper. For 12, the text is prefix, "12" and unit, each
     * with its own style. For zero or less, a single plain "ok" message is shown instead.
     */
    private void setResultMessage(int count) {
        if (getContext() == null) return;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (count > 0) {
            // Separate span objects are needed because a span instance covers only one range;
            // setting the same object again would move it.
            TextAppearanceSpan numSpan = new TextAppearanceSpan(getContext(), R.style.SaverResultMessageNumStyle);
            TextAppearanceSpan normalSpan1 = new TextAppearanceSpan(getContext(), R.style.SaverResultMessageNormalStyle);
            TextAppearanceSpan normalSpan2 = new TextAppearanceSpan(getContext(), R.style.SaverResultMessageNormalStyle);
            int start = builder.length();
            builder.append(getContext().getString(R.string.battery_save_result_prefix));
            builder.setSpan(normalSpan1, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = builder.length();
            builder.append(String.valueOf(count));
            builder.setSpan(numSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = builder.length();
            builder.append(getContext().getString(R.string.battery_save_message_time_unit));
            builder.setSpan(normalSpan2, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            TextAppearanceSpan normalSpan = new TextAppearanceSpan(getContext(), R.style.SaverResultMessageNormalStyle);
            int start = builder.length();
            builder.append(getContext().getString(R.string.battery_save_result_ok));
            builder.setSpan(normalSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (messageView != null) {
            messageView.setText(builder);
        }
    }

    private static final int MSG_KILL_APP = 7;
    private static final int MSG_KILL_APP_FINISHED = 8;
    /**
     * MSG_KILL_APP and MSG_KILL_APP_FINISHED carry a RunningAppInfo in obj, with the position in
     * arg1 and the total in arg2.
     */
    private static final int MSG_SHOW_RESULT = 2002;

    // Starts the next kill step while the boost animation is still running.
    private Handler delayHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the only code handled. A step fires only during a kill run whose boost
            // animation is still showing, so closing the animation halts further kills.
            switch (msg.what) {
                case 0:
                    if (killMode == KillMode.NORMAL_KILL) {
                        if (boostHelper.isShowing()) {
                            BoostEngine.AppScanner.killNext();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Holds the fragment weakly, so queued scanner messages do not keep a destroyed fragment
     * alive; messages that arrive after it has been collected are dropped.
     */
    private static final class MessageHandler extends Handler {

        private WeakReference<BatteryFragment> fragmentRef;

        public MessageHandler(BatteryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            // The weak reference can be cleared before a late message arrives, so every case is
            // skipped when get returns null.
            BatteryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_KILL_APP:
                        fragment.onAppKilling((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_KILL_APP_FINISHED:
                        fragment.onAppKilled((RunningAppInfo) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case MSG_SHOW_RESULT:
                        fragment.showResult();
                        break;
                }
            }
        }
    }

    /**
     * NORMAL_KILL marks a run that is killing apps; NONE marks a screen that went straight to the
     * result because nothing was running.
     */
    private static enum KillMode {
        NORMAL_KILL, NONE
    }
}
