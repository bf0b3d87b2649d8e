// Stand-in for the MoPub SDK: a loaded native ad. Its view is a plain LinearLayout showing texts
// that name the network and the ad unit; no images.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAd {
    private final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public View createAdView(Context context, ViewGroup parent) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        return view;
    }

    public void prepare(View view) {
        // nothing to track
    }

    public void renderAdView(View view) {
        ViewGroup group = (ViewGroup) view;
        group.removeAllViews();
        String[] texts = {"MoPub ad " + adUnitId, "Test ad from MoPub for ad unit " + adUnitId, "MoPub " + adUnitId};
        for (String text : texts) {
            TextView textView = new TextView(view.getContext());
            textView.setText(text);
            group.addView(textView);
        }
    }

    public void destroy() {
    }
}
