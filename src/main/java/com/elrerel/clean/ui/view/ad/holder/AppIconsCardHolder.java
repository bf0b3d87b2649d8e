/*
 * Shows a card with a tinted header, an icon, texts and an action label, plus a row of up to four
 * icons for the apps recorded in LockRecordStore. bind has to run on each reuse of the holder,
 * because it sets the texts and also refills or clears all four icon slots.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.lock.databases.bean.CommLockInfo;
import com.elrerel.lock.core.db.store.LockRecordStore;

import java.util.List;

public class AppIconsCardHolder extends RecyclerView.ViewHolder {
    /**
     * Number of icon slots; it must match the four app_icon views assigned in the constructor.
     */
    private static final int MAX_DATA = 4;

    public final ImageView[] appIcons = new ImageView[MAX_DATA];

    public final View headerBackground;
    public final ImageView icon;
    public final TextView title;
    public final TextView description;
    public final TextView actionButton;

    public AppIconsCardHolder(View itemView) {
        super(itemView);
        headerBackground = itemView.findViewById(R.id.headerBg);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        description = (TextView) itemView.findViewById(R.id.description);
        actionButton = (TextView) itemView.findViewById(R.id.actionButton);
        appIcons[0] = (ImageView) itemView.findViewById(R.id.app_icon_1);
        appIcons[1] = (ImageView) itemView.findViewById(R.id.app_icon_2);
        appIcons[2] = (ImageView) itemView.findViewById(R.id.app_icon_3);
        appIcons[3] = (ImageView) itemView.findViewById(R.id.app_icon_4);
    }

    /**
     * Every argument is a resource id, and color names a color resource rather than an ARGB value.
     */
    public void bind(int iconRes, int color, int titleRes, int descriptionRes, int actionRes) {

        // Turns the color resource id into a color int. The header's background must be a
        // GradientDrawable, or the cast on the next line throws.
        color = itemView.getContext().getResources().getColor(color);

        ((GradientDrawable) headerBackground.getBackground()).setColor(color);
        icon.setImageResource(iconRes);
        title.setText(titleRes);
        description.setText(descriptionRes);
        actionButton.setText(actionRes);

        // i counts the filled slots separately from j, so a skipped app leaves no gap. Example:
        // with six locked apps and the second one uninstalled, the slots get apps 1, 3, 4 and 5,
        // and the loop stops once i reaches 4.
        int i = 0;
        List<CommLockInfo> lockedApps = LockRecordStore.getInstance(itemView.getContext()).getLockInfos();
        for (int j = 0; j < lockedApps.size() && i <= MAX_DATA - 1; j++) {
            CommLockInfo lockedApp = lockedApps.get(j);

            Drawable drawable;
            try {
                drawable = itemView.getContext().getPackageManager().getApplicationIcon(lockedApp.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // An app that is no longer installed is skipped and uses no slot.
                continue;
            }

            if (drawable != null) {
                appIcons[i].setImageDrawable(drawable);
                i++;
            }
        }
        // Clears the unused slots so a recycled holder shows no icons from an earlier bind. With
        // two usable apps, slots 2 and 3 are cleared, and an empty list clears all four.
        for (; i < MAX_DATA; i++) {
            appIcons[i].setImageDrawable(null);
        }
    }
}
