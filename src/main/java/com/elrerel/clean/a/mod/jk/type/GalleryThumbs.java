/*
 * Represents one gallery thumbnail file as a junk entry, paired with the name of the image it
 * belongs to. It is measured and deleted as a single path, and it starts unselected because
 * isSelectedByDefault returns false.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.FileUtils;

/**
 * Gallery thumbs.
 */
public class GalleryThumbs extends BaseJunkInfo {

    public String name ;
    public String path;

    public GalleryThumbs(Context ctx, String imageName, String thumbPath){
        this.junkType = JunkType.GALLERY_THUMB ;
        this.context = ctx ;
        this.name = imageName ;
        this.path = thumbPath ;
        setSelected(isSelectedByDefault());
    }

    @Override
    public void clean() {
        // A failure during deletion is printed and swallowed, so the caller gets no signal that
        // the file remains.
        try {
            FileUtils.deleteFile(path);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        // The file size is read once and stored. 0 is not stored, so an empty or missing file is
        // measured again on each call.
        if(size < 0){
            long tmpSize = FileUtils.sizeOf(path);
            if(tmpSize > 0){
                size = tmpSize ;
            }
        }

        return size ;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.mipmap.ic_gallery_thumbs);
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if(imageView != null){
            Glide.with(imageView.getContext()).load(R.mipmap.ic_gallery_thumbs).into(imageView);
        }
    }

    /**
     * The constructor calls this, so a subclass can override it to change the initial selection.
     */
    public boolean isSelectedByDefault(){
        return false;
    }

    public static final Creator<GalleryThumbs> CREATOR = new Creator<GalleryThumbs>() {
        public GalleryThumbs createFromParcel(Parcel source) {
            return new GalleryThumbs(source);
        }

        public GalleryThumbs[] newArray(int size) {
            return new GalleryThumbs[size];
        }
    };

    private GalleryThumbs(Parcel source) {

    }

}
