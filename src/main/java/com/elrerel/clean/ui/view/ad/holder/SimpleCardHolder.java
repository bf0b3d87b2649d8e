/*
 * Holds a card with a tinted header, an icon, a title, a description and an action text. bind
 * fills all of them from resource ids, so it must run on each reuse for a recycled holder to show
 * its new content.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class SimpleCardHolder extends RecyclerView.ViewHolder {

    public final View headerBackground;
    public final ImageView icon;
    public final TextView title;
    public final TextView description;
    public final TextView actionButton;

    public SimpleCardHolder(View itemView) {
        super(itemView);
        headerBackground = itemView.findViewById(R.id.headerBg);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        actionButton = (TextView) itemView.findViewById(R.id.actionButton);
    }

    /**
     * color is a color resource id resolved through getColor. The header background must be a
     * GradientDrawable for the cast to work, and setColor repaints it in place.
     */
    public void bind(int iconRes, int color, int titleRes, int descriptionRes, int actionRes) {

        color = itemView.getContext().getResources().getColor(color);

        ((GradientDrawable) headerBackground.getBackground()).setColor(color);
        icon.setImageResource(iconRes);
        title.setText(titleRes);
        description.setText(descriptionRes);
        actionButton.setText(actionRes);
    }
}
