/*
 * Shows the notifications held by NotificationModel in a swipeable list, with a button that clears
 * them all and a native ad banner above. onCreate first checks whether this package is an enabled
 * notification listener and opens the system listener settings if it is not. It then requests an
 * ad, registers three model listeners, asks the model to load, and builds the list. The listeners
 * keep the adapter and the clean-all button's visibility in step with the model. onDestroy
 * unregisters them and releases the ad model.
 */
package com.elrerel.clean.ui.act;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.cleaner.mod.nt.NotificationInfo;
import com.elrerel.clean.cleaner.mod.nt.NotificationModel;
import com.elrerel.clean.ui.adapter.NotificationAdapter;
import com.elrerel.clean.ui.view.widgets.AdBannerView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;

public class NCActivity extends BActivity {
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private Button cleanAllButton;
    private RelativeLayout adContainer;
    /**
     * Filled in one of two ways: by the value getNativeAd returns at once, or later by its
     * callback. Both paths show the ad through the same platform dispatch.
     */
    private AdResult adHolder;

    /**
     * Runs after a full load. It rebuilds the adapter from the model, then shows the clean-all
     * button only while the model's list is non-empty.
     */
    private NotificationModel.NotificationsLoadedListener resetListener = new NotificationModel.NotificationsLoadedListener() {
        @Override
        public void onNotificationsLoaded() {
            adapter.reload();
            Logger.debug("NCActivity", "RESET-----" + NotificationModel.getInstance(NCActivity.this).getNotifications().size());
            if(NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()){
                cleanAllButton.setVisibility(View.GONE);
            }else{
                cleanAllButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Mirrors a single removal from the model into the adapter and re-evaluates the button. This
     * path handles removals from the clean-all loop as well as removals made elsewhere.
     */
    private NotificationModel.NotificationRemovedListener removeListener =new NotificationModel.NotificationRemovedListener() {
        @Override
        public void onNotificationRemoved(NotificationInfo noticeInfo) {
            adapter.removeNotification(noticeInfo);
            Logger.debug("NCActivity", "REMOVE-----" + NotificationModel.getInstance(NCActivity.this).getNotifications().size());
            if(NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()){
                cleanAllButton.setVisibility(View.GONE);
            }else{
                cleanAllButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Mirrors a single new notification into the adapter; after an add the list is non-empty, so
     * the button becomes visible.
     */
    private NotificationModel.NotificationAddedListener addListener =new NotificationModel.NotificationAddedListener() {
        @Override
        public void onNotificationAdded(NotificationInfo noticeinfo) {
            adapter.addNotification(noticeinfo);
            Logger.debug("NCActivity", "ADD-----" + NotificationModel.getInstance(NCActivity.this).getNotifications().size());
            if(NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()){
                cleanAllButton.setVisibility(View.GONE);
            }else{
                cleanAllButton.setVisibility(View.VISIBLE);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long startTime = System.currentTimeMillis();
        // True only when entry_point equals "junk_notification_cleaner", ignoring case. It is
        // later OR-ed into the last argument of loadNativeAds.
        boolean isFromEntry = false;
        setContentView(R.layout.a_noti_clean);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            String entryPoint = intent.getStringExtra("entry_point");
            StatisticManager.reportNotificationCleanEnter(this, entryPoint);
            if (entryPoint.equalsIgnoreCase("junk_notification_cleaner")) {
                isFromEntry = true;
            }
        }

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setTitle(R.string.title_activity_notification_clean);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // Without listener access the model cannot receive notifications, so the settings screen
        // is opened. Setup of this screen still continues below.
        boolean isEnabled = isListenerEnabled();
        if (isEnabled) {
            Logger.info("NCActivity", "get the permission.......");
        } else {
            Logger.info("NCActivity", "no permission.......");
            toPermissionSetting();
            // Any pending message 3 is removed before one is posted again after 500 ms, so at most
            // one stays queued.
            if (handler != null) {
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }

        cleanAllButton = (Button) findViewById(R.id.clean_all_btn);
        cleanAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loop runs over a copy, so changes removeNotification makes to the model's
                // list during the loop cannot disturb it.
                ArrayList<NotificationInfo> notifications = NotificationModel.getInstance(NCActivity.this).getNotifications();
                ArrayList<NotificationInfo> al = new ArrayList<>();
                al.addAll(notifications);
                for (NotificationInfo noticeInfo : al) {
                    NotificationModel.getInstance(NCActivity.this).removeNotification(noticeInfo);

                }
                // Hidden at once, without waiting for removeListener. That listener hides it as
                // well once the model is empty.
                cleanAllButton.setVisibility(View.GONE);

            }
        });


        adContainer=(RelativeLayout) findViewById(R.id.native_ad_banner);

        // The final argument is true when the region check passes or when the screen was opened
        // from the junk notification entry.
        boolean shouldAlwaysShowBanner = RegionEligibility.isEligible(NCActivity.this);
        NativeModel.getInstanceFor(NCActivity.this, NativeModel.notificationCleanerNative).loadNativeAds(NCActivity.this, 320, 80, shouldAlwaysShowBanner || isFromEntry);

        Logger.debug("NCActivity", "NCActivity onCreateView -- thread current id" + Thread
                .currentThread().getName() + " cost = " + (System.currentTimeMillis() - startTime));

         // getNativeAd may hand back an ad that is ready now; that case is handled just below.
         // Otherwise the callback delivers it later.
         this.adHolder = NativeModel.getInstanceFor(this, NativeModel.notificationCleanerNative).getNativeAd(new NativeModel.NativeAdCallback() {

            @Override
            public void onNativeAdLoaded(AdResult iAdView) {
                adHolder=iAdView;
                if(adHolder!=null){
                    // "fb" ads are built into a banner by showFacebookAd. "admob", "adx" and
                    // "admob_banner" ads are already Views and replace the container's contents.
                    // Any other platform shows nothing.
                    if(adHolder.platform.equals("fb")){
                        showFacebookAd((NativeAd) adHolder.ad);
                    }else if(adHolder.platform.equals("admob") && !isFinishing()){
                        adContainer.removeAllViews();
                        adContainer.addView((View) adHolder.ad);
                    }else if(adHolder.platform.equals("adx") && !isFinishing()){
                        adContainer.removeAllViews();
                        adContainer.addView((View) adHolder.ad);
                    }else if(adHolder.platform.equals("admob_banner") && !isFinishing()){
                        adContainer.removeAllViews();
                        adContainer.addView((View) adHolder.ad);
                    }
                }
            }
        });

        // Same dispatch as in the callback, for an ad that getNativeAd returned directly.
        if(adHolder!=null){
            if(adHolder.platform.equals("fb")){
                showFacebookAd((NativeAd) adHolder.ad);
            }else if(adHolder.platform.equals("admob") && !isFinishing()){
                adContainer.removeAllViews();
                adContainer.addView((View) adHolder.ad);
            }else if(adHolder.platform.equals("adx") && !isFinishing()){
                adContainer.removeAllViews();
                adContainer.addView((View) adHolder.ad);
            }else if(adHolder.platform.equals("admob_banner") && !isFinishing()){
                adContainer.removeAllViews();
                adContainer.addView((View) adHolder.ad);
            }
        }



        // The listeners are registered before the load is requested, so the completion of that
        // load reaches resetListener.
        NotificationModel.getInstance(this).addLoadedListener(resetListener);
        NotificationModel.getInstance(this).addAddedListener(addListener);
        NotificationModel.getInstance(this).addRemovedListener(removeListener);
        NotificationModel.getInstance(this).loadNotifications();

        // Sets the button from whatever the model already holds, before any listener has fired.
        if(NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()){
            cleanAllButton.setVisibility(View.GONE);
        }else{
            cleanAllButton.setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
         // initList needs recyclerView to be assigned first; it creates the adapter that the
         // listeners update.
         initList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad model and detaches all three listeners, so the model stops calling into
        // this destroyed activity.
        NativeModel.releaseInstanceFor(this, NativeModel.notificationCleanerNative);
        NotificationModel.getInstance(this).removeLoadedListener(resetListener);
        NotificationModel.getInstance(this).removeAddedListener(addListener);
        NotificationModel.getInstance(this).removeRemovedListener(removeListener);
    }

    /**
     * Builds an AdBannerView from the Facebook native ad. The subtitle falls back to the social
     * context when the ad has no subtitle. The AdChoices view is inserted at index 0 and then
     * brought to the front so it draws above the other children. Only the action button is
     * registered for clicks, and the banner is attached only while the activity is not finishing.
     */
    private void showFacebookAd(NativeAd nativeAd){
        AdBannerView banner = new AdBannerView(this);

        banner.setVisibility(View.VISIBLE);
        banner.setAdTitle(nativeAd.getAdTitle());
        if (nativeAd.getAdSubtitle() != null) {
            banner.setAdSubTitle(nativeAd.getAdSubtitle());
        } else {
            banner.setAdSubTitle(nativeAd.getAdSocialContext());
        }
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),
                banner.getAdIconView());
        banner.setAdActionText(nativeAd.getAdCallToAction());
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        banner.addView(adChoicesView, 0);
        banner.bringChildToFront(adChoicesView);

        nativeAd.registerViewForInteraction(banner.getActionButton()
        );
        if(!isFinishing()){
            adContainer.removeAllViews();
            adContainer.addView(banner);
        }
    }

    private void initList() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);
        attachSwipeHelper();
    }

    private void attachSwipeHelper() {
        // 0 drag directions and LEFT for swipes: items cannot be reordered and can only be swiped
        // leftward.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Created lazily on the first draw by initDrawables; initialized guards against
            // creating them again.
            Drawable background;
            Drawable deleteIcon;
            int iconMargin;
            boolean initialized;

            private void initDrawables() {
                background = new ColorDrawable(Color.LTGRAY);
                deleteIcon = ContextCompat.getDrawable(NCActivity.this, R.drawable.ad_button_bg);
                // SRC_ATOP tints the drawable's visible pixels white and keeps its shape.
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                iconMargin = (int) getResources().getDimension(R.dimen.btn_margin);
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int position = viewHolder.getAdapterPosition();
                boolean groupHeader = NCActivity.this.adapter.isGrouped()&&NCActivity.this.adapter.isGroupHeader(position);
                return groupHeader ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder,int i) {

                // The adapter picks the removal that matches its current layout. Afterwards the
                // button is re-evaluated from the model's list.
                int pos = viewHolder.getAdapterPosition();
                if (NCActivity.this.adapter.isGrouped()) {
                    NCActivity.this.adapter.removeGroupedAt(pos);
                } else {
                    NCActivity.this.adapter.removeAt(pos);
                }

                if(NotificationModel.getInstance(NCActivity.this).getNotifications().isEmpty()){
                    cleanAllButton.setVisibility(View.GONE);
                }else{
                    cleanAllButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int position = viewHolder.getAdapterPosition();
                // -1 means the holder no longer maps to an adapter row. Drawing is skipped,
                // including the super call, so that view is not translated.
                if (position != -1) {

                    if (!initialized) {
                        initDrawables();
                    }
                    // The grey area runs from the item's right edge moved by dX to the right edge.
                    // For example, right = 1080 and dX = -200 give a band from 880 to 1080 that
                    // widens as the swipe goes on.
                    background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    background.draw(c);

                    // The icon is drawn as a square whose side is the intrinsic width, centred
                    // vertically. For an item 200 tall with a 48-wide icon, the top is item top +
                    // 76 and the bottom is top + 48.
                    int deleteIconTop = itemView.getTop() + (itemHeight - deleteIcon.getIntrinsicWidth()) / 2;
                    // The icon stays pinned iconMargin away from the item's right edge, whatever
                    // the swipe distance.
                    int deleteIconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
                    int deleteIconRight = itemView.getRight() - iconMargin;
                    int deleteIconBottom = deleteIconTop + deleteIcon.getIntrinsicWidth();

                    deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                    deleteIcon.draw(c);
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        };

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Started without a request code, so nothing here reacts when the user returns from settings.
     */
    private void toPermissionSetting() {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivity(intent);
    }

    /**
     * The secure setting holds flattened component names separated by colons, e.g.
     * "a.b/.S:c.d/.T". The method returns true as soon as one entry's package equals ours. It
     * returns false for a null or empty setting, and entries that do not parse are skipped.
     */
    private boolean isListenerEnabled() {

        boolean enabled = false;
        String pkgName = getPackageName();

        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return enabled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_clean, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the screen only when it is not already finishing and not stopped.
        // Otherwise the event falls through to super.
        if (id == android.R.id.home) {
            if (!isFinishing() && !stopped) {
                finish();
                return true;
            }
        }
        if (id == R.id.action_settings) {
            if (!isFinishing() && !stopped) {
                // Opens NCSActivity; the event still falls through to super afterwards.
                Intent intent = new Intent(this, NCSActivity.class);
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
