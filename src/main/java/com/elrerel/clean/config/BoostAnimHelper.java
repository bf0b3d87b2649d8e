/*
 * Builds the cover's views once in setup and then shows them in one of two ways: added to a view
 * group, or as its own window. showKillingApp and updateProgress change the cover only while it is
 * shown. finish removes the cover from whichever host it was added to and stops the fan. A close
 * button or the back key runs finish and then calls the callback. So setup must run before any
 * attach call, and the shown flag keeps calls made before an attach, or after finish, from doing
 * anything.
 */
package com.elrerel.clean.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerel.clean.cleaner.mod.Callback;
import com.elrerel.clean.memory.mod.running.RunningAppInfo;
import com.elrerel.clean.ui.view.widgets.BoostFanAnimationView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

/**
 * The full-screen "stopping apps" cover of the battery saver run: a spinning fan with the icon,
 * name and position of the app being stopped. Closing it (close button or back) tells the
 * callback, which ends the run.
 */
public class BoostAnimHelper {

    private static final String TAG = "BoostAnimHelper";

    /**
     * Called only when the user closes the cover, never on a plain finish().
     */
    private Callback callback;
    private String source;
    /**
     * Created in setup; every other method assumes setup has already run.
     */
    private FrameLayout overlay;
    private BoostFanAnimationView fanView;
    private ImageView appIcon;
    private TextView appName;
    private TextView progressText;
    /**
     * Set only by attachToView. finish uses it when no window manager is recorded.
     */
    private ViewGroup parent;
    /**
     * Set only by attachToWindow, and checked first by finish.
     */
    private WindowManager windowManager;
    /**
     * True from onShown until finish.
     */
    private boolean showing;

    public void setup(Context context, String source, Callback callback) {
        this.source = source;
        this.callback = callback;
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        // Being clickable lets the cover consume touches, so they do not reach the views beneath
        // it.
        overlay.setClickable(true);
        // Needed so that requestFocus in onShown succeeds and the key listener receives back.
        overlay.setFocusableInTouchMode(true);
        overlay.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The action happens on key up. Back key down is also consumed (see the return
                // below), so the host never sees either half.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissByUser();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // Added first, so the info block and the close button, added later, are drawn above the
        // fan.
        fanView = new BoostFanAnimationView(context, null);
        overlay.addView(fanView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setGravity(Gravity.CENTER_HORIZONTAL);
        appIcon = new ImageView(context);
        // This is 48 dp in pixels; at density 2.0 it is 96 px. The close button reuses this size,
        // and the info block sits twice this height above the bottom.
        int iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        info.addView(appIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        appName = new TextView(context);
        appName.setTextColor(0xFFFFFFFF);
        info.addView(appName);
        progressText = new TextView(context);
        progressText.setTextColor(0xFFFFFFFF);
        info.addView(progressText);
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        infoParams.bottomMargin = iconSize * 2;
        overlay.addView(info, infoParams);

        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissByUser();
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.TOP | Gravity.END));
    }

    /**
     * Covers the given view (used where window overlays are unreliable, e.g. MIUI).
     */
    public void attachToView(ViewGroup root) {
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent = root;
        onShown();
    }

    /**
     * Adds the cover as a window: an application window over an Activity, else a system overlay
     * when that is permitted.
     */
    public void attachToWindow(Context context) {
        int type;
        if (context instanceof Activity) {
            // An Activity context gets an ordinary application window, which needs no overlay
            // permission.
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (PermissionUtils.canDrawOverlays(context)) {
            // From API 26 on, only TYPE_APPLICATION_OVERLAY is accepted for overlays; TYPE_PHONE
            // is used on older releases.
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            Logger.error(TAG, "no window to show on");
            // onShown is never reached, so the cover stays marked not shown and later updates do
            // nothing.
            return;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, 0, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
        onShown();
    }

    private void onShown() {
        showing = true;
        // Focus routes key events, back included, to the listener set in setup.
        overlay.requestFocus();
        fanView.startAnimation();
        Logger.debug(TAG, "shown for " + source);
    }

    public void showKillingApp(RunningAppInfo app, int pos, int total) {
        if (!showing) {
            return;
        }
        Drawable icon = app.getIcon();
        // When the app has no icon of its own, it is loaded from its ApplicationInfo.
        if (icon == null && app.appInfo != null) {
            icon = app.appInfo.loadIcon(overlay.getContext().getPackageManager());
        }
        // Any fade left from updateProgress is cancelled and the icon is made opaque again;
        // otherwise the new icon could stay invisible.
        appIcon.animate().cancel();
        appIcon.setAlpha(1f);
        appIcon.setImageDrawable(icon);
        appName.setText(app.appName);
        // pos counts from zero, so pos 0 of 5 shows "1/5".
        progressText.setText((pos + 1) + "/" + total);
    }

    /**
     * The current app is stopped: its icon fades out.
     */
    public void updateProgress() {
        if (showing) {
            // The fade takes 300 ms. The next showKillingApp cancels it.
            appIcon.animate().alpha(0f).setDuration(300).start();
        }
    }

    public void finish(String reason) {
        Logger.debug(TAG, "finish: " + reason);
        // A second call does nothing, so a user dismissal after an earlier finish removes nothing
        // twice.
        if (!showing) {
            return;
        }
        showing = false;
        fanView.stopAnimation();
        // The window host is checked first, and the reference is cleared so that a later attach
        // starts with no stale host.
        if (windowManager != null) {
            windowManager.removeView(overlay);
            windowManager = null;
        } else if (parent != null) {
            parent.removeView(overlay);
            parent = null;
        }
    }

    private void dismissByUser() {
        // The cover is removed before the callback runs.
        finish("Closed by user");
        if (callback != null) {
            callback.onUpdate();
        }
    }

    public boolean isShowing() {
        return showing;
    }
}
