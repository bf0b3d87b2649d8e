/*
 * Shows a screen of advanced tool entries and a game area, and starts the matching activity when
 * one is tapped. onCreateView uses AppSettings and the Android version to decide which entries and
 * "new" flags show, and registers the fragment on the default EventBus; onDestroyView unregisters
 * it, so the two calls must stay paired. Game icons come from the shared GameCenterModel: games it
 * already holds are shown at once, otherwise a load is started and the GamesLoadedEvent handler
 * shows them later. An IntPair event recolors the toolbar.
 */
package com.elrerel.clean.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.event.AppLockEvent;
import com.elrerel.clean.event.IntPair;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.AMActivity;
import com.elrerel.clean.ui.act.BMActivity;
import com.elrerel.clean.ui.act.CActivity;
import com.elrerel.clean.ui.act.GSActivity;
import com.elrerel.clean.ui.act.NCActivity;
import com.elrerel.clean.ui.act.NCEActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedFragment extends Fragment implements View.OnClickListener {
    public static AdvancedFragment newInstance() {
        return new AdvancedFragment();
    }

    private Toolbar toolbar;
    private TextView notificationFlag;
    private TextView batteryFlag;
    private TextView callProtectionFlag;
    private LinearLayout gameContainer;
    /**
     * The array has five slots, but only indices 0 and 1 are filled and read by loadGameIcons.
     */
    private ImageView[] appIcons = new ImageView[5];
    /**
     * A local copy of the model's games, appended to whenever games are shown; loadGameIcons reads
     * from it.
     */
    private List<GameCenterModel.GameInfo> recentApps = new ArrayList<GameCenterModel.GameInfo>();
    private AppSettings settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_advanced, container, false);
        settings = new AppSettings(getActivity().getApplicationContext());
        // The second id goes into slot 0 and the first into slot 1, so the first game's icon
        // appears in the view whose id is app_icon_2.
        appIcons[0] = (ImageView) root.findViewById(R.id.app_icon_2);
        appIcons[1] = (ImageView) root.findViewById(R.id.app_icon_1);
        gameContainer = (LinearLayout) root.findViewById(R.id.game_container);
        gameContainer.setOnClickListener(this);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        // The layout may have no toolbar; in that case the title and later recoloring are skipped.
        if (toolbar != null) {
            toolbar.setTitle(R.string.setting_cate_advanced);
        }

        View cpuCoolerItem = root.findViewById(R.id.advanced_cpu_cooler);
        View batterySaverItem = root.findViewById(R.id.advanced_battery_saver);
        View notificationCleanerItem = root.findViewById(R.id.advanced_notification_cleaner);
        View appManagerItem = root.findViewById(R.id.advanced_app_manager);
        View appLockItem = root.findViewById(R.id.advanced_app_lock);
        View callProtectionItem = root.findViewById(R.id.advanced_call_protection);
        batteryFlag = (TextView) root.findViewById(R.id.advanced_battery_flag);
        notificationFlag = (TextView) root.findViewById(R.id.advanced_notification_flag);
        callProtectionFlag = (TextView) root.findViewById(R.id.advanced_call_protection_flag);
        if (settings != null) {
            callProtectionItem.setVisibility(settings.isCallProtectionAvailable() ? View.VISIBLE : View.GONE);
        }
        // The battery saver entry is offered up to Android 6.0 (API 23, M) and hidden on newer
        // releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            batterySaverItem.setVisibility(View.VISIBLE);
        } else {
            batterySaverItem.setVisibility(View.GONE);
        }

        // The "new" flag shows until the user taps the entry once, because that tap sets the
        // first-click setting. INVISIBLE keeps the flag's space.
        if (!settings.isFirstClickBatterySaver()) {
            batteryFlag.setVisibility(View.VISIBLE);
        } else {
            batteryFlag.setVisibility(View.INVISIBLE);
        }

        if (!settings.isFirstClickNotificationCleaner()) {
            notificationFlag.setVisibility(View.VISIBLE);
        } else {
            notificationFlag.setVisibility(View.INVISIBLE);
        }
        // Call protection's flag uses the opposite test and shows when isFirstClickCallProtection
        // is true. If the feature is unavailable, the flag keeps whatever visibility the layout
        // gives it.
        if (settings.isCallProtectionAvailable()) {
            if (settings.isFirstClickCallProtection()) {
                callProtectionFlag.setVisibility(View.VISIBLE);
            } else {
                callProtectionFlag.setVisibility(View.GONE);
            }
        }
        cpuCoolerItem.setOnClickListener(this);
        batterySaverItem.setOnClickListener(this);
        // The notification cleaner row is hidden when checkNotificationCleanConfig returns false,
        // but its click listener is still set below.
        if (!settings.checkNotificationCleanConfig()) {
            notificationCleanerItem.setVisibility(View.GONE);
        } else {
            notificationCleanerItem.setVisibility(View.VISIBLE);
        }
        notificationCleanerItem.setOnClickListener(this);
        appManagerItem.setOnClickListener(this);
        appLockItem.setOnClickListener(this);
        callProtectionItem.setOnClickListener(this);
        // It is registered here and unregistered in onDestroyView, so events reach the fragment
        // only while its views exist.
        EventBus.getDefault().register(this);
        // Games already loaded are shown at once; otherwise loadGames is asked to fetch them, and
        // the GamesLoadedEvent handler below shows them.
        if(GameCenterModel.getInstance().getGames().size()>0){
            recentApps.addAll(GameCenterModel.getInstance().getGames());
            gameContainer.setVisibility(View.VISIBLE);
            loadGameIcons();
        }else{
            GameCenterModel.getInstance().loadGames(getContext());
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // Clicks after the fragment is detached have no context to start an activity with, so they
        // are ignored.
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.advanced_cpu_cooler:
                intent.setClass(getContext(), CActivity.class);
                // Each activity launched from this screen gets the entry_point extra "AFragment".
                intent.putExtra("entry_point", "AFragment");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
                break;

            case R.id.advanced_battery_saver:
                if(settings!=null&&!settings.isFirstClickBatterySaver()){
                    settings.setFirstClickBatterySaver(true);
                    if(batteryFlag!=null){
                        batteryFlag.setVisibility(View.INVISIBLE);
                    }
                }
                intent.setClass(getContext(), BMActivity.class);
                intent.putExtra("entry_point", "AFragment");
                getContext().startActivity(intent);
                break;

                case R.id.game_container:
                    intent.setClass(getContext(), GSActivity.class);
                    intent.putExtra("entry_point", "AFragment");
                    v.getContext().startActivity(intent);
                break;
            case R.id.advanced_notification_cleaner:
                if(settings!=null&&!settings.isFirstClickNotificationCleaner()){
                    settings.setFirstClickNotificationCleaner(true);
                    if(notificationFlag!=null){
                        notificationFlag.setVisibility(View.INVISIBLE);
                    }
                }
                // A fresh AppSettings picks the screen: NCActivity when isNotificationClean is
                // true, otherwise NCEActivity.
                AppSettings appSettings = new AppSettings(getContext());
                if (appSettings.isNotificationClean()) {
                    intent.setClass(getContext(), NCActivity.class);
                    intent.putExtra("entry_point", "AFragment");
                    startActivity(intent);
                } else {
                    intent.setClass(getContext(), NCEActivity.class);
                    intent.putExtra("entry_point", "AFragment");
                    startActivity(intent);
                }


                break;
            case R.id.advanced_app_manager:
                intent.setClass(getContext(), AMActivity.class);
                intent.putExtra("entry_point", "AFragment");
                getContext().startActivity(intent);
                break;
            case R.id.advanced_app_lock:
                // App lock starts no activity here; it reports a statistic and posts an
                // AppLockEvent on the default bus.
                StatisticManager.reportCreatePassword("click_app_lock");
                EventBus.getDefault().post(new AppLockEvent());
                break;
        }
    }


    /**
     * Runs on the main thread and applies the IntPair's first value as the toolbar's background
     * color.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntPair event) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(event.first);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    void loadGameIcons() {
        // Fills slots 0 and 1 from the first two games and hides any slot that has no game; with
        // one game, slot 1 is hidden.
        for (int i = 0; i < 2; i++) {
            if (i < recentApps.size()) {
                try {
                    // Any exception from parsing the URL or starting the Glide load is swallowed,
                    // and that slot is left unchanged.
                    Glide.with(getContext()).load(Uri.parse(recentApps.get(i).getIconUrl())).fitCenter().into(appIcons[i]);
                } catch (Exception ignored) {
                }
            } else {
                appIcons[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameCenterModel.GamesLoadedEvent event) {
        Logger.log("AFragment","onEvent gameLoaded");
        // Appends the model's games to the local list, then shows the container and loads the
        // icons.
        recentApps.addAll(GameCenterModel.getInstance().getGames());
        gameContainer.setVisibility(View.VISIBLE);
        loadGameIcons();
    }
}
