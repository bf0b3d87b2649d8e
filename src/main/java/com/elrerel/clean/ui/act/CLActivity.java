/*
 * Shows ChargingLockFragment in a two-page pager over the lock screen and closes when the user
 * moves to the other page. Page 1 holds that fragment and is selected first. Page 0 is an empty
 * layout, and selecting it finishes the activity with a fade. The activity listens to its own
 * pager from onCreate until onDestroy. It consumes the back key, so changing pages is the way out.
 */
package com.elrerel.clean.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elrerel.clean.ui.fragment.ChargingLockFragment;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

public class CLActivity extends BActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity,
     * such as a receiver or service.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CLActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes KEYCODE_BACK, so the back key never closes this screen. Every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.a_charging_lock);
        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        // The listener is added before the adapter and the current item are set, so it sees the
        // pager from its first selection.
        pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setAdapter(pagerAdapter);
        // Starting on page 1 keeps the blank page 0 next to it as the only other page to move to.
        this.viewPager.setCurrentItem(1);
    }

    public void onAttachedToWindow() {
        Window window = this.getWindow();
        // These window flags show the activity over the lock screen, dismiss the keyguard and keep
        // the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // FLAG_DISMISS_KEYGUARD is what lets the charging page be reached without unlocking first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onAttachedToWindow();
    }

    public void onDestroy() {
        super.onDestroy();
        // The listener is removed so the pager no longer calls back into the destroyed activity.
        this.viewPager.removeOnPageChangeListener(this);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        Logger.log("CLActivity", "onPageSelected position:"+position);
        // Only page 0 closes the screen. overridePendingTransition comes right after finish so the
        // fades replace the default exit animation.
        if (position == 0) {
            Logger.log("CLActivity", "unlock screen");
            this.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * getItem caches each fragment in a field, so repeated calls for the same position return the
     * same instance. Positions other than 0 and 1 throw, which matches getCount of 2.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        private Fragment emptyFragment;
        private Fragment chargingFragment;

        public MainPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getItem(int position) {
            Object fragment = null;
            switch (position) {
                case 0: {
                    if (emptyFragment == null) {
                        emptyFragment = EmptyFragment.newInstance();
                    }
                    fragment = emptyFragment;
                    break;
                }
                case 1: {
                    if (chargingFragment == null) {
                        chargingFragment = ChargingLockFragment.newInstance();
                    }
                    fragment = chargingFragment;
                    break;
                }
                default: {
                    throw new IllegalStateException("Invalid position :" + position);
                }
            }
            return (Fragment) fragment;
        }

        public int getCount() {
            return 2;
        }
    }

    /**
     * A blank page that serves only as the swipe target. It is a public static class so the
     * fragment manager can recreate it without an outer instance.
     */
    public static class EmptyFragment extends Fragment {

        public static Fragment newInstance() {
            return new EmptyFragment();
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.f_empty, container, false);
        }
    }
}
