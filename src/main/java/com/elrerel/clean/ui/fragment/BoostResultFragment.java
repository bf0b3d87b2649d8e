/*
 * Shows the outcome of a memory boost: it takes the apps picked on the scanning screen from
 * RunningAppModel, starts BoostEngine.AppScanner.boost with a ResultHandler once the layout is
 * measured, and plays a staged animation before switching to a result list. Two flags gate the
 * check-mark stage: scanDone is set on MSG_ON_BOOST_DONE and midAnimDone 4800 ms after
 * MSG_ON_START_MID_ANIM_DURATION, and whichever arrives second starts it. From there the chain
 * runs on delayed handler messages: the check mark springs in, 1200 ms later the info block
 * shrinks and the check and freed-size text slide into one row, and 600 ms after that the info
 * block is moved into a BoostResultAdapter shown in the RecyclerView. The freed total is summed
 * once in onCreateView and reused for the counter, the saved running total and the final label.
 */
package com.elrerel.clean.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.elrerel.clean.config.MemoryFormatter;
import com.elrerel.clean.memory.mod.running.RunningAppModel;
import com.elrerel.clean.memory.mod.running.BoostEngine;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.BActivity;
import com.elrerel.clean.ui.adapter.BoostResultAdapter;
import com.elrerel.clean.ui.dialog.RateUsManager;
import com.elrerel.clean.ui.view.widgets.BoostRotateAnimationView;
import com.elrerel.clean.ui.view.widgets.SpringInterpolator;
import com.elrerel.clean.ui.view.widgets.StarCircleView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BoostResultFragment extends Fragment {
    private BoostRotateAnimationView boostRotateView;
    private TextView memoryAvailable;
    private ImageView checkView;
    private RelativeLayout infoContainer;
    private ImageView rocketView;
    private float rocketFlyingDistance;
    private StarCircleView starView;
    private ResultHandler handler;
    private int infoMarginVertical;
    private String infoContainerLabel;

    private int cardSpace;
    private RecyclerView recyclerView;
    private BoostResultAdapter adapter;

    /**
     * Counts the freed amount up from 0 to totalSize * 1024 over 500 ms, showing each frame in the
     * wrapped two-line style; it is created only when the selected list was non-empty.
     */
    private ValueAnimator scanAnimator;
    /**
     * Copy of the selected apps; the whole list, not just the recommended ones, is passed to the
     * boost.
     */
    private List<RunningAppInfo> runningApps = new ArrayList<>();
    /**
     * Width of the check mark as first positioned, kept so the text's left margin can be computed
     * from its 35% size after it shrinks.
     */
    private int yesWidth;
    /**
     * Sum of memSize over recommended apps only; it is multiplied by 1024 wherever it is shown or
     * saved.
     */
    private long totalSize = 0;
    /**
     * Both must be true before startCheckAnimation does anything; neither is reset, so that stage
     * runs when the later of the two arrives.
     */
    private boolean midAnimDone = false, scanDone = false;
    //the text has two part, one is "Free", the other is the memory size.
    private String freeLabel;

    public static BoostResultFragment newInstance() {
        return new BoostResultFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is hidden while the animation plays and shown again in startResultAnimations.
        BActivity activity = (BActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().hide();
        }
        final View view = inflater.inflate(R.layout.f_boost_result, container, false);

        boostRotateView = (BoostRotateAnimationView) view.findViewById(R.id.boost_rotate_anim_view);
        memoryAvailable = (TextView) view.findViewById(R.id.memory_available);
        checkView = (ImageView) view.findViewById(R.id.yes);
        infoContainer = (RelativeLayout) view.findViewById(R.id.boost_info_container);

        rocketView = (ImageView) view.findViewById(R.id.boost_rocket);
        starView = (StarCircleView) view.findViewById(R.id.boost_star);

        rocketFlyingDistance = getContext().getResources().getDimensionPixelSize(R.dimen.boost_rocket_flying_distance);
        infoMarginVertical = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);

        infoContainerLabel = getContext().getResources().getString(R.string.mem_info_container);

        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // First item is flush: no top, left or right offset. With cardSpace 8, every other item
        // gets 8 on top and 16 on each side, and the last item gets 16 below instead of 8.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        int itemCount = parent.getAdapter().getItemCount();
                        outRect.top = position == 0 ? 0 : cardSpace;
                        outRect.left = outRect.right = position == 0 ? 0 : cardSpace * 2;
                        outRect.bottom = position == itemCount - 1 ? cardSpace * 2
                                : cardSpace;
                    }
                }
        );

        // With no selected apps nothing else is set up: no handler, no boost and no animator, so
        // only the inflated layout is shown.
        if (RunningAppModel.INSTANCE.getSelectedApps().size() != 0) {
            runningApps.addAll(RunningAppModel.INSTANCE.getSelectedApps());
            totalSize = 0;
            PackageManager manager = getActivity().getPackageManager();
            // Icons are loaded for every app, while only recommended ones count toward totalSize.
            for (RunningAppInfo info : runningApps) {
                if (info.recommend) {
                    totalSize += info.memSize;
                }
                info.appIcon = info.getAppInfo().loadIcon(manager);
            }
            List<RunningAppInfo> appInfoList = new ArrayList<>();
            for (RunningAppInfo info : runningApps) {
                if (info.recommend) {
                    appInfoList.add(info);
                }
            }
            // The rotating view receives only the recommended subset.
            boostRotateView.setRunningApps(appInfoList);
            handler = new ResultHandler(this);
            // The work waits for the first layout pass because the positions below need measured
            // sizes; the listener removes itself so it runs once, using the older method name
            // below Jelly Bean.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    BoostEngine.AppScanner.boost(runningApps, handler);
                    // Centres the check mark vertically in the space left after the text and two
                    // margins. For example, container 600, mark 200, margin 20, text 60 gives (600
                    // - 200 - 40 - 60) / 2 = 150.
                    int infoContainerTop = (infoContainer.getHeight() - checkView.getHeight() - infoMarginVertical * 2 - memoryAvailable.getHeight()) / 2;
                    int infoContainerLeft = (infoContainer.getWidth() - checkView.getWidth()) / 2;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(checkView.getWidth(), checkView.getHeight());
                    // The centred offsets are shifted by boostRotateView's left and top, so the
                    // position is measured from where that view sits.
                    lp.setMargins(infoContainerLeft + boostRotateView.getLeft(), infoContainerTop + boostRotateView.getTop(), 0, 0);
                    checkView.setLayoutParams(lp);
                    //ask the memoryAvailable not to wrap the text;
                    yesWidth = lp.width;
                }
            });

            // Animates in the same units later passed to setBoostText, so the counter ends on the
            // same figure as the final label.
            scanAnimator = ValueAnimator.ofFloat(0, totalSize * 1024);
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setBoostText(Math.round((float) animation.getAnimatedValue()), true);
                }
            });
            scanAnimator.setDuration(500);
        }
        return view;
    }

    /**
     * Adds this boost's amount to the stored running total before marking the scan as finished.
     */
    private void onBoostDone() {
        if (getContext() != null) {
            AppSettings settings = new AppSettings(getContext());
            if (settings != null) {
                settings.setTotalSpace(totalSize * 1024 + settings.getTotalSpace());
            }
        }
        scanDone = true;
        startCheckAnimation();
    }

    /**
     * Runs on MSG_ON_START_ANIM_RESULT. Each starting size and position is read here, before any
     * of these animators change them.
     */
    private void startResultAnimations() {
        BActivity activity = (BActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().show();
        }
        // Shrinks the info block to fit the 35% check mark plus two margins. For example, margin
        // 20 and mark 200 gives 40 + 70 = 110 px.
        ValueAnimator infoContainerAnim = ValueAnimator.ofFloat(infoContainer.getHeight(), infoMarginVertical * 2 + checkView.getHeight() * 0.35f);
        infoContainerAnim.setInterpolator(new DecelerateInterpolator());
        infoContainerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = infoContainer.getLayoutParams();
                lp.height = Math.round((float) animation.getAnimatedValue());
                Logger.log("BRFragment", "boostInfoContainer.height = " + lp.height);
                infoContainer.setLayoutParams(lp);
            }
        });
        infoContainerAnim.setDuration(600);
        infoContainerAnim.start();

        // yesHeight is read from the width because the mark is resized as a square. These values
        // are captured once, so each frame scales from the original size and not from the
        // shrinking one.
        final int yesHeight = checkView.getWidth(),
                yesPadding = checkView.getPaddingLeft(),
                yesMarginTop = checkView.getTop(),
                yesMarginLeft = checkView.getLeft();

        ValueAnimator yesAnim = ValueAnimator.ofFloat(1.0f, 0.35f);
        yesAnim.setInterpolator(new DecelerateInterpolator());
        yesAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                // At scale 0.35, a 200 px mark with 20 px padding becomes 70 px with 7 px padding.
                int size = (int) (yesHeight * scale);
                int padding = (int) (yesPadding * scale);
                ViewGroup.LayoutParams lp = checkView.getLayoutParams();
                lp.width = lp.height = size;
                checkView.setLayoutParams(lp);
                Logger.log("BRFragment", "yes height = " + lp.height);
                checkView.setPadding(padding, padding, padding, padding);
            }
        });
        yesAnim.setDuration(600);
        yesAnim.start();
        // The text is hidden and switched to the single-line form. It is then measured with
        // unspecified specs (0, 0), so its natural width is known before the row positions are
        // computed.
        memoryAvailable.setVisibility(View.INVISIBLE);
        setBoostText(totalSize * 1024, false);
        memoryAvailable.measure(0, 0);
        // Moves the mark's top margin to infoMarginVertical, matching the top margin of the shrunk
        // container.
        ValueAnimator yesTopAnim = ValueAnimator.ofInt(yesMarginTop, infoMarginVertical);
        yesTopAnim.setInterpolator(new DecelerateInterpolator());
        yesTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkView.getLayoutParams();
                lp.topMargin = margin;
                Logger.log("BRFragment", "yes marginTop = " + lp.topMargin);
                checkView.setLayoutParams(lp);
            }
        });
        yesTopAnim.setDuration(600);
        yesTopAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                memoryAvailable.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Puts the text after the shrunk mark, centring the mark, gap and text together.
                // For example, container 1000, text 300, yesWidth 200, margin 20 gives 70 + (1000
                // - 300 - 70 - 20) / 2 + 20 = 395.
                lp.leftMargin = (int) ((yesWidth * 0.35 + (infoContainer.getWidth() - memoryAvailable.getMeasuredWidth() - yesWidth * 0.35 - infoMarginVertical) / 2 + infoMarginVertical));
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                memoryAvailable.setLayoutParams(lp);
                ObjectAnimator textAnim = ObjectAnimator.ofFloat(memoryAvailable, "alpha", 0, 1);
                textAnim.setInterpolator(new DecelerateInterpolator());
                textAnim.setDuration(300);
                textAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Target left margin centres the same row within boostRotateView. For example, width 1000,
        // text 300, mark 200 and margin 20 gives (1000 - 300 - 70 - 20) / 2 = 305.
        ValueAnimator yesLeftAnim = ValueAnimator.ofFloat(yesMarginLeft, (boostRotateView.getWidth() - memoryAvailable.getMeasuredWidth() - checkView.getWidth() * 0.35f - infoMarginVertical) / 2);
        yesLeftAnim.setInterpolator(new DecelerateInterpolator());
        yesLeftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float xOffset = (float) animation.getAnimatedValue();
                int marginLeft = Math.round(xOffset);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkView.getLayoutParams();
                lp.leftMargin = marginLeft;
                Logger.log("BRFragment", "yes leftMargin = " + lp.leftMargin);
                checkView.setLayoutParams(lp);
            }
        });

        yesLeftAnim.setDuration(600);
        yesLeftAnim.start();
        // All four 600 ms animators run together; the text fades in only when the top-margin
        // animator ends.
        yesTopAnim.start();

        // The interstitial shows only when the activity is still running and one is already
        // loaded; nothing waits for it.
        if (getActivity() != null && !getActivity().isFinishing() && NativeModel.getInstanceFor(getActivity(), NativeModel.boostInInterstitial).hasInterstitialReady()) {
            NativeModel.getInstanceFor(getActivity(), NativeModel.boostInInterstitial).showInterstitial();
        }
        // The list takes over once the 600 ms resize has had time to finish.
        handler.sendMessageDelayed(handler.obtainMessage(ResultHandler.MSG_ON_SETUP_RESULT_LIST), 600);
    }

    /**
     * @param freeSpace true to use the wrapping styles and put the "FREE" label on a new line below the memory size.
     */
    private void setBoostText(long spaceReleased, boolean freeSpace) {
        // Returns without changes once detached, because the styles and label need a Context.
        if (getContext() == null) {
            return;
        }
        // sizeParts[0] is styled as the number and sizeParts[1] is appended after a space as the
        // unit.
        String[] sizeParts = MemoryFormatter.splitSize(spaceReleased);
        freeLabel = getContext().getResources().getString(R.string.boost_free_label);
        TextAppearanceSpan sizeStyle;
        TextAppearanceSpan labelStyle;
        TextAppearanceSpan numberStyle;
        if (freeSpace) {
            sizeStyle = new TextAppearanceSpan(getContext(), R.style.BoostNormalWrapText);
            numberStyle = new TextAppearanceSpan(getContext(), R.style.BoostNumberWrapText);
            labelStyle = new TextAppearanceSpan(getContext(), R.style.BoostNormalWrapText);
        } else {
            sizeStyle = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);
            numberStyle = new TextAppearanceSpan(getContext(), R.style.BoostNumberText);
            labelStyle = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);
        }
        int start;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        start = sb.length();
        // In single-line mode the label comes first, giving label, number, unit. In wrapped mode
        // this first span is empty and the label is added after a line break at the end.
        if (!freeSpace)
            sb.append(freeLabel);
        sb.setSpan(sizeStyle, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = sb.length();
        if (freeSpace) {
            sb.append(sizeParts[0]);
        } else {
            sb.append(sizeParts[0]);
        }
        sb.setSpan(numberStyle, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        start = sb.length();
        sb.append(" ").append(sizeParts[1]);
        sb.setSpan(labelStyle, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (freeSpace) {
            sb.append("\n");
            start = sb.length();
            sb.append(freeLabel);
            sb.setSpan(sizeStyle, start, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        memoryAvailable.setText(sb);
    }

    /**
     * Both gate setters call this, and only the call that finds both flags set does any work. The
     * spring scale starts 800 ms in and ends at 1400 ms, while the result stage is posted for 1200
     * ms, so it begins during the end of the spring.
     */
    private void startCheckAnimation() {
        if (scanDone && midAnimDone) {
            boostRotateView.stopAnimations();
            scanAnimator.start();

            ObjectAnimator scaleYesX = ObjectAnimator.ofFloat(checkView, "scaleX", 0.2f, 1.0f);
            ObjectAnimator scaleYesY = ObjectAnimator.ofFloat(checkView, "scaleY", 0.2f, 1.0f);
            scaleYesX.setInterpolator(new SpringInterpolator(0.2, 12));
            scaleYesY.setInterpolator(new SpringInterpolator(0.2, 12));
            scaleYesX.setStartDelay(800);
            scaleYesY.setStartDelay(800);
            scaleYesX.setDuration(600);
            scaleYesY.setDuration(600);
            scaleYesX.start();
            scaleYesY.start();
            handler.sendMessageDelayed(handler.obtainMessage(ResultHandler.MSG_ON_START_ANIM_RESULT), 1200);
        }
    }

    /**
     * Skipped if the activity is gone or finishing, since the adapter, dialog and report all use
     * it.
     */
    private void setupResultList() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The info block is detached first because an Android view can have only one parent; it is
        // then handed to the adapter to be shown in the list.
        if (infoContainer != null && infoContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) infoContainer.getParent();
            if (parent != null) {
                parent.removeView(infoContainer);
            }
        }
        adapter = new BoostResultAdapter(getActivity(), infoContainer);
        recyclerView.setAdapter(adapter);
        RateUsManager.create(getContext()).maybeShowDialog(getContext());
        StatisticManager.reportBoostResult(getActivity());
    }

    /**
     * Runs the staged steps on the thread that created it. It holds the fragment weakly, so
     * delayed messages don't keep a destroyed fragment alive and are dropped once it has been
     * collected.
     */
    private static final class ResultHandler extends Handler {
        /**
         * The upper two codes are posted by startCheckAnimation and startResultAnimations; the
         * lower two are not posted within this fragment.
         */
        public static final int MSG_ON_START_MID_ANIM_DURATION = 3;
        public static final int MSG_ON_BOOST_DONE = 5;
        public static final int MSG_ON_START_ANIM_RESULT = 1001;
        public static final int MSG_ON_SETUP_RESULT_LIST = 1002;

        private WeakReference<BoostResultFragment> activityRef;

        public ResultHandler(BoostResultFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostResultFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_START_MID_ANIM_DURATION:
                    activity.scheduleMidAnimation();
                    break;
                case MSG_ON_BOOST_DONE:
                    activity.onBoostDone();
                    break;
                case MSG_ON_START_ANIM_RESULT:
                    activity.startResultAnimations();
                    break;
                case MSG_ON_SETUP_RESULT_LIST:
                    activity.setupResultList();
                    break;
            }
        }
    }

    /**
     * Uses its own main-looper Handler rather than ResultHandler. After 4800 ms it sets the second
     * gate flag and tries the check stage again.
     */
    private void scheduleMidAnimation() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                midAnimDone = true;
                startCheckAnimation();
                Logger.log("BRFragment", "midAnimDurationFlag = true");
            }
        }, 4800);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
    }
}
