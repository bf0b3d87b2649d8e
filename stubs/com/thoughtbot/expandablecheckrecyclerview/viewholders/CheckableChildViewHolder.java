// Replacement for thoughtbot expandablecheckrecyclerview (not served), on the served
// expandablerecyclerview 1.0 AAR: a child row whose click toggles its Checkable and reports it.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {

    /** Told of each click with the new checked state and the row's flat position. */
    public interface OnChildCheckChangedListener {
        void onChildCheckChanged(View view, boolean checked, int flatPosition);
    }

    private OnChildCheckChangedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void setOnChildCheckedListener(OnChildCheckChangedListener listener) {
        this.listener = listener;
    }

    public void onBindViewHolder(int flatPosition, boolean checked) {
        getCheckable().setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        getCheckable().toggle();
        if (listener != null) {
            listener.onChildCheckChanged(v, getCheckable().isChecked(), getAdapterPosition());
        }
    }
}
