/*
 * Holds a card with a tinted header, a title, an icon, an action label and two network texts, each
 * found once by id. setHeaderColor recolours the header background in place.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class NetworkCardHolder extends RecyclerView.ViewHolder {

    public final View headerBackground;
    public final FrameLayout root;
    public final TextView title;
    public final TextView networkUp;
    public final TextView networkDown;
    public final ImageView icon;
    public final TextView actionButton;

    public NetworkCardHolder(View itemView) {
        super(itemView);
        headerBackground = itemView.findViewById(R.id.headerBg);
        // The inflated item view itself must be a FrameLayout, or this cast throws.
        root = (FrameLayout) itemView;
        title = (TextView) itemView.findViewById(R.id.title);
        networkUp = (TextView) itemView.findViewById(R.id.network_up);
        networkDown = (TextView) itemView.findViewById(R.id.network_down);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        actionButton = (TextView) itemView.findViewById(R.id.actionButton);
    }

    public void setHeaderColor(int color) {
        // color is a color resource id that gets resolved to a color int. The header background
        // must be a GradientDrawable for the next cast to succeed.
        color = itemView.getContext().getResources().getColor(color);
        ((GradientDrawable) headerBackground.getBackground()).setColor(color);
    }
}
