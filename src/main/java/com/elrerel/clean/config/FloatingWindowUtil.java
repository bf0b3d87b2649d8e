/*
 * Shows a small overlay window above other apps. Normally it shows RAM usage as a number and a
 * coloured ring; in cooler mode it shows a battery temperature panel instead. A single shared
 * instance must get a context through init before show does anything. show inflates the view once,
 * places it at the saved position, adds it to the window manager and starts a timer that polls
 * memory. The timer thread only computes the percentage and posts a message, and a main-thread
 * handler redraws the views. Touch handling tells taps from drags by a slop distance: a tap opens
 * HMActivity, and a drag ends by sliding the window to the nearer side edge.
 */
package com.elrerel.clean.config;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.cleaner.mod.MemoryMonitor;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.clean.ui.view.widgets.CycleProgressView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.DensityUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.config.FloatingWindowConfigure;
import com.elrerel.utils.stats.StatisticManager;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingWindowUtil implements View.OnTouchListener {

    private Context context;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private ValueAnimator edgeAnimator;

    /**
     * Created by the first getInstance call and then returned by every later call.
     */
    private static FloatingWindowUtil instance;

    private LinearLayout rootView;

    private TextView percentText;

    private AppSettings settings;

    /**
     * Ring fill colours chosen in updateView: blue below 60 percent, orange from 60 to 79, red
     * from 80 up.
     */
    private final int blueColor = Color.parseColor("#4185f2");
    private final int orangeColor = Color.parseColor("#ff9736");
    private final int redColor = Color.parseColor("#ea1a62");

    /**
     * Latest RAM usage percent. refreshMemory writes it on the Timer thread. The handler and
     * setCoolerMode read it on the main thread.
     */
    private int ramPercent;

    private boolean coolerMode = false;

    private final int mode = 1;

    private final float ratio = 0.5F;

    /**
     * Window position read from settings in show. A value of -1 in either coordinate means none is
     * saved, and show then uses a default.
     */
    private static int lastX;
    private static int lastY;

    private LinearLayout hotLayout;

    private TextView temperatureText;

    private CycleProgressView progressView;

    private ActivityManager.MemoryInfo memoryInfo;

    /**
     * Non-null exactly between a successful show and the next hide. isShowing reads this field
     * rather than the view's attachment.
     */
    private Timer timer;

    /**
     * Bound to the main looper, so redraws caused by timer ticks run on the UI thread. Message
     * what 1 means: redraw with the stored ramPercent.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {


        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    updateView(ramPercent);

                    break;

                default:
                    break;


            }

        }
    };

    /**
     * Distance in pixels (8 dp converted in init) that the finger must move from the down point
     * before the gesture counts as a drag.
     */
    private int touchSlop;

    private FloatingWindowUtil() {

    }


    /**
     * Runs on the Timer thread. When MemoryMonitor returns null, no message is posted and the last
     * shown percent stays on screen.
     */
    private void refreshMemory() {

        memoryInfo = MemoryMonitor.getInstance().getMemoryInfo();

        if (null != memoryInfo) {

            ramPercent = MemoryFormatter.memoryUsagePercent(memoryInfo);


            handler.sendEmptyMessage(1);

        }


    }

    /**
     * Takes effect at once by redrawing with the last percent. It also decides what a tap opens:
     * Cooler while the temperature panel is visible.
     */
    public void setCoolerMode(boolean coolerMode) {

        this.coolerMode = coolerMode;

        updateView(ramPercent);

    }

    /**
     * Each view is null-checked because setCoolerMode can call this before show has inflated the
     * layout. Colour example: 59 stays blue, 60 and 79 are orange, 80 is red.
     */
    private void updateView(int usedMemory) {

        if (null != percentText) {

            percentText.setText(String.valueOf(usedMemory));

        }


        if (null != progressView) {

            int fillColor = blueColor;


            if (usedMemory >= 80) {

                fillColor = redColor;


            } else if (usedMemory >= 60) {

                fillColor = orangeColor;

            }

            progressView.setFillColor(fillColor);

            progressView.setProgress(usedMemory);


        }

        // In cooler mode the temperature panel is made VISIBLE. The ring is made INVISIBLE rather
        // than GONE, so it still occupies its layout space. Otherwise the panel is GONE and the
        // ring is shown.
        if (null != context && null != hotLayout && null != progressView) {

            if (coolerMode) {

                temperatureText.setText(TempFormatter.format(context, BatteryTemperatureData.getInstance().getTemperature(),

                        false));

                hotLayout.setVisibility(View.VISIBLE);

                progressView.setVisibility(View.INVISIBLE);

            } else {

                hotLayout.setVisibility(View.GONE);

                progressView.setVisibility(View.VISIBLE);


            }

        }

    }

    public static FloatingWindowUtil getInstance() {

        if (null == instance) {

            instance = new FloatingWindowUtil();

        }

        return instance;

    }


    /**
     * Must run before show, which returns at once while context is null. It keeps the given
     * context for the instance's lifetime and creates the settings that hold the saved position
     * and the attribution values.
     */
    public void init(Context context) {

        Logger.debug("FloatingWindowUtil", "init");

        this.context = context;

        settings = new AppSettings(this.context);

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        touchSlop = DensityUtils.dpToPx(this.context, 8.0F);

    }

    public boolean isShowing() {

        return (null != timer);

    }


    /**
     * Returns without effect unless init has run, both the remote configuration and the user
     * setting enable the window, it is not already showing, and the SDK level is below 25.
     */
    public void show() {

        if (null == context)

            return;


        if (!FloatingWindowConfigure.enableFloatingWindow()) {

            Logger.debug("FloatingWindowUtil", "tag function floating disable");

            return;

        }

        AppSettings appSettings = new AppSettings(context);

        if (!appSettings.isFloatingWindowEnabled()) {

            Logger.debug("FloatingWindowUtil", "setting floating disable");

            return;

        }

        if (isShowing()) {

            Logger.debug("FloatingWindowUtil", "already showing");

            return;

        } else {

            // From API 25 on, the method stops here, so the toast-type window below is only
            // created on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

                Logger.debug("FloatingWindowUtil", "sdk 25 not support two toast");

                return;

            }

            Logger.debug("FloatingWindowUtil", "show floating");

            // The layout is inflated once and its child views are cached. Later show and hide
            // cycles reuse the same view.
            if (null == rootView) {

                rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.v_floating_window, null, false);

                rootView.setOnTouchListener(this);

                percentText = (TextView) rootView.findViewById(R.id.ram_percent);

                hotLayout = (LinearLayout) rootView.findViewById(R.id.hot);

                temperatureText = (TextView) rootView.findViewById(R.id.temperature_right);

                progressView = (CycleProgressView) rootView.findViewById(R.id.ram_progress);

            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            // TYPE_TOAST from KitKat on, TYPE_PHONE on releases before it.
            int type = WindowManager.LayoutParams.TYPE_TOAST;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                type = WindowManager.LayoutParams.TYPE_PHONE;


            }

            // Not focusable and not touch-modal, so key input and touches outside the small window
            // go to whatever lies beneath it.
            int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat
                    .TRANSPARENT);

            // Top-left gravity makes x and y plain offsets from the screen's top-left corner.
            // These are the same axes as the raw touch coordinates used while dragging.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;


            if (null != settings) {

                int[] position = settings.getFloatingPosition();

                lastX = position[0];

                lastY = position[1];

            }


            // Defaults when nothing is saved: x is 0, and y is 40 percent of the screen height.
            // For example, a 1920-pixel-tall screen gives y = 768.
            if (lastX != -1) {

                layoutParams.x = lastX;

            } else {

                layoutParams.x = 0;

            }

            if (lastY != -1) {

                layoutParams.y = lastY;

            } else {

                layoutParams.y = (int) (dm.heightPixels * 0.4);

            }


            // Writes the resolved position back, so the default becomes the saved position for the
            // next show.
            if (null != settings) {

                settings.setFloatingPosition(layoutParams.x, layoutParams.y);

            }


            // From KitKat on, the view is added only if it is not already attached; before KitKat
            // no attachment check is made. The timer is started only inside this branch, so
            // isShowing stays false when the view isn't added.
            if (null != windowManager && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (Build.VERSION.SDK_INT >=

                    19 && null != rootView && !rootView.isAttachedToWindow()))) {

                windowManager.addView(rootView, layoutParams);

                windowManager.updateViewLayout(rootView, layoutParams);


                rootView.setOnTouchListener(this);


                // First poll after 500 ms, then one every 2000 ms, on the Timer's own background
                // thread.
                timer = new Timer();

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {


                        refreshMemory();

                    }

                }, 500, 2000);
            }

        }

    }


    /**
     * Does nothing unless showing. The inflated view and its cached children are kept, so a later
     * show reuses them.
     */
    public void hide() {

        Logger.debug("FloatingWindowUtil", "stopFloatingWindow");

        if (null != timer) {

            timer.cancel();

            timer = null;

            if (null != windowManager && null != rootView && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (Build
                    .VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView.isAttachedToWindow()))) {

                windowManager.removeView(rootView);

            }


        }

    }

    /**
     * Slides the window horizontally from `from` to `to` over one second with deceleration,
     * writing layoutParams.x on each frame. The target x is saved before the animation starts, so
     * a touch that cancels it midway still leaves the edge value stored. Frame updates catch
     * IllegalArgumentException, which updateViewLayout throws if the view has been removed during
     * the slide.
     */
    private void animateToEdge(float from, float to) {

        Logger.debug("FloatingWindowUtil", "playEndAnimation:" + to);

        if (null == rootView) {

            Logger.debug("FloatingWindowUtil", "null rootView!!!");

            return;

        }

        final float start = from;

        final float end = to;

        edgeAnimator = ValueAnimator.ofFloat(start, end);

        Logger.debug("FloatingWindowUtil", "endPressAnimation  start:" + start + "end:" + end);

        edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float xValue = (float) valueAnimator.getAnimatedValue();

                if (null != layoutParams && null != windowManager) {

                    layoutParams.x = (int) xValue;

                    try {

                        windowManager.updateViewLayout(rootView, layoutParams);

                    } catch (IllegalArgumentException ex) {

                        Logger.debug("FloatingWindowUtil", ex.toString());

                    }


                }

            }
        });

        if (null != settings) {

            settings.setFloatingPosition((int) end, layoutParams.y);

        }

        DecelerateInterpolator interpolator = new DecelerateInterpolator();


        edgeAnimator.setInterpolator(interpolator);

        edgeAnimator.setDuration(1 * 1000);

        edgeAnimator.start();

    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN and of the event being handled.
     */
    float downRawX;
    float downRawY;

    float touchRawX;
    float touchRawY;

    /**
     * Set once the finger leaves the slop distance in either axis. On ACTION_UP it decides between
     * tap and drag end, and it is reset there after a drag.
     */
    private boolean dragging = false;

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view == rootView) {

            touchRawX = event.getRawX();

            touchRawY = event.getRawY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    downRawX = touchRawX;

                    downRawY = touchRawY;

                    dragging = false;

                    // A new touch stops any edge slide in progress, so the drag starts from
                    // wherever the window currently is.
                    if (null != edgeAnimator) {

                        edgeAnimator.cancel();

                        edgeAnimator = null;

                    }

                    Logger.debug("FloatingWindowUtil", "============>down-----startX:" + downRawX +
                            "   startY:" + downRawY);

                    break;


                case MotionEvent.ACTION_MOVE:

                    if (!dragging) {

                    }


                    // Example: with touchSlop at 16 px (8 dp at density 2), moving 10 px right and
                    // 20 px down starts a drag, because 20 > 16.
                    if (Math.abs(touchRawY - downRawY) > touchSlop || Math.abs(touchRawX -
                            downRawX) > touchSlop) {

                        dragging = true;

                    }

                    if (dragging && null != layoutParams && null != windowManager) {

                        // Centres the window under the finger. Example: a 100-pixel-wide view
                        // touched at rawX 300 gets x = 250.
                        layoutParams.x = (int) (touchRawX - rootView.getWidth() / 2);

                        layoutParams.y = (int) (touchRawY - rootView.getHeight() / 2);


                        Logger.debug("FloatingWindowUtil", (event.getX() + "  rawX:" + touchRawX +
                                "   X:" + layoutParams.x + "   y:" + layoutParams.y));

                        try {

                            windowManager.updateViewLayout(rootView, layoutParams);

                        } catch (IllegalArgumentException ex) {

                            Logger.debug("FloatingWindowUtil", ex.toString());

                        }


                    }


                    break;


                case MotionEvent.ACTION_UP:

                    Logger.debug("FloatingWindowUtil", "======================>up");

                    // A tap opens HMActivity with intent_goto "Cooler" only when cooler mode is on
                    // and the temperature panel is visible; otherwise it opens "Boost".
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
                    // that is not an activity.
                    if (!dragging) {//!dragging: a click

                        Intent act = new Intent();

                        if (coolerMode && hotLayout.getVisibility() == View.VISIBLE) {

                            StatisticManager.reportFloatingWindowClick(context, "Cooler");

                            act.setClass(context, HMActivity.class);

                            act.putExtra("intent_goto", "Cooler");

                        } else {

                            StatisticManager.reportFloatingWindowClick(context, "Boost");

                            act.setClass(context, HMActivity.class);

                            act.putExtra("intent_goto", "Boost");

                        }

                        act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        act.putExtra("entry_point", "FloatingWindow");

                        context.startActivity(act);

                    } else {//(dragging): drag end

                        dragging = false;

                        DisplayMetrics dm = context.getResources().getDisplayMetrics();


                        Logger.debug("FloatingWindowUtil", "X:" + layoutParams.x + "   width:" +
                                dm.widthPixels);

                        // Picks the nearer side by the window's left x. Example: on a
                        // 1080-pixel-wide screen, x = 600 is past 540 and slides to 1080, while x
                        // = 400 slides to 0.
                        if (layoutParams.x > (dm.widthPixels / 2)) {

                            animateToEdge(layoutParams.x, dm.widthPixels);

                        } else {

                            animateToEdge(layoutParams.x, 0);

                        }


                    }


                    break;

                // Other actions, such as cancel, return false and are not consumed.
                default:
                    return false;
            }


            return true;

        }

        return false;

    }


    /**
     * Reads the current remote configuration. It requires enable to be set and maxVersionCode to
     * be -1 or at least 23. Then the stored attribution status must equal one entry of
     * attributeFilter, ignoring case, and the stored media source must likewise match
     * mediaSourceFilter. A null filter list matches anything; an empty list matches nothing.
     * Before init, settings is null, so both stored values are null and fail any non-null filter.
     * Example: filter ["Organic"] matches a stored "organic".
     */
    public boolean isConditionMet() {


        FloatingWindowConfigure configure = FloatingWindowConfigure.getCurrentConfigure();

        Logger.debug("FloatingWindowUtil", "--------checkIfMeetCondition:" + configure);


        boolean yes = false;

        if (configure.enable && (configure.maxVersionCode == -1 || 23 <= configure.maxVersionCode)) {

            String focusedAttribute = (null != settings ? settings.getAfStatus() : null);

            String mediaSource = (null != settings ? settings.getAfMediaSource() : null);

            Logger.debug("FloatingWindowUtil", "attribute:" + focusedAttribute +
                    ", mediaSource:" + mediaSource);


            boolean isAttrMatch = false;
            boolean isMediaSource = false;

            if (configure.attributeFilter != null) {


                for (String s : configure.attributeFilter) {

                    if (s != null && focusedAttribute != null && s.toLowerCase().equals
                            (focusedAttribute.toLowerCase())) {

                        isAttrMatch = true;

                        break;

                    }

                }


            } else {
                //no filter, meet all

                isAttrMatch = true;

            }

            if (isAttrMatch) {//pass attribute check


                if (configure.mediaSourceFilter == null) {
                    //no filter, meet all

                    isMediaSource = true;

                } else {

                    for (String mediaSources : configure.mediaSourceFilter) {

                        if (mediaSources != null && mediaSource != null && mediaSources.toLowerCase
                                ().equals(mediaSource.toLowerCase())) {

                            isMediaSource = true;

                            break;

                        }

                    }

                }

            }

            yes = isAttrMatch && isMediaSource;

            Logger.debug("FloatingWindowUtil", "isAttrMatch:" + isAttrMatch + ", isMediaSource:"
                    + isMediaSource);


        }

        return yes;

    }


}
