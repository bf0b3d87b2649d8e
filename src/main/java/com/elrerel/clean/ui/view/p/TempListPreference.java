package com.elrerel.clean.ui.view.p;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.elrerel.clean.prefs.AppSettings;

/**
 * A preference for choosing the units to use for the ambient temperature.
 *
 * 关于温度的列表UI单位封装
 */
public class TempListPreference extends AdvancedListPreference {

    public TempListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Runs after super so the views are already bound; before that the calls would be dropped.
        setArrowVisible(false);

        // Show the currently selected temperature unit
        AppSettings settings = new AppSettings(holder.itemView.getContext());
        // Read on every bind, so a rebind shows the stored unit.
        setValueText(settings.getTempUnit());
    }
}
