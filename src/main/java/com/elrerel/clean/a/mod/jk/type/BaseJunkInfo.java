/*
 * Holds the state and defaults shared by all junk entries: the context, a cached size, the icon,
 * the selected flag and a junk type. Subclasses set the junk type in their constructors, provide
 * getPath and clean, and usually override getSize to compute and store size.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base junk information
 */
public abstract class BaseJunkInfo implements Parcelable, JunkItem {
    protected Context context;

    /**
     * -1 means not yet measured; subclasses recompute while it is negative.
     */
    protected long size = -1L;
    protected Drawable icon = null;
    protected Bitmap thumbnail = null;
    private boolean selected = false;
    /**
     * AppCache and its subclasses never set this, so they report APP_CACHE.
     */
    protected JunkType junkType = JunkType.APP_CACHE;

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public abstract String getPath();

    public abstract void clean();

    public boolean isSelected(){
        return selected ;
    }

    public void setSelected(boolean selected){
        this.selected = selected ;
    }



    @Override
    public long getSize() {
        return size;
    }


    public Drawable getIcon() {
        return icon;
    }


    public JunkType getJunkType() {
        return junkType;
    }
}
