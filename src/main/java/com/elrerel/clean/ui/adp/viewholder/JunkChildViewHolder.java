/*
 * Holds the icon, name, size and checkbox views of one junk entry row in an expandable, checkable
 * list. Because getCheckable returns the checkbox, the library base class sets and reads the
 * child's checked state through that widget.
 */
package com.elrerel.clean.ui.adp.viewholder;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

public class JunkChildViewHolder extends CheckableChildViewHolder {

    public final TextView name;
    public final ImageView icon;
    public final TextView size;
    public final AppCompatCheckBox checkBox;

    public JunkChildViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.junkIcon);
        name = (TextView) itemView.findViewById(R.id.junkName);
        size = (TextView) itemView.findViewById(R.id.junkSize);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
    }

    @Override
    public Checkable getCheckable() {
        return checkBox;
    }
}
