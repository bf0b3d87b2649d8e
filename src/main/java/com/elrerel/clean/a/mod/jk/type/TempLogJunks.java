/*
 * Groups temporary and log files under one named junk entry whose icon is a resource id supplied
 * by the caller. Paths are added after construction with addPath, and clean and getSize work over
 * that list.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrerel.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Temporary logs junks.
 */
public class TempLogJunks extends BaseJunkInfo {

    public String name ;
    public List<String> paths = new ArrayList<String>();

    private int iconRes ;

    /**
     * iconRes is a resource id used by both getIcon and loadIcon.
     */
    public TempLogJunks(Context ctx, String entryName, int iconRes){
        this.junkType = JunkType.TMP_LOG ;
        this.context = ctx;
        this.name = entryName ;
        this.iconRes = iconRes ;
        setSelected(isSelectedByDefault());
    }

    @Override
    public void clean() {

        for (String path : paths) {
            FileUtils.deleteFile(path);
        }

    }

    public void addPath(String path){
        this.paths.add(path);
        // Resetting to -1 makes the next getSize sum all paths again, including this new one.
        this.size = -1L ;
    }

    @Override
    public String getPath() {
        // No single path is reported for this entry; callers get null.
        return null;
    }

    @Override
    public long getSize() {
        // A total of 0 is not stored, so with no paths or only empty files the sum is redone on
        // each call. Two files of 100 and 50 bytes give 150.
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
        return context.getResources().getDrawable(iconRes);
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if(imageView != null){
            Glide.with(imageView.getContext()).load(iconRes).into(imageView);
        }
    }

    public boolean isSelectedByDefault() {
        return true;
    }
}
