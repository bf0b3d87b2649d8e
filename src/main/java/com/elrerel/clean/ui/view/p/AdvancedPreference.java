/*
 * Plain preference row with the same value-and-arrow widget layout as the list variant, and it
 * exposes the label and arrow views to subclasses. The views are null until the first bind and are
 * replaced on each later bind, so subclasses should touch them only after onBindViewHolder has
 * run.
 */
package com.elrerel.clean.ui.view.p;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * Preference with a value text and an arrow widget.
 */
public class AdvancedPreference extends Preference {

    protected TextView valueView;
    protected ImageView arrowView;

    public AdvancedPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public AdvancedPreference(Context context, AttributeSet attrs, int defStyle) {
        // The style attribute id is also passed on as the default style resource.
        this(context, attrs, defStyle, defStyle);
    }

    public AdvancedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setWidgetLayoutResource(R.layout.v_value_and_arrow);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        valueView = (TextView) holder.itemView.findViewById(R.id.value);
        arrowView = (ImageView) holder.itemView.findViewById(R.id.arrow);
    }

}
