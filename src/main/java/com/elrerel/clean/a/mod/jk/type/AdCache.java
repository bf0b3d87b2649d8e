/*
 * Represents one ad-cache junk entry: a display label plus at most one path under external
 * storage, which this class can measure or delete. The constructor anchors a relative path to the
 * storage root. getSize and clean both walk the same paths list, and the computed size is kept in
 * the inherited field.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad caches.
 */
public class   AdCache extends BaseJunkInfo {
    private static  final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() ;
    public String path;

    protected List<String> paths = new ArrayList<String>();

    public AdCache(Context ctx, String templ, String relativePath){
        this.junkType = JunkType.AD_CACHE ;
        this.context = ctx;
        path = templ ;
        // A null relativePath leaves paths empty, so getPath returns null, clean does nothing and
        // getSize keeps returning -1.
        if(relativePath != null) {
            // The contains check stops the root being prefixed twice: "/ads" becomes the storage
            // root plus "/ads", while a path that already holds the root is kept as is.
            if (!relativePath.contains(storageRoot)) {
                relativePath = storageRoot + relativePath;
            }

            paths.add(relativePath);
        }

        setSelected(isSelectedByDefault());
    }

    @Override
    public void clean() {

        List<String> plist = paths ;

        for (String s : plist) {
            FileUtils.deleteFile(s);
        }

    }

    @Override
    public String getPath() {
        return (paths != null) && (paths.size() > 0) ? paths.get(0) : null;
    }

    @Override
    public long getSize() {
        // The size is summed once and stored. A total of 0 is not stored, so size stays -1 and the
        // sum is redone on the next call.
        if(size < 0){
            long tmpSize = 0 ;
            for (String directory : paths){
                long tmp = FileUtils.sizeOf(directory) ;
                tmpSize += tmp ;
            }

            if(tmpSize > 0){
                size = tmpSize ;
            }
        }

        return size ;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.mipmap.ic_junk_ad_files);
    }


    @Override
    public String getName() {
        return path;
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if(imageView != null){
            Glide.with(imageView.getContext()).load(R.mipmap.ic_junk_ad_files).into(imageView);
        }
    }

    public boolean isSelectedByDefault() {
        return true;
    }

    public static final Creator<AdCache> CREATOR = new Creator<AdCache>() {
        public AdCache createFromParcel(Parcel source) {
            return new AdCache(source);
        }

        public AdCache[] newArray(int size) {
            return new AdCache[size];
        }
    };

    private AdCache(Parcel source) {

    }

}
