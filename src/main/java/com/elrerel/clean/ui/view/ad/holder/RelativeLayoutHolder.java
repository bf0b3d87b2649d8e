/*
 * Holder whose item view is itself a RelativeLayout, exposed as root. Any other root type fails
 * the cast.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutHolder extends RecyclerView.ViewHolder {
    public RelativeLayout root;

    public RelativeLayoutHolder(View view) {
        super(view);
        root = (RelativeLayout) view;
    }
}
