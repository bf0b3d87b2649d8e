/*
 * Checks two app-op permissions, usage stats and drawing overlays, and detects MIUI from the
 * system build properties. It can also show a full-screen overlay guide with a message for the
 * user. Every way of closing the guide goes through dismissGuide: any key, the confirm button, a
 * tap on the layout, or a three-second delay. A hand image animates toward a switch that then
 * turns on, as a demonstration.
 */
package com.elrerel.clean.config;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PermissionUtils {

    /**
     * Loads build.prop from the system root directory into Properties. Any IOException, including
     * a missing or unreadable file, gives null.
     */
    private static Properties loadBuildProp() {
        Properties p = null;
        try {
            File in = new File(Environment.getRootDirectory(), "build.prop");
            InputStream stream = new FileInputStream(in);
            p = new Properties();
            try {
                p.load(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            p = null;
        }
        return p;
    }

    /**
     * Before Lollipop, returns true without checking. From Lollipop on, asks AppOpsManager about
     * GET_USAGE_STATS for this app's uid and returns true only for MODE_ALLOWED, so MODE_DEFAULT
     * counts as not granted. Any exception gives false.
     */
    public static boolean hasUsageAccess(Context context) {//USAGE_ACCESS
        boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context
                        .getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context
                        .APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                res = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {

                Logger.debug("PermissionUtils", e.toString());

                res = false;
            }
        }

        return res;
    }


    /**
     * Returns true if any one of the three ro.miui properties is present. Returns false when
     * build.prop can't be read.
     */
    public static boolean isMiui() {
        boolean res = false;
        Properties p = loadBuildProp();
        if (p != null) {

            res = p.getProperty("ro.miui.ui.version.code", null) != null
                    || p.getProperty("ro.miui.ui.version.name", null) != null
                    || p.getProperty("ro.miui.internal.storage", null) != null;
        }

        return res;
    }
    /**
     * Inflates the guide, sets msg on it, wires the dismiss paths and adds it as a full-screen
     * overlay. Removal is scheduled three seconds later, whether or not it was already closed.
     */
    public static void showPermissionGuide(Context c, String msg) {

        Context context = c.getApplicationContext();

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        final RelativeLayout guideLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R
                .layout.v_guide_permission, null, false);

        // Focusable in touch mode so the layout itself can receive the key events handled just
        // below.
        guideLayout.setFocusable(true);

        guideLayout.setFocusableInTouchMode(true);

        // Any key dismisses the guide, but only BACK is consumed. The listener fires for key down
        // and again for key up; by the second call the view is detached and dismissGuide skips
        // removal.
        guideLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.debug("PermissionUtils", "onkey keyCode = " + keyCode + "KeyEvent = " + event
                        .getAction());
                dismissGuide(windowManager, guideLayout);
                boolean b = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //取消事件继续向下传递
                    b = true;
                }
                return b;
            }
        });


        TextView t = (TextView) guideLayout.findViewById(R.id.guide_msg);

        final Button button = (Button) guideLayout.findViewById(R.id.confirm_button);

        t.setText(msg);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissGuide(windowManager, guideLayout);

            }
        });

        final ImageView handView = (ImageView) guideLayout.findViewById(R.id.hand_view);

        final Switch guideSwitch = (Switch) guideLayout.findViewById(R.id.guide_switch);

        // Waits for the first draw pass so the hand view has a measured height. The listener
        // removes itself, so the animation is started only once.
        handView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver
                .OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                handView.getViewTreeObserver().removeOnPreDrawListener(this);

                int handHeight = handView.getMeasuredHeight();

                // Example: a hand 80 px tall slides from -40 to 20 px while fading from
                // transparent to opaque over one second. The halving uses integer division before
                // the values become floats.
                PropertyValuesHolder holderLeft = PropertyValuesHolder.ofFloat("translationX", -handHeight / 2, handHeight / 4);

                PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);


                final ObjectAnimator valAnimator = ObjectAnimator.ofPropertyValuesHolder(handView, holderLeft, holderAlpha);

                valAnimator.setDuration(1 * 1000);

                valAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        // The switch turns on only when the slide finishes, making it look as if
                        // the hand flipped it.
                        guideSwitch.setChecked(true);


                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });


                valAnimator.start();

                return true;
            }
        });


        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissGuide(windowManager, guideLayout);
            }
        });

        int type = WindowManager.LayoutParams.TYPE_TOAST;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            type = WindowManager.LayoutParams.TYPE_PHONE;


        }

        // Only FLAG_NOT_TOUCH_MODAL is set, so unlike the floating window this one can take focus
        // and receive the back key.
        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, flags,
                PixelFormat.TRANSPARENT);


        try {

            // From KitKat on, the view is added only if not attached. Any failure to add is logged
            // and the method carries on, still scheduling the delayed dismissal.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !guideLayout
                    .isAttachedToWindow())) {

                windowManager.addView(guideLayout, lp);

            }

        } catch (Exception e) {

            Logger.debug("PermissionUtils", "ADD VIEW EXCEPTION:" + e.toString());

        }


        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissGuide(windowManager, guideLayout);
            }
        }, 3 * 1000);


    }

    /**
     * From KitKat on, removes the view when isAttachedToWindow is true. Otherwise it treats a
     * non-null getHandler as a sign of attachment. These checks mean only the first of the several
     * dismiss paths actually removes the view.
     */
    private static void dismissGuide(WindowManager windowManager, RelativeLayout guideLayout) {

        if (null != windowManager && guideLayout != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && guideLayout.isAttachedToWindow()) {

                windowManager.removeView(guideLayout);

            } else {

                if (guideLayout.getHandler() != null) {

                    windowManager.removeView(guideLayout);

                }

            }

        }

    }

    /**
     * On API 23 and later, checks the SYSTEM_ALERT_WINDOW app op for this process's uid and
     * returns true only for MODE_ALLOWED; an exception is logged and gives false. Earlier releases
     * always return true.
     */
    public static boolean canDrawOverlays(Context context) {//SYSTEM_ALERT_WINDOW

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            boolean res = false;

            try {

                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context
                        .APP_OPS_SERVICE);

                int mode = manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android
                        .os.Process.myUid(), context.getApplicationContext().getPackageName());

                Logger.debug("PermissionUtils", "canDrawOverlayViews mode:" + mode);

                res = (mode == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {


                Logger.error("PermissionUtils", "canDrawOverlayViews EXCEPTION:" + e.toString());

            }


            return res;

        } else {

            return true;

        }

    }
}
