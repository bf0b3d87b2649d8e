/*
 * Holds the views shared by the native ad card layouts, looked up once by id when the holder is
 * built, so binding code can fill them without searching again. Subclasses add their own ad views
 * and click registration on top of these fields.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class AdCardHolder extends RecyclerView.ViewHolder {
    public ImageView coverImage;
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public TextView social;
    public TextView detail;
    public AppCompatButton actionButton;
    /**
     * Parent view for the AdChoices icon; FacebookAdCardHolder clears earlier icons out of it.
     */
    public RelativeLayout adChoicesContainer;

    /**
     * findViewById returns null for any id the inflated layout lacks, so a field can be null and
     * subclasses check fields such as coverImage before using them.
     */
    public AdCardHolder(View view) {
        super(view);
        coverImage = (ImageView) view.findViewById(R.id.image_cover);
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.sub_title);
        social = (TextView) view.findViewById(R.id.social);
        detail = (TextView) view.findViewById(R.id.detail);
        actionButton = (AppCompatButton) view.findViewById(R.id.action_btn);
        adChoicesContainer = (RelativeLayout) view.findViewById(R.id.ad_choices_container);
    }
}
