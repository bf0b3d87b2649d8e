/*
 * Gathers system cache paths, added one at a time with addPath, into a single entry labelled from
 * a string resource. It starts selected because isFullScan returns true during the parent
 * constructor. clean and getSize use only the paths added directly, never path templates.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.FileUtils;
import com.elrerel.utils.log.Logger;

/**
 * System cache made up of individually collected cache paths.
 */
public class SystemCache23  extends AppCache{
    public SystemCache23(Context ctx){
        super(ctx, null, null, 0, false);
        // Starts at 0 rather than -1; getSize recomputes whenever size is 0 or less.
        size = 0 ;
    }

    public void addPath(String path){
        paths.add(path);
    }

    @Override
    public void clean() {

        try {
            for (String path : paths) {
                FileUtils.deleteFile(path);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public long getSize() {
        // Once a positive total is stored, paths added later are not counted, because addPath does
        // not reset size.
        if(size <= 0){
            size = 0 ;
            for(String path : paths){
                size += FileUtils.sizeOf(path);
            }
        }
        return size ;
    }

    @Override
    public Drawable getIcon() {
        if(icon == null){
            icon = context.getResources().getDrawable(R.mipmap.ic_sys_cache);
        }
        return icon;
    }


    @Override
    public String getName() {
        return context.getString(R.string.system_cache);
    }

    @Override
    public boolean isFullScan() {
        return true;
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if(imageView != null){
            Glide.with(imageView.getContext()).load(R.mipmap.ic_sys_cache).into(imageView);
        }
    }

    public void logDetails(){
        Logger.log("SystemCache23", "System cache 32: " + getSize() );
        for(String p : paths){
            Logger.log("SystemCache23", "path: " + p);
        }
    }
}
