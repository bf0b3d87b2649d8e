// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager) as remote config: it
// reaches no server and serves the default container, the app's raw JSON resource, or a saved
// one (see ContainerHolder) to loadContainerPreferNonDefault. Results arrive on the main looper.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;

import java.io.File;

public class TagManager {
    private static TagManager instance;
    private final Context context;

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One per Application (Robolectric starts a new one for each test). */
    public static synchronized TagManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TagManager(context);
        }
        return instance;
    }

    public PendingResult<ContainerHolder> loadContainerDefaultOnly(String containerId, int defaultContainerResId) {
        return load(defaultContainerResId, null);
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResId) {
        return load(defaultContainerResId, new File(context.getFilesDir(), "tagmanager/" + containerId + ".json"));
    }

    private PendingResult<ContainerHolder> load(final int resId, final File saved) {
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new ContainerHolder(context, resId, saved));
                    }
                });
            }
        };
    }
}
