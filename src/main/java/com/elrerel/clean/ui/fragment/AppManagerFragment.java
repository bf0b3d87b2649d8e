/*
 * Shows three app-list tabs over a pager, a native ad banner, and an uninstall button that works
 * through the packages held by AppWhitelist. Clicking the button calls uninstallNextApp, which
 * opens the system uninstall screen for the first package. onActivityResult then updates
 * AppWhitelist according to the result code and calls uninstallNextApp again, so uninstalls chain
 * until getPackages returns an empty list. selectedPackage carries the package from the launch to
 * its result. EventBus events change the button's visibility and enabled state, and onDestroyView
 * clears AppWhitelist, unregisters and releases the ad.
 */
package com.elrerel.clean.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.config.RegionEligibility;
import com.elrerel.clean.core.mod.tracker.AppWhitelist;
import com.elrerel.clean.event.AppListChangedEvent;
import com.elrerel.clean.event.AppUninstalledEvent;
import com.elrerel.clean.ui.view.widgets.AdBannerView;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppManagerFragment extends Fragment {
    /**
     * Request code sent with the uninstall intent; onActivityResult ignores results that carry any
     * other code.
     */
    public static int requestCode = 1;
    private ViewPager viewPager;
    private RelativeLayout nativeAdContainer;
    private AdResult nativeAdHolder;
    private ArrayList<String> packageNames;
    private View uninstallButton;
    /**
     * Package last sent to the uninstall screen, read back in onActivityResult so AppWhitelist is
     * updated for that same package.
     */
    private String selectedPackage;

    /**
     * Pages cached by TabPagerAdapter.getItem, so each position is built once per fragment
     * instance and then reused.
     */
    private AppInfoFragment firstTabFragment;
    private AppInfoFragment secondTabFragment;
    private AppInfoFragment thirdTabFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("AMFragment", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName() );

        // Start time for the cost values logged below, each the milliseconds elapsed since view
        // creation began.
        final long currentTimeMillis = System.currentTimeMillis();
        View rootLayout = inflater.inflate(R.layout.f_app_mgr, container, false);

        TabLayout tabLayout = (TabLayout)rootLayout.findViewById(R.id.tab_layout);
        // The three tabs added here make getTabCount return 3, which becomes the pager's page
        // count; positions 0 to 2 map to the pages built in TabPagerAdapter.getItem.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.app_mgr_tab_date));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.app_mgr_tab_size));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.app_mgr_tab_name));
        // Selecting a tab moves the pager; the page-change listener added below handles the other
        // direction, so swipes update the selected tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) rootLayout.findViewById(R.id.view_pager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        // A limit of 3 is more than the two neighbours any page can have among three pages, so
        // every page stays attached once created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        uninstallButton = rootLayout.findViewById(R.id.uninstall_btn);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallNextApp();
            }
        });
        Logger.log("AMFragment", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName() + " cost = " + (System.currentTimeMillis() - currentTimeMillis) );


        nativeAdContainer = (RelativeLayout) rootLayout.findViewById(R.id.native_ad_banner);
        // The region eligibility result is passed through to loadNativeAds, together with a 320 by
        // 80 size.
        boolean adapterAdmob = RegionEligibility.isEligible(getContext());
        NativeModel.getInstanceFor(getContext(), NativeModel.adPlacement).loadNativeAds(getActivity(),320, 80, adapterAdmob);

        Logger.log("AMFragment", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName() + " cost = " + (System.currentTimeMillis() - currentTimeMillis) );

        // The value returned here is rendered straight after this call; the callback handles an ad
        // delivered later, storing it first so onDestroyView can release it.
        nativeAdHolder = NativeModel.getInstanceFor(getContext(), NativeModel.adPlacement).getNativeAd(new NativeModel.NativeAdCallback() {
            @Override
            public void onNativeAdLoaded(AdResult nativeAd) {
                nativeAdHolder = nativeAd;
                if (nativeAdHolder == null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Facebook ads are built into a banner view; the three other known types already
                // carry a View that replaces the container's contents, and any other type is not
                // shown.
                if (nativeAdHolder.type.equals("fb")) {
                    showFacebookAd((NativeAd) nativeAdHolder.adObject);
                } else if (nativeAdHolder.type.equals("admob")) {
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView((View) nativeAdHolder.adObject);
                } else if (nativeAdHolder.type.equals("adx")) {
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView((View) nativeAdHolder.adObject);
                } else if (nativeAdHolder.type.equals("admob_banner")) {
                    nativeAdContainer.removeAllViews();
                    nativeAdContainer.addView((View) nativeAdHolder.adObject);
                }
            }
        });

        // Same dispatch as the callback, for an ad already available when getNativeAd returns; the
        // empty first branch skips rendering when there is no ad or the activity is ending.
        if (nativeAdHolder == null || getActivity() == null || getActivity().isFinishing()) {
        } else if (nativeAdHolder.type.equals("fb")) {
            showFacebookAd((NativeAd) nativeAdHolder.adObject);
        } else if (nativeAdHolder.type.equals("admob")) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView((View) nativeAdHolder.adObject);
        } else if (nativeAdHolder.type.equals("adx")) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView((View) nativeAdHolder.adObject);
        } else if (nativeAdHolder.type.equals("admob_banner")) {
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView((View) nativeAdHolder.adObject);
        }
        // Paired with unregister(this) in onDestroyView.
        EventBus.getDefault().register(this);

        Logger.log("AMFragment", "AMFragment onCreateView -- thread current id" + Thread.currentThread().getName() + " cost = " + (System.currentTimeMillis() - currentTimeMillis));
        return rootLayout;
    }

    /**
     * Re-reads the package list on each call, reports the click and launches uninstall for index 0
     * only; an empty list does nothing, which ends the chain started by the button.
     */
    public void uninstallNextApp() {
        packageNames = AppWhitelist.getInstance(getContext()).getPackages();
        if (!packageNames.isEmpty()) {
            StatisticManager.reportUninstall("uninstall_btn");
            selectedPackage = packageNames.get(0);
            startUninstall(selectedPackage);
        }
    }

    /**
     * Fills an AdBannerView from the ad's fields and uses the social context text when the
     * subtitle is null. It adds the ad choices view at index 0 and raises it above the other
     * children. Only the action button is registered for clicks, and then the banner replaces the
     * container's contents.
     */
    private void showFacebookAd(NativeAd nativeAd) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            AdBannerView adView = new AdBannerView(getActivity());
            adView.setVisibility(View.VISIBLE);
            adView.setAdTitle(nativeAd.getAdTitle());
            if (nativeAd.getAdSubtitle() != null) {
                adView.setAdSubTitle(nativeAd.getAdSubtitle());
            } else {
                adView.setAdSubTitle(nativeAd.getAdSocialContext());
            }
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adView.getAdIconView());
            adView.setAdActionText(nativeAd.getAdCallToAction());
            AdChoicesView choicesView = new AdChoicesView(getContext(), nativeAd, true);
            adView.addView(choicesView, 0);
            adView.bringChildToFront(choicesView);
            nativeAd.registerViewForInteraction(adView.getActionButton());
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adView);
        }
    }

    public void startUninstall(String pkg) {
        // Asks for the system uninstall screen for one package through a package: URI;
        // EXTRA_RETURN_RESULT requests a result, so onActivityResult learns the outcome.
        final Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        uninstallIntent.setData(Uri.parse("package:"+pkg));
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(uninstallIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Success calls deletePackage, while cancel and RESULT_FIRST_USER call removePackage; each
        // handled code then moves on to the next package, and any other result code stops the
        // chain.
        if (requestCode ==  this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                AppWhitelist.getInstance(getContext()).deletePackage(selectedPackage);
                uninstallNextApp();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                AppWhitelist.getInstance(getContext()).removePackage(selectedPackage);
                uninstallNextApp();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                AppWhitelist.getInstance(getContext()).removePackage(selectedPackage);
                uninstallNextApp();
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("AMFragment", "AMFragment onResume -- thread current id" + Thread.currentThread().getName() );

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls clear on AppWhitelist when the view goes, then undoes the register from
        // onCreateView and releases any ad still held.
        AppWhitelist.getInstance(getContext()).clear();
        EventBus.getDefault().unregister(this);
        if (nativeAdHolder != null) {
            nativeAdHolder.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppUninstalledEvent event) {
        if(uninstallButton != null) {
            uninstallButton.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppListChangedEvent event) {
        if (uninstallButton != null) {
            // Re-reads the list on each change and enables the button only while AppWhitelist
            // holds at least one package.
            uninstallButton.setEnabled(AppWhitelist.getInstance(getContext()).getPackages().size() > 0);
        }
    }

    /**
     * Serves the three tab pages: it returns the cached instance for positions 0 to 2 and null for
     * any other position, and pageCount is the tab count given at construction.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (firstTabFragment == null) {
                        firstTabFragment = AppInfoFragment.newInstance(1);
                    }
                    fragment = firstTabFragment;
                    break;
                case 1:
                    if (secondTabFragment == null) {
                        secondTabFragment = AppInfoFragment.newInstance(2);
                    }
                    fragment = secondTabFragment;
                    break;
                case 2:
                    if (thirdTabFragment == null) {
                        thirdTabFragment = AppInfoFragment.newInstance(3);
                    }
                    fragment = thirdTabFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
