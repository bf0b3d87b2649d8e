/*
 * Loads a Google Tag Manager container in up to two passes and hands each result to
 * ConfContainerHolderSingleton, which the config classes read their JSON strings from. Until a
 * preferred non-default load has once succeeded, a default-only load runs first; the preferred
 * load runs on every call. On each successful result a listener posts ConfigLoadedEvent on the
 * default EventBus whenever a container becomes available. Both callbacks write the same
 * singleton, so the holder whose result arrives last is the one kept.
 */
package com.elrerel.utils.remoteconf;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.elrerel.utils.event.ConfigLoadedEvent;
import com.elrerel.utils.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class TagManagerInitializer {

    private static final String TAG = "TagManagerInitializer";

    private static final String PREFS_NAME = "gtmConf";

    /**
     * Set only after a second-pass container passes its getStatus().isSuccess() check. It persists in
     * SharedPreferences, so later init calls skip the first pass.
     */
    private static final String KEY_NON_DEFAULT_SUCCEED = "non_default_succeed";

    /**
     * appCtx is captured by the callback and used later for a SharedPreferences write, so it
     * should outlive the load. defaultConfId is passed as the default container resource to both
     * loads.
     */
    public static void init(final Context appCtx, String containerId, int defaultConfId) {
        final TagManager tagManager = TagManager.getInstance(appCtx);

        final boolean bNonDefaultSucceed = appCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_NON_DEFAULT_SUCCEED, false);
        // This pass gives the singleton a holder on runs where no preferred load has succeeded
        // yet.
        if (!bNonDefaultSucceed) {
            PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerDefaultOnly(containerId, defaultConfId);
            pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
                @Override
                public void onResult(ContainerHolder containerHolder) {
                    Logger.debug(TAG, "load default >>>>>> onResult");
                    // The holder is stored even when the check below fails, so the singleton may
                    // hold a holder whose getStatus().isSuccess() is false.
                    ConfContainerHolderSingleton.setContainerHolder(containerHolder);
                    if (!containerHolder.getStatus().isSuccess()) {
                        Logger.debug(TAG, "load default >>>>>> failure loading container");
                        return;
                    }

                    containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                        @Override
                        public void onContainerAvailable(ContainerHolder holder, String s) {
                            Logger.debug(TAG, "load default >>>>>> onContainerAvailable version:" + s);
                            // A notification with no container posts nothing.
                            if (holder.getContainer() != null) {
                                EventBus.getDefault().post(new ConfigLoadedEvent());
                            }
                        }
                    });
                }
            });
        }

        // This load runs whether or not the first pass ran, and its result may arrive before or
        // after the first pass's.
        PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(containerId, defaultConfId);
        pendingResult.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                Logger.debug(TAG, "load prefer non default >>>>>> onResult");
                ConfContainerHolderSingleton.setContainerHolder(containerHolder);
                if (!containerHolder.getStatus().isSuccess()) {
                    Logger.debug(TAG, "load prefer non default >>>>>> failure loading container");
                    return;
                }

                try {
                    // apply returns before the flag reaches disk. A failure here is only printed,
                    // and the holder stored above stays in use.
                    appCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean(KEY_NON_DEFAULT_SUCCEED, true)
                            .apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This listener is the same as in the first pass. Each registered holder posts its
                // own event, so subscribers can receive ConfigLoadedEvent more than once.
                containerHolder.setContainerAvailableListener(new ContainerHolder.ContainerAvailableListener() {
                    @Override
                    public void onContainerAvailable(ContainerHolder holder, String s) {
                        Logger.debug(TAG, "load prefer non default >>>>>> onContainerAvailable version:" + s);
                        if (holder.getContainer() != null) {
                            EventBus.getDefault().post(new ConfigLoadedEvent());
                        }
                    }
                });
            }
        });
    }
}
