/*
 * Builds the cooler result screen as a list of integer view-type codes, one per row, and all three
 * adapter callbacks read the same entry for a position. The constructor fills that list from local
 * settings, remote config and two native ad placements. Ads that load later arrive through
 * callbacks and are inserted at fixed target indexes. EventBus events refresh the temperature,
 * network and game rows. The header row, code -1, wraps a view passed in by the caller. release
 * should be called when the screen ends, to unregister from EventBus, stop the network monitor and
 * destroy both ads.
 */
package com.elrerel.clean.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.elrerel.clean.config.PermissionChecker;
import com.elrerel.clean.config.TempFormatter;
import com.elrerel.clean.cleaner.mod.BatteryStatusMonitor;
import com.elrerel.clean.cleaner.mod.BatteryTemperatureData;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.NetworkSpeedMonitor;
import com.elrerel.clean.event.DoubleValue;
import com.elrerel.clean.event.StringPair;
import com.elrerel.clean.prefs.AppSettings;
import com.elrerel.clean.ui.act.CActivity;
import com.elrerel.clean.ui.adp.viewholder.HeaderViewHolder;
import com.elrerel.clean.ui.view.ad.CardBinder;
import com.elrerel.clean.ui.view.ad.CardViewHolderFactory;
import com.elrerel.clean.ui.view.ad.holder.AppIconsCardHolder;
import com.elrerel.clean.ui.view.ad.holder.BannerCardHolder;
import com.elrerel.clean.ui.view.ad.holder.FacebookAdCardHolder;
import com.elrerel.clean.ui.view.ad.holder.NetworkCardHolder;
import com.elrerel.clean.ui.view.ad.holder.ProgressCardHolder;
import com.elrerel.clean.ui.view.ad.holder.RelativeLayoutHolder;
import com.elrerel.clean.ui.view.ad.holder.SimpleCardHolder;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.app.core.LockManager;
import com.elrerel.lock.core.db.store.LockRecordStore;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.ads.AdResult;
import com.elrerel.utils.ads.NativeModel;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.remoteconf.ConfContainerHolderSingleton;
import com.elrerel.utils.remoteconf.config.FloatingWindowConfigure;
import com.elrerel.utils.stats.StatisticManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Index is adapter position and value is a code that CardViewHolderFactory maps to a holder
     * and onBindViewHolder maps to a binder. Every insert or removal here is paired with a notify
     * call so RecyclerView stays in step.
     */
    private List<Integer> itemTypes;

    private AdResult firstAd;
    private AdResult secondAd;
    /**
     * AdResults whose CTR level bindNativeAd has already reported. Membership uses equals, so
     * rebinding the same ad's row does not report it again.
     */
    private List<AdResult> reportedAds = new ArrayList<>();
    /**
     * Target index for each ad row; 1 puts the first ad right after the header. When the list is
     * not longer than the target, the ad is appended at the end instead.
     */
    private int firstAdPosition = 1;
    private int secondAdPosition = 5;

    private View headerView;
    /**
     * Used only to size the full-height Facebook card from this view's measured height.
     */
    private RecyclerView recyclerView;

    public ResultCardAdapter(Context context, View headerView, RecyclerView recyclerView)
    {
        this.headerView = headerView;
        this.recyclerView = recyclerView;
        itemTypes = new ArrayList<>();
        // header card
        itemTypes.add(-1);

        AppSettings as = new AppSettings(context);
        // && binds tighter than ||. Charge card 101 is therefore added when the permission is held
        // and screen lock is off, or when the charge monitor feature is enabled remotely but
        // switched off locally.
        if (PermissionChecker.hasPermission(context) && !as.isScreenLockEnabled() || ConfContainerHolderSingleton.isChargeMonitorFunctionEnable() && !as.isChargeMonitorEnabled())
        {
            itemTypes.add(101);
        }
        if (!as.isAutoBoostEnabled())
        {
            itemTypes.add(103);
        }
        if (as.checkNotificationCleanConfig() && !as.isNotificationClean())
        {
            itemTypes.add(105);
        }

        if (FloatingWindowConfigure.enableFloatingWindow() && !as.isFloatingWindowEnabled())
        {
            itemTypes.add(104);
        }


        // getNativeAd returns an ad that is ready now. The callback handles one that loads later,
        // inserting its row and notifying RecyclerView because the list may already be on screen.
        firstAd = NativeModel.getInstanceFor(context, NativeModel.firstPlacement).getNativeAd(new NativeModel.NativeAdCallback()
        {
            @Override
            public void onNativeAdLoaded(AdResult adResult)
            {
                ResultCardAdapter.this.firstAd = adResult;
                if (firstAd != null)
                {
                    // Picks where to insert. With only the header present, size 1 is not greater
                    // than 1, so the index becomes 1, the end of the list.
                    int index = firstAdPosition;
                    if (itemTypes.size() > firstAdPosition)
                    {
                        index = firstAdPosition;
                    } else
                    {
                        index = itemTypes.size();
                    }
                    // First-placement codes: fb 4, the admob, adx and admob_banner networks share
                    // banner type 8, appnext 16, wemob 18. Any other network returns before
                    // inserting or notifying.
                    if (firstAd.network.equals("fb"))
                    {
                        itemTypes.add(index, 4);
                    } else if (firstAd.network.equals("admob"))
                    {
                        itemTypes.add(index, 8);
                    } else if (firstAd.network.equals("adx"))
                    {
                        itemTypes.add(index, 8);
                    } else if (firstAd.network.equals("admob_banner"))
                    {
                        itemTypes.add(index, 8);
                    } else if (firstAd.network.equals("appnext"))
                    {
                        itemTypes.add(index, 16);
                    } else if (firstAd.network.equals("wemob"))
                    {
                        itemTypes.add(index, 18);
                    } else
                    {
                        return;
                    }

                    notifyItemInserted(index);
                }
            }
        });

        // Ready-now path with the same index rule. There is no notify here because RecyclerView
        // has not seen this list yet.
        if (firstAd != null)
        {
            int index = firstAdPosition;
            if (itemTypes.size() > firstAdPosition)
            {
                index = firstAdPosition;
            } else
            {
                index = itemTypes.size();
            }
            if (firstAd.network.equals("fb"))
            {
                // a ready Facebook ad replaces all cards below the header
                itemTypes.clear();

                itemTypes.add(-1);
                itemTypes.add(15);
                // Registering before the early return keeps the event handlers active on this path
                // too. The return skips the lock, memory, storage and network rows, the second ad
                // request, the network monitor start and the game row.
                EventBus.getDefault().register(this);
                return;
            } else if (firstAd.network.equals("admob"))
            {
                itemTypes.add(index, 8);
            } else if (firstAd.network.equals("adx"))
            {
                itemTypes.add(index, 8);
            } else if (firstAd.network.equals("admob_banner"))
            {
                itemTypes.add(index, 8);
            } else if (firstAd.network.equals("appnext"))
            {
                itemTypes.add(index, 16);
            } else if (firstAd.network.equals("wemob"))
            {
                itemTypes.add(index, 18);
            }
        }

        // App-lock card 102 is added only when locking is off and at least 4 lock records are
        // already held. Otherwise the records are loaded and this constructor adds no card.
        if (!LockManager.getInstance().isEnabled())
        {
            if (LockRecordStore.getInstance(context).getLockInfos().size() >= 4)
            {
                itemTypes.add(102);
            } else
            {
                LockRecordStore.getInstance(context).load();
            }
        }
        itemTypes.add(11);
        itemTypes.add(12);
        // Subscribes the DoubleValue, StringPair and GamesLoadedEvent handlers below; release
        // unregisters them.
        EventBus.getDefault().register(this);
        itemTypes.add(2);

        // The second placement has its own codes (1004, 1008, 17, 19) so onBindViewHolder knows to
        // bind secondAd. Target index 5 counts every row already present, including a first ad if
        // one was inserted.
        secondAd = NativeModel.getInstanceFor(context, NativeModel.secondPlacement).getNativeAd(new NativeModel.NativeAdCallback()
        {
            @Override
            public void onNativeAdLoaded(AdResult adResult)
            {
                ResultCardAdapter.this.secondAd = adResult;
                if (secondAd != null)
                {
                    // Example: header, 101, first ad, 11, 12, 2 is size 6, which is greater than
                    // 5, so index 5 puts the ad just before network card 2. With size 4 it would
                    // go at index 4, the end.
                    int index = secondAdPosition;
                    if (itemTypes.size() > secondAdPosition)
                    {
                        index = secondAdPosition;
                    } else
                    {
                        index = itemTypes.size();
                    }

                    if (secondAd.network.equals("fb"))
                    {
                        itemTypes.add(index, 1004);
                    } else if (secondAd.network.equals("admob"))
                    {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.network.equals("adx"))
                    {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.network.equals("admob_banner"))
                    {
                        itemTypes.add(index, 1008);
                    } else if (secondAd.network.equals("appnext"))
                    {
                        itemTypes.add(index, 17);
                    } else if (secondAd.network.equals("wemob"))
                    {
                        itemTypes.add(index, 19);
                    } else
                    {
                        return;
                    }

                    notifyItemInserted(index);
                }
            }
        });

        // Ready-now path for the second ad, again without a notify. An unknown network adds
        // nothing.
        if (secondAd != null)
        {
            int index = secondAdPosition;
            if (itemTypes.size() > secondAdPosition)
            {
                index = secondAdPosition;
            } else
            {
                index = itemTypes.size();
            }
            if (secondAd.network.equals("fb"))
            {
                itemTypes.add(index, 1004);
            } else if (secondAd.network.equals("admob"))
            {
                itemTypes.add(index, 1008);
            } else if (secondAd.network.equals("adx"))
            {
                itemTypes.add(index, 1008);
            } else if (secondAd.network.equals("admob_banner"))
            {
                itemTypes.add(index, 1008);
            } else if (secondAd.network.equals("appnext"))
            {
                itemTypes.add(index, 17);
            } else if (secondAd.network.equals("wemob"))
            {
                itemTypes.add(index, 19);
            }

        }

        // The monitor's speed updates arrive as StringPair events that refresh row 2; release
        // stops it.
        NetworkSpeedMonitor.getInstance().start();

        // Game card 106 is added now if games are already cached. Otherwise loading starts and the
        // GamesLoadedEvent handler appends the card later.
        if (GameCenterModel.getInstance().getGames().size() > 0)
        {
            itemTypes.add(106);
        } else
        {
            GameCenterModel.getInstance().loadGames(context);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The caller's headerView is moved into the new holder's root. A View can have only one
        // parent and addView throws if it already has one, so it is first detached from any
        // earlier parent, such as a previous header holder.
        if (viewType == -1)
        {
            RelativeLayoutHolder holder = (RelativeLayoutHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            if (headerView != null && headerView.getParent() != null)
            {

                ViewGroup parentViewGroup = (ViewGroup) headerView.getParent();
                if (parentViewGroup != null)
                    parentViewGroup.removeView(headerView);
            }

            holder.root.addView(headerView);

            return holder;
        } else
        {
            return CardViewHolderFactory.createViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // The stored code is itself the view type, so holders are created and recycled per code.
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        int type = itemTypes.get(position);
        final Context context = holder.itemView.getContext();

        // Type 15 exists only on the ready-Facebook path, where it is the sole card below the
        // header.
        if (type == 15)
        {
            if (firstAd != null)
            {
                // measure(0, 0) passes UNSPECIFIED specs. The height below comes from the measured
                // sizes of the header and the RecyclerView, which are 0 if they have not been
                // measured yet.
                holder.itemView.measure(0, 0);
                int cardSpace = context.getResources().getDimensionPixelSize(R.dimen.card_space);
                Logger.log("CoolRAdapter", "headerView = " + headerView.getMeasuredHeight());
                Logger.log("CoolRAdapter", "recyclerView = " + recyclerView.getMeasuredHeight());
                Logger.log("CoolRAdapter", "recyclerView cardSpace = " + cardSpace);

                // the ad card fills the space left below the header
                int height = recyclerView.getMeasuredHeight() - headerView.getMeasuredHeight() - cardSpace * 4;

                // Example: RecyclerView 1600px, header 600px and card_space 16px give 1600 - 600 -
                // 64 = 936px. The value can go negative if the header is taller than the space.
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = height;
                holder.itemView.setLayoutParams(params);

                bindNativeAd((FacebookAdCardHolder) holder, firstAd);
            }
        } else if (type == 4)
        {
            if (firstAd != null)
            {
                bindNativeAd((FacebookAdCardHolder) holder, firstAd);
            }

        } else if (type == 1004)
        {
            if (secondAd != null)
            {
                bindNativeAd((FacebookAdCardHolder) holder, secondAd);
            }
        } else if (type == 101)
        {
            bindChargeMasterCard(holder, "cooler result", new CardBinder.ClickCallback()
            {
                @Override
                public void onCardClick(View v)
                {
                    // Removes the card by looking up code 101's current index rather than the
                    // bound position, because ad inserts and other removals shift positions. An
                    // index of -1 means the card is already gone.
                    int index = itemTypes.indexOf(101);
                    if (index != -1)
                    {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 103)
        {
            bindAutoBoostCard(holder, new CardBinder.ClickCallback()
            {
                @Override
                public void onCardClick(View v)
                {
                    StatisticManager.reportEnableAutoBoost(v.getContext(), "cooler result");
                    // Reports the enable action, then removes card 103 by its current index, the
                    // same way as the charge card.
                    int index = itemTypes.indexOf(103);
                    if (index != -1)
                    {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 105)
        {
            bindNotificationCard(holder);
        } else if (type == 104)
        {
            bindFloatingCard(holder, new CardBinder.ClickCallback()
            {
                @Override
                public void onCardClick(View v)
                {
                    // Same removal by current index, for floating-window card 104.
                    int index = itemTypes.indexOf(104);
                    if (index != -1)
                    {
                        itemTypes.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            });
        } else if (type == 8)
        {
            // For banner types AdResult.ad is a View. It is detached from its current parent, for
            // example an earlier holder, and becomes the only child of this container.
            BannerCardHolder bannerCardHolder = (BannerCardHolder) holder;
            if (firstAd != null && firstAd.ad instanceof ViewGroup)
            {
                ViewGroup adLayout = (ViewGroup) firstAd.ad;

                if (adLayout != null)
                {
                    if (adLayout.getParent() != null)
                    {
                        ViewGroup parent = (ViewGroup) adLayout.getParent();
                        if (parent != null)
                        {
                            parent.removeView(adLayout);
                        }
                    }

                    bannerCardHolder.bannerContainer.removeAllViews();
                    bannerCardHolder.bannerContainer.addView(adLayout);
                }
            }
        } else if (type == 1008)
        {
            // Same as type 8, but for the second placement's banner view.
            BannerCardHolder bannerCardHolder = (BannerCardHolder) holder;
            if (secondAd != null && secondAd.ad instanceof ViewGroup)
            {
                ViewGroup adLayout = (ViewGroup) secondAd.ad;

                if (adLayout != null)
                {
                    if (adLayout.getParent() != null)
                    {
                        ViewGroup parent = (ViewGroup) adLayout.getParent();
                        if (parent != null)
                        {
                            parent.removeView(adLayout);
                        }
                    }

                    bannerCardHolder.bannerContainer.removeAllViews();
                    bannerCardHolder.bannerContainer.addView(adLayout);
                }
            }
        } else if (type == 9)
        {
            bindTemperatureCard(holder);
        } else if (type == 11)
        {
            bindMemoryCard(holder, "cooler result");
        } else if (type == 12)
        {
            bindStorageCard(holder, "cooler result");
        } else if (type == 2)
        {
            bindNetworkSpeedCard(holder);
        } else if (type == 102)
        {
            CardBinder.bindAppLockCard((AppIconsCardHolder) holder);
        } else if (type == 106)
        {
            CardBinder.bindGameCard((HeaderViewHolder) holder, "cooler");
        } else if (type == 16)
        {
            Logger.log("CoolRAdapter", "onBindViewHolder()... TYPE_APPNEXT_NATIVE_AD_MEDIUM");
            CardBinder.bindAppnextNativeCard(firstAd, holder);
        } else if (type == 17)
        {
            Logger.log("CoolRAdapter", "onBindViewHolder()... TYPE_APPNEXT_NATIVE_AD_MEDIUM_2");
            CardBinder.bindAppnextNativeCard(secondAd, holder);
        } else if (type == 18)
        {
            CardBinder.bindWemobNativeCard(firstAd, holder);
        } else if (type == 19)
        {
            CardBinder.bindWemobNativeCard(secondAd, holder);
        }
    }

    @Override
    public int getItemCount()
    {
        return itemTypes.size();
    }


    /**
     * Binds only a Facebook NativeAd that reports itself loaded; any other ad object, or an
     * unloaded one, leaves the holder as it was. removeAdChoices runs before a new AdChoicesView
     * is inserted at index 0 of the container.
     */
    private void bindNativeAd(FacebookAdCardHolder nativeHolder, AdResult adResult)
    {
        NativeAd currentFbNativeAd = null;
        if (adResult.ad instanceof NativeAd)
        {
            currentFbNativeAd = (NativeAd) adResult.ad;
        }
        if (currentFbNativeAd != null && currentFbNativeAd.isAdLoaded())
        {
            NativeAd.downloadAndDisplayImage(currentFbNativeAd.getAdIcon(), nativeHolder.icon);
            nativeHolder.mediaCover.setNativeAd(currentFbNativeAd);
            nativeHolder.removeAdChoices();
            AdChoicesView adChoicesView = new AdChoicesView(nativeHolder.itemView.getContext(), currentFbNativeAd, true);
            nativeHolder.adChoicesContainer.addView(adChoicesView, 0);
            nativeHolder.title.setText(currentFbNativeAd.getAdTitle());
            nativeHolder.subtitle.setText(currentFbNativeAd.getAdSubtitle());
            nativeHolder.detail.setText(currentFbNativeAd.getAdBody());
            nativeHolder.actionButton.setText(currentFbNativeAd.getAdCallToAction());
            Logger.log("CoolRAdapter", "nativeHolder.ctr :" + adResult.ctr);
            // The CTR level is reported once per ad and also passed into the holder's bind.
            boolean isHighCtr = AdUtils.isHighCtr(adResult.ctr);
            // reportedAds lives as long as the adapter, so each AdResult is counted once no matter
            // how often its row is rebound.
            if (!reportedAds.contains(adResult))
            {
                reportedAds.add(adResult);
                StatisticManager.reportCoolerNative(isHighCtr);
            }
            nativeHolder.bindAd(currentFbNativeAd, isHighCtr);
        }
    }

    /**
     * A click opens CActivity tagged with the Result Card entry point. When the context is an
     * Activity, that Activity is finished so the result screen is replaced. Progress is the
     * battery monitor's temperature divided by 10 in integer division (365 gives 36), while the
     * label is formatted from BatteryTemperatureData.
     */
    private void bindTemperatureCard(RecyclerView.ViewHolder holder)
    {
        final Context context = holder.itemView.getContext();

        ProgressCardHolder progressH = (ProgressCardHolder) holder;

        progressH.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = v.getContext();
                Intent intent = new Intent(context, CActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity)
                {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            }
        });
        progressH.progressBar.setProgress(BatteryStatusMonitor.getInstance().getTemperature() / 10);
        progressH.title.setText(context.getResources().getString(R.string.card_title_temperature));
        progressH.cardState.setText(TempFormatter.format(context, BatteryTemperatureData.getInstance().getTemperature(), false));
        progressH.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        progressH.cardAction.setText(R.string.card_action_temp);
        progressH.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.temperature_custom_progressbar));

    }

    private void bindMemoryCard(RecyclerView.ViewHolder holder, String entryPoint)
    {
        CardBinder.bindMemoryCard((ProgressCardHolder) holder, entryPoint);
    }

    private void bindStorageCard(RecyclerView.ViewHolder holder, String entryPoint)
    {
        CardBinder.bindStorageCard((ProgressCardHolder) holder, entryPoint);
    }

    private void bindChargeMasterCard(RecyclerView.ViewHolder holder, String entryPoint, CardBinder.ClickCallback clickCallback)
    {
        CardBinder.bindChargeMasterCard((SimpleCardHolder) holder, entryPoint, clickCallback);
    }

    private void bindFloatingCard(RecyclerView.ViewHolder holder, CardBinder.ClickCallback clickCallback)
    {
        CardBinder.bindFloatingCard((SimpleCardHolder) holder, "Cooler", clickCallback);
    }

    private void bindAutoBoostCard(RecyclerView.ViewHolder holder, CardBinder.ClickCallback clickCallback)
    {
        CardBinder.bindAutoBoostCard((SimpleCardHolder) holder,clickCallback);
    }

    private void bindNotificationCard(RecyclerView.ViewHolder holder)
    {
        CardBinder.bindNotificationCard((SimpleCardHolder) holder, "Cooler");
    }

    private void bindNetworkSpeedCard(RecyclerView.ViewHolder holder)
    {
        CardBinder.bindNetworkCard((NetworkCardHolder) holder);
    }

    /**
     * Undoes the constructor's side effects. Each ad is destroyed only if non-null, since either
     * placement may never have delivered one.
     */
    public void release()
    {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
        headerView = null;
        if (firstAd != null)
        {
            firstAd.destroy();
        }
        if (secondAd != null)
        {
            secondAd.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DoubleValue event)
    {
        Logger.log("CoolRAdapter", "OnGetCpuTemperature :" + event.value);
        for (int i = 0; i < itemTypes.size(); i++)
        {
            if (itemTypes.get(i) == 9)
            {
                // This adapter overrides only the two-argument onBindViewHolder, which the default
                // payload overload calls, so the row is fully rebound and the payload is not read.
                // The break limits the update to the first row with code 9.
                notifyItemChanged(i, new Object());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringPair event)
    {
        Logger.log("CoolRAdapter", "NetworkSpeed :" + event.first);
        // update card
        for (int i = 0; i < itemTypes.size(); i++)
        {
            if (itemTypes.get(i) == 2)
            {
                // The event is passed as the payload, but as with the temperature row the full
                // two-argument bind runs. Only the first row with code 2 is refreshed.
                notifyItemChanged(i, event);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameCenterModel.GamesLoadedEvent event)
    {
        Logger.log("CoolRAdapter", "onEvent gameLoaded");
        // The contains check keeps a single game card when games load more than once or were
        // already cached when the constructor ran. The card is appended at the end, and
        // notifyDataSetChanged rebinds every row.
        if (!itemTypes.contains(106) && GameCenterModel.getInstance().getGames().size() > 0) {
            itemTypes.add(106);
        }
        this.notifyDataSetChanged();
    }
}
