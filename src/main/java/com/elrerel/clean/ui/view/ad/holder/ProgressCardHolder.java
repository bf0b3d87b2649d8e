/*
 * Holds a card with a tinted header, a title, a state text, a progress bar, an icon and an action
 * text, each found once by id. setHeaderColor recolours the header from a color resource.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class ProgressCardHolder extends RecyclerView.ViewHolder {

    public final FrameLayout root;
    public final View headerBackground;
    public final TextView title;
    public final TextView cardState;
    public final ProgressBar progressBar;
    public final ImageView cardIcon;
    public final TextView cardAction;

    public ProgressCardHolder(View itemView) {
        super(itemView);
        // The item view passed in must itself be a FrameLayout, or this cast throws.
        root = (FrameLayout) itemView;
        headerBackground = itemView.findViewById(R.id.headerBg);
        title = (TextView) itemView.findViewById(R.id.title);
        cardState = (TextView) itemView.findViewById(R.id.card_state);
        progressBar = (ProgressBar) itemView.findViewById(R.id.card_progressBar);
        cardIcon = (ImageView) itemView.findViewById(R.id.card_icon);
        cardAction = (TextView) itemView.findViewById(R.id.card_action);
    }

    public void setHeaderColor(int color) {
        // Resolves the color resource id to a color int. setColor then repaints the header's
        // GradientDrawable background in place.
        color = itemView.getContext().getResources().getColor(color);
        ((GradientDrawable) headerBackground.getBackground()).setColor(color);
    }
}
