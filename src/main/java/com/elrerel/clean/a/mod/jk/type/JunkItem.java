package com.elrerel.clean.a.mod.jk.type;

import android.widget.ImageView;

/**
 * Junk information definition interface.
 */
public interface JunkItem {

    /**
     * get junk total size.
     */
    long getSize() ;

    /**
     * get junk display name.
     */
    String getName();

    /**
     * load icon to imageview.
     */
    void loadIcon(ImageView imageView);
}
