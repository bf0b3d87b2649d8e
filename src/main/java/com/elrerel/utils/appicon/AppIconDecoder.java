/*
 * Turns an ApplicationInfo into its icon Drawable for Glide by asking the package manager, and
 * ignores the requested width and height. The drawable is wrapped in a resource that releases
 * nothing on recycle and that reports its memory size to Glide.
 */
package com.elrerel.utils.appicon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.ResourceDecoder;

import java.io.IOException;

public class AppIconDecoder implements ResourceDecoder<ApplicationInfo, Drawable> {

    private Context appContext;

    public AppIconDecoder(Context context) {
        // Only the application context is kept, so the decoder never holds on to the context
        // passed in.
        appContext = context.getApplicationContext();
    }

    @Override
    public Resource<Drawable> decode(final ApplicationInfo source, int width, int height) throws IOException {
        Log.d("VIVID","thread name:" + Thread.currentThread().getName() + ", id:" + Thread.currentThread().getId());
        final Drawable drawable = appContext.getPackageManager().getApplicationIcon(source);
        return new com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable>(drawable) {
            @Override
            public void recycle() {
                //do nothing
            }

            @Override
            public int getSize() {
                Log.d("VIVID","drawable instanceof BitmapDrawable:" + (drawable instanceof BitmapDrawable));
                // A bitmap icon counts its pixel bytes. Any other drawable counts as 1 in Glide's
                // size accounting.
                return (drawable instanceof BitmapDrawable)
                        ? Util.getBitmapByteSize(((BitmapDrawable) drawable).getBitmap())
                        : 1;
            }
        };
    }

    @Override
    public String getId() {
        // Glide uses this string as part of the cache key for results decoded here.
        return "ApplicationInfoToDrawable";
    }
}
