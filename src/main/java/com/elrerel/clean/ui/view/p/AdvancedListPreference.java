/*
 * Preference row that shows a list choice with a value label and an arrow in its widget area, both
 * taken from the shared value-and-arrow layout. The label and arrow views are looked up on each
 * bind, so the two setters have effect only once the row has been bound; before that they do
 * nothing.
 */
package com.elrerel.clean.ui.view.p;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * Preference Item is advanced list item.
 *
 * 一个简单的带列表值以及text的列表（value and arrow）UI封装
 *
 */
public class AdvancedListPreference extends ListPreference {

    protected TextView valueView;
    protected ImageView arrowView;

    public AdvancedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupLayout();
    }

    private void setupLayout() {
        setWidgetLayoutResource(R.layout.v_value_and_arrow);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Looked up again on every bind because a recycled row can hand this preference a
        // different item view.
        valueView = (TextView) holder.itemView.findViewById(R.id.value);
        arrowView = (ImageView) holder.itemView.findViewById(R.id.arrow);
    }

    public void setValueText(String valueText) {
        if (valueView != null) {
            valueView.setText(valueText);
        }
    }

    public void setArrowVisible(boolean visible) {
        if (arrowView != null) {
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
