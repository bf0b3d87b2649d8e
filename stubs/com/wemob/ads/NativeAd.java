// Stand-in for the Wemob SDK: a native ad that always loads, on the main looper, with plain texts
// naming the network and the placement id and no images.
package com.wemob.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeAd {
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public String getAdTitle() {
        return "Wemob ad " + placementId;
    }

    public String getAdSubtitle() {
        return "Wemob, placement " + placementId;
    }

    public String getAdBody() {
        return "Test ad from Wemob for placement " + placementId;
    }

    /** No images: always null. */
    public String getCoverUrl() {
        return null;
    }

    /** No images: always null. */
    public String getIconUrl() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked();
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(click);
        }
    }

    public void destroy() {
        listener = null;
    }
}
