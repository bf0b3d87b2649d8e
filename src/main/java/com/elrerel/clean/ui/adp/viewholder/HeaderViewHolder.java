/*
 * Binds a header card: a tinted background, icon, title, styled description and action label, then
 * fills up to four small icons from the game list held by the shared GameCenterModel. The
 * constructor looks up every view once, and bind can run again on a recycled holder. The
 * background drawable must be a GradientDrawable, because bind casts it in order to recolor it.
 */
package com.elrerel.clean.ui.adp.viewholder;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.List;

public class HeaderViewHolder extends RecyclerView.ViewHolder{

    public final ImageView iconView;
    public final TextView titleView;
    public final TextView description;
    public final TextView actionButton;
    public final View headerBg;
    public final ImageView[] appIcons = new ImageView[4];

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerBg = itemView.findViewById(R.id.headerBg);
        this.iconView = (ImageView) itemView.findViewById(R.id.icon);
        this.titleView = (TextView) itemView.findViewById(R.id.title);
        this.description = (TextView) itemView.findViewById(R.id.description);
        this.actionButton = (TextView) itemView.findViewById(R.id.actionButton);

        appIcons[0] = (ImageView) itemView.findViewById(R.id.app_icon_1);
        appIcons[1] = (ImageView) itemView.findViewById(R.id.app_icon_2);
        appIcons[2] = (ImageView) itemView.findViewById(R.id.app_icon_3);
        appIcons[3] = (ImageView) itemView.findViewById(R.id.app_icon_4);

    }

    public void bind(int icon, int colorId, int titleResId, SpannableStringBuilder spans, int actionTextRes){
        // colorId is a color resource id, resolved through the context's resources, not a raw
        // color value.
        int color = itemView.getContext().getResources().getColor(colorId);
        GradientDrawable gd = (GradientDrawable) headerBg.getBackground();
        gd.setColor(color);
        iconView.setImageResource(icon);
        titleView.setText(titleResId);
        description.setText(spans);
        actionButton.setText(actionTextRes);
        // The icons come from the shared model's list as it is at bind time; if that list is
        // empty, all four slots are hidden.
        List<GameCenterModel.GameInfo> recentApps = GameCenterModel.getInstance().getGames();
        for (int i = 0; i < 4; i++) {
            if(i < recentApps.size()){
                try {
                    // Any exception while parsing the URL or starting the Glide load is swallowed,
                    // leaving that slot as it was, and the loop goes on to the next slot.
                    Glide.with(itemView.getContext()).load(Uri.parse(recentApps.get(i).getIconUrl())).fitCenter().into(appIcons[i]);
                } catch (Exception ignored) {
                }
            }else{
                // INVISIBLE keeps the slot's space so the row does not shift; for example, with
                // two games, slots 2 and 3 are hidden.
                appIcons[i].setVisibility(View.INVISIBLE);
            }
        }

    }


}
