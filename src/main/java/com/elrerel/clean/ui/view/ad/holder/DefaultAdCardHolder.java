/*
 * Native ad card holder that adds nothing to AdCardHolder's shared views.
 */
package com.elrerel.clean.ui.view.ad.holder;

import android.view.View;

public class DefaultAdCardHolder extends AdCardHolder {
    public DefaultAdCardHolder(View view) {
        super(view);
    }
}
