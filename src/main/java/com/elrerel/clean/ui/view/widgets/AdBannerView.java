/*
 * Builds a native-ad banner by inflating a fixed layout into this RelativeLayout and caching its
 * icon, title, subtitle and action button. Callers fill the banner through the setters, and they
 * can reach the icon view and the action button directly through the two getters.
 */
package com.elrerel.clean.ui.view.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class AdBannerView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private AppCompatButton actionButton;

    public AdBannerView(Context context) {
        super(context);

        initViews();
    }

    private void initViews(){
        // Passing this as the root attaches the layout's children directly to this view. That is
        // why findViewById on this view can find them immediately afterwards.
        inflate(getContext(), R.layout.i_native_ad_banner, this);
        iconView = (ImageView) findViewById(R.id.ad_icon);
        titleView = (TextView) findViewById(R.id.ad_title);
        subtitleView = (TextView) findViewById(R.id.ad_subtitle);
        actionButton = (AppCompatButton)findViewById(R.id.action_btn);
    }

    public void setAdTitle(String title){
        titleView.setText(title);
    }

    public void setAdSubTitle(String subTitle){
        subtitleView.setText(subTitle);
    }

    public void setAdIcon(Drawable icon){
        iconView.setImageDrawable(icon);
    }

    public void setAdIcon(Bitmap icon){
        iconView.setImageBitmap(icon);
    }

    public ImageView getAdIconView() {
        return iconView;
    }

    /**
     * The field is an AppCompatButton, returned here as its Button supertype.
     */
    public Button getActionButton() {
        return actionButton;
    }

    public void setAdActionText(String text){
        actionButton.setText(text);
    }
}
