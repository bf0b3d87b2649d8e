/*
 * Shows the outcome of a junk clean. When something is selected, a broom animation plays while the
 * clean runs. The broom is finished only after two signals have both arrived, in either order: a
 * five-second timer and the clean-finished event. The broom's anim-over listener then starts the
 * entrance animation, which springs in the cleaned size and a check mark. After that, the check
 * mark and text shrink into a header strip, and the strip is handed to the result list. Each stage
 * posts the next one through ResultHandler: MOVE_FLAG after 1200 ms, then LIST_FLAG after 600 ms.
 * With nothing selected, the broom, timer and clean are skipped and the entrance plays at once.
 */
package com.elrerel.clean.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.cleaner.mod.CleanModel;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.CJActivity;
import com.elrerel.clean.ui.adapter.CleanResultAdapter;
import com.elrerel.clean.ui.dialog.RateUsManager;
import com.elrerel.clean.ui.view.widgets.BroomAnimationView;
import com.elrerel.clean.ui.view.widgets.SpringInterpolator;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanResultFragment extends Fragment {

    /**
     * Runs the delayed MOVE_FLAG and LIST_FLAG stages and the timer's callback on the thread that
     * created it (the one running onCreateView), so every read and write of timerFinished happens
     * on that one thread.
     */
    private ResultHandler handler;

    private BroomAnimationView broomView;
    private RecyclerView recyclerView;
    private CleanResultAdapter adapter;

    private ImageView yesView;
    private TextView savedSizeText;

    /**
     * Gap between the check mark and the size text; also the check mark's top margin and part of
     * the strip height once the header collapses.
     */
    private int verticalMargin;
    /**
     * Check mark width captured at first layout; onAnimationEnd needs the full width because the
     * view itself has shrunk to 35% by then.
     */
    private int yesWidth;
    private RelativeLayout infoContainer;
    /**
     * Selected size read once when the view is created; it is displayed and added to the stored
     * running total in playEntranceAnimation.
     */
    private long totalSize;
    /**
     * Message codes that ResultHandler switches on to choose the next animation stage.
     */
    private static final int MOVE_FLAG = 1001;
    private static final int LIST_FLAG = 1002;
    private String cleanedLabel;
    // Set by whichever comes first (timer or clean finished); the second one finishes the broom animation
    private boolean timerFinished = false;

    private int cardSpace;

    public static CleanResultFragment newInstance() {
        return new CleanResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar stays hidden during the broom and entrance stages; playMoveAnimation
        // shows it again.
        CJActivity activity = (CJActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().hide();
        }

        cleanedLabel = getContext().getResources().getString(R.string.label_cleaned);
        handler = new ResultHandler(this);
        verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);

        final View view = inflater.inflate(R.layout.f_clean_result, container, false);
        broomView = (BroomAnimationView) view.findViewById(R.id.junk_clean_view);
        savedSizeText = (TextView) view.findViewById(R.id.saved_mem_size);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 gets no offsets, so it sits flush with the top and sides. Every other card
        // gets cardSpace above and twice cardSpace on each side. The last card gets twice
        // cardSpace below. For example, with cardSpace 8 px, a middle card gets top 8, left and
        // right 16, bottom 8, and the last card gets bottom 16.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int itemCount = parent.getAdapter().getItemCount();
                outRect.top = (position == 0) ? 0 :
                        cardSpace;
                int horizontal = (position == 0) ?
                        0 : cardSpace * 2;
                outRect.right = horizontal;
                outRect.left = horizontal;
                outRect.bottom =
                        (position == itemCount - 1) ?
                                cardSpace * 2 :
                                cardSpace;
            }
        });
        yesView = (ImageView) view.findViewById(R.id.yes);

        totalSize = CleanModel.getInstance().getTotalSelectedSize();
        updateSizeText(totalSize);

        infoContainer = (RelativeLayout) view.findViewById(R.id.clean_info_container);

        // Paired with unregister(this) in onDestroyView, so a clean that finishes before onResume
        // or while the screen is paused still ends the broom.
        EventBus.getDefault().register(this);
        // A zero selection means there is nothing to clean, so the broom, timer and startClean are
        // all skipped.
        if (totalSize == 0) {
            playEntranceAnimation();
        } else {
            broomView.startAnimation();
            broomView.setOnAnimOverListener(new BroomAnimationView.OnAnimOverListener() {
                @Override
                public void onAnimOver() {
                    playEntranceAnimation();
                }
            });

            // The task first fires after 5000 ms, and its posted runnable cancels the timer. The
            // TimerTask itself runs on the timer's own thread, so the flag check is posted through
            // the handler; that keeps it on the same thread as onEvent.
            final Timer timer = new Timer();
            Log.d("CleanFragment", "start timer");
            timer.scheduleAtFixedRate(
                    new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Log.d("CleanFragment", "stop timer");
                                    if (timerFinished) {
                                        broomView.finishAnimation();
                                    } else {
                                        timerFinished = true;
                                    }
                                    // Cancelling here stops the fixed-rate schedule after its
                                    // first run.
                                    timer.cancel();
                                }
                            });

                        }

                    }, 5000, 5000);

            CleanModel.getInstance().startClean();
        }

        // Sizes are only known after the first layout, and the listener removes itself so this
        // runs just once. removeOnGlobalLayoutListener exists from API 16; older devices use the
        // deprecated name.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Centers the check mark and the text as one block inside the container. For
                // example, with a 600×800 container, a 200×200 check mark, verticalMargin 20 and
                // 50 px of text: marginLeft = (600−200)/2 = 200 and marginTop = (800−200−40−50)/2
                // = 255. Both margins are then offset by the container's own left and top.
                int marginLeft = (infoContainer.getWidth() - yesView.getWidth()) / 2;
                int marginTop = (infoContainer.getHeight()
                        - yesView.getHeight()
                        - verticalMargin * 2
                        - savedSizeText.getHeight()) / 2;
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(yesView.getWidth(),
                                yesView.getHeight());
                layoutParams.setMargins(marginLeft + infoContainer.getLeft(),
                        marginTop + infoContainer.getTop(), 0, 0);
                yesView.setLayoutParams(layoutParams);
                yesWidth = layoutParams.width;

                RelativeLayout.LayoutParams textParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // Puts the text 2×verticalMargin below the check mark's bottom edge.
                textParams.setMargins(0, marginTop + infoContainer.getTop()
                        + yesView.getHeight() + verticalMargin * 2, 0, 0);
                textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                savedSizeText.setLayoutParams(textParams);
            }
        });

        return view;
    }

    /**
     * Delivered on the main thread. It pairs with the timer's runnable: whichever of the two runs
     * second calls finishAnimation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CleanModel.CleanFinishedEvent event) {
        if (timerFinished) {
            broomView.finishAnimation();
        } else {
            timerFinished = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Undoes the register call from onCreateView and frees the broom's and the adapter's
        // resources when the view goes away.
        broomView.release();

        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Adds totalSize to the cumulative saved total kept in AppSettings, then springs the text up
     * from scale 0 and the check mark up from 20%. Both wait 600 ms and then run for 600 ms, so
     * both settle at 1200 ms.
     */
    private void playEntranceAnimation() {
        if (getContext() != null) {
            AppSettings appSettings = new AppSettings(getContext());
            if (appSettings != null) {
                appSettings.setTotalSpace(totalSize + appSettings.getTotalSpace());
            }
        }
        updateSizeText(totalSize);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(savedSizeText, "scaleX", 0.0f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(savedSizeText, "scaleY", 0.0f, 1.0f);
        animatorX.setInterpolator(new SpringInterpolator(0.2, 12));
        animatorY.setInterpolator(new SpringInterpolator(0.2, 12));
        animatorX.setStartDelay(600);
        animatorY.setStartDelay(600);
        animatorX.setDuration(600);
        animatorY.setDuration(600);
        animatorX.start();
        animatorY.start();

        ObjectAnimator yesAnimatorX = ObjectAnimator.ofFloat(yesView, "scaleX", 0.2f, 1.0f);
        ObjectAnimator yesAnimatorY = ObjectAnimator.ofFloat(yesView, "scaleY", 0.2f, 1.0f);

        yesAnimatorX.setInterpolator(new SpringInterpolator(0.2, 12));
        yesAnimatorY.setInterpolator(new SpringInterpolator(0.2, 12));
        yesAnimatorX.setStartDelay(600);
        yesAnimatorY.setStartDelay(600);
        yesAnimatorX.setDuration(600);
        yesAnimatorY.setDuration(600);
        yesAnimatorX.start();
        yesAnimatorY.start();

        // 1200 ms is the 600 ms start delay plus the 600 ms duration, so the move stage begins
        // just as the spring animations end.
        handler.sendMessageDelayed(handler.obtainMessage(MOVE_FLAG), 1200);
    }

    /**
     * Skipped entirely when the fragment has no activity. Otherwise it runs several 600 ms
     * decelerating animators in parallel: the container collapses to a strip, the check mark
     * shrinks to 35% and moves to the top, and it slides left so that the icon and text end up
     * centered as a pair.
     */
    private void playMoveAnimation() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }

            // The target strip height is 2×verticalMargin plus 35% of the check mark height. For
            // example, with verticalMargin 20 and a 200 px check mark: 40 + 70 = 110 px.
            final ValueAnimator infoHeightAnimator = ValueAnimator.ofFloat(infoContainer.getHeight(),
                    verticalMargin * 2 + yesView.getHeight() * 0.35f);
            infoHeightAnimator.setInterpolator(new DecelerateInterpolator());
            infoHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    ViewGroup.LayoutParams lp = infoContainer.getLayoutParams();
                    float heightValue = (float) valueAnimator.getAnimatedValue();
                    lp.height = Math.round(heightValue);
                    infoContainer.setLayoutParams(lp);
                }
            });
            infoHeightAnimator.setDuration(600);
            infoHeightAnimator.start();

            // Start values are captured before any animator changes the layout params, because
            // each frame rewrites those params.
            final int finalYesWidth = yesView.getWidth();
            final int finalYesPadding = yesView.getPaddingLeft();
            final int startTopMargin = yesView.getTop();
            final int startLeftMargin = yesView.getLeft();

            // The icon shrinks by resizing its layout params and padding rather than its scale
            // properties, so its layout footprint shrinks too and the margin math below stays
            // correct.
            ValueAnimator yesScaleAnimator = ValueAnimator.ofFloat(1f, 0.35f);
            yesScaleAnimator.setInterpolator(new DecelerateInterpolator());
            yesScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float scale = (float) valueAnimator.getAnimatedValue();
                    int currentWidth = (int) (finalYesWidth * scale);
                    int padding = (int) (finalYesPadding * scale);
                    ViewGroup.LayoutParams layoutParams = yesView.getLayoutParams();
                    layoutParams.width = currentWidth;
                    layoutParams.height = currentWidth;
                    yesView.setLayoutParams(layoutParams);
                    yesView.setPadding(padding, padding, padding, padding);
                }
            });
            yesScaleAnimator.setDuration(600);
            yesScaleAnimator.start();

            // The text is hidden while the layout is reshuffled; it returns when the top move ends
            // and is then repositioned and faded in.
            savedSizeText.setVisibility(View.INVISIBLE);

            ValueAnimator yesMoveToTopAnimator =
                    ValueAnimator.ofInt(startTopMargin, verticalMargin);
            yesMoveToTopAnimator.setInterpolator(new DecelerateInterpolator());
            yesMoveToTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) yesView.getLayoutParams();
                    lp.topMargin = value;
                    yesView.setLayoutParams(lp);
                }
            });
            yesMoveToTopAnimator.setDuration(600);
            yesMoveToTopAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    savedSizeText.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Places the text centered in the space to the right of the shrunk icon plus
                    // one gap. For example, with a 600 px container, 200 px text, yesWidth 200 and
                    // verticalMargin 20: 70 + (600−200−70−20)/2 + 20 = 245. That matches an icon
                    // left of 155 and an icon right edge of 225, leaving a 20 px gap.
                    int leftMargin = (int) (yesWidth * 0.35
                            + (infoContainer.getWidth() - savedSizeText.getWidth() - yesWidth * 0.35 - verticalMargin) / 2 + verticalMargin);
                    textLayoutParams.leftMargin = leftMargin;
                    textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    savedSizeText.setLayoutParams(textLayoutParams);

                    ObjectAnimator animatorSizeText = ObjectAnimator.ofFloat(savedSizeText, "alpha", 0.0f, 1.0f);

                    animatorSizeText.setInterpolator(new DecelerateInterpolator());
                    animatorSizeText.setDuration(300);
                    animatorSizeText.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // The target left edge centers the icon (at 35%), the gap and the text as one block
            // across the broom view's width. With the numbers above and a 600 px width:
            // (600−200−70−20)/2 = 155.
            ValueAnimator yesMoveToLeftAnimator = ValueAnimator.ofFloat(startLeftMargin,
                    (broomView.getWidth() - savedSizeText.getWidth() - yesView.getWidth() * 0.35f - verticalMargin) / 2);
            yesMoveToLeftAnimator.setInterpolator(new DecelerateInterpolator());
            yesMoveToLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = Math.round((float) valueAnimator.getAnimatedValue());
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) yesView.getLayoutParams();
                    lp.leftMargin = value;
                    Logger.log("CleanFragment", "yes leftMargin = " + lp.leftMargin);
                    yesView.setLayoutParams(lp);
                }
            });
            yesMoveToLeftAnimator.setDuration(600);
            yesMoveToLeftAnimator.start();

            // The top-move animator is started after its listener is attached; its end callback is
            // what moves the text into the collapsed strip.
            yesMoveToTopAnimator.start();

            // The text's bottom margin is animated from its current value toward verticalMargin at
            // the same pace as the other animators.
            RelativeLayout.LayoutParams textMarginLayoutParams = (RelativeLayout.LayoutParams)
                    savedSizeText.getLayoutParams();
            ValueAnimator textMarginAnimator = ValueAnimator.ofInt(textMarginLayoutParams.bottomMargin,
                    verticalMargin);
            textMarginAnimator.setInterpolator(new DecelerateInterpolator());
            textMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) savedSizeText.getLayoutParams();
                    int marginBottom = (int) valueAnimator.getAnimatedValue();
                    layoutParams.bottomMargin = marginBottom;
                    savedSizeText.setLayoutParams(layoutParams);
                }
            });
            textMarginAnimator.setDuration(600);
            textMarginAnimator.start();

            if (getActivity() != null && !getActivity().isFinishing()) {
                // An interstitial is shown only if one has already loaded; otherwise this step is
                // skipped.
                if (NativeModel.getInstanceFor(getActivity(), NativeModel.cleanInInterstitial).hasInterstitialReady())
                    NativeModel.getInstanceFor(getActivity(), NativeModel.cleanInInterstitial).showInterstitial();
            }

            // The 600 ms delay matches the move animators' duration, so the list appears once the
            // strip has settled.
            handler.sendMessageDelayed(handler.obtainMessage(LIST_FLAG), 600);
        }
    }

    /**
     * The collapsed info container is detached from its current parent first, because Android
     * throws if a view that already has a parent is added elsewhere. It is then handed to the new
     * adapter. The rate dialog and the result statistics follow only while the activity is alive.
     */
    private void showJunkList() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (infoContainer != null && infoContainer.getParent() != null) {
                ViewGroup parent = (ViewGroup) infoContainer.getParent();
                if (parent != null) {
                    parent.removeView(infoContainer);
                }
            }
            adapter = new CleanResultAdapter(getActivity(), infoContainer);
            recyclerView.setAdapter(adapter);

            RateUsManager.create(getContext()).maybeShowDialog(getContext());
            StatisticManager.reportCleanResult(getActivity());
        }
    }

    /**
     * Builds the label, a space, the number, a space and the unit, giving each part its own span.
     * The label and unit use BoostNormalText and the number uses BoostNumberText. The whole step
     * is skipped when the fragment is detached.
     */
    private void updateSizeText(long size) {
        if (getContext() != null) {
            String[] ret = MemoryFormatter.splitSize(size);
            TextAppearanceSpan textSpan = new TextAppearanceSpan(getContext(),
                    R.style.BoostNormalText);
            TextAppearanceSpan numberSpan = new TextAppearanceSpan(getContext(),
                    R.style.BoostNumberText);
            TextAppearanceSpan unitSpan = new TextAppearanceSpan(getContext(),
                    R.style.BoostNormalText);
            SpannableStringBuilder totalSizeStr = new SpannableStringBuilder();
            int from1 = totalSizeStr.length();
            totalSizeStr.append(cleanedLabel + " ");
            totalSizeStr.setSpan(textSpan, from1, totalSizeStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int from2 = totalSizeStr.length();
            totalSizeStr.append(ret[0]);
            totalSizeStr.setSpan(numberSpan, from2, totalSizeStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int from3 = totalSizeStr.length();
            totalSizeStr.append(" " + ret[1]);
            totalSizeStr.setSpan(unitSpan, from3, totalSizeStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            savedSizeText.setText(totalSizeStr);
        }
    }

    /**
     * Static and holding the fragment only weakly, so delayed messages do not keep the fragment
     * alive. A message that arrives after the fragment has been collected is dropped.
     */
    private static final class ResultHandler extends Handler {
        private WeakReference<CleanResultFragment> fragmentRef;

        public ResultHandler(CleanResultFragment fragment) {
            this.fragmentRef = new WeakReference<CleanResultFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CleanResultFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MOVE_FLAG:
                        fragment.playMoveAnimation();
                        break;
                    case LIST_FLAG:
                        fragment.showJunkList();
                        break;
                }
            }
        }
    }
}
