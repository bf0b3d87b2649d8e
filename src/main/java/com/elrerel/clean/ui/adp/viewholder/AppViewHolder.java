/*
 * Holds the icon, name and checkbox views of one app row, looked up once by id in the constructor
 * so binding code can set them directly.
 */
package com.elrerel.clean.ui.adp.viewholder;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

public class AppViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView icon;

    public AppViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.appIcon);
        name = (TextView) itemView.findViewById(R.id.appName);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
    }


    /**
     * Assigned in the constructor even though it is declared below it.
     */
    public AppCompatCheckBox checkBox;
}
