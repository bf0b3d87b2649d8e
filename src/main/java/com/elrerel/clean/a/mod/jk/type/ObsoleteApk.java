/*
 * Represents an APK file found on storage as a junk entry, holding its path, labels and an
 * optional ApplicationInfo. Whether the file may be deleted is fixed at construction and also
 * becomes the initial selection. The icon comes either from parsing the archive in getIcon or,
 * through Glide, from the ApplicationInfo passed in.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrerel.utils.FileUtils;
import com.elrerel.utils.appicon.AppIconDecoder;
import com.elrerel.utils.appicon.DirectModelLoader;

/**
 * Obsolete apk.
 */
public class ObsoleteApk extends BaseJunkInfo {

    public String apkPath;
    public String name;
    public String packageName;
    public ApplicationInfo appInfo ;

    boolean deletable = true ;

    public ObsoleteApk(Context ctx, String apkName, String appName, String path, boolean deletable, ApplicationInfo appInfo){
        this.junkType = JunkType.OBSOLETE_APK ;
        this.context = ctx ;
        name = apkName ;
        packageName = appName ;
        apkPath = path ;
        this.deletable = deletable ;
        this.appInfo = appInfo ;
        // Deletable APKs start selected; the selected flag simply mirrors deletable.
        setSelected(isDeletable());
    }

    public boolean isDeletable(){
        return deletable ;
    }

    @Override
    public void clean() {
        FileUtils.deleteFile(apkPath);
    }

    @Override
    public long getSize() {
        // Any measured value is stored, even 0, so an empty file is not measured again. An empty
        // apkPath leaves size at -1.
        if(size < 0 && !TextUtils.isEmpty(apkPath)){
            size = FileUtils.sizeOf(apkPath);
        }

        return size ;
    }

    @Override
    public Drawable getIcon() {
        if(icon != null){
            return icon ;
        }

        PackageManager pm = context.getPackageManager() ;
        // The archive is parsed without being installed. Its source paths are pointed at the file
        // so that loadIcon can read the icon from the APK's own resources.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        // If the archive cannot be parsed, icon stays null and the parse runs again on the next
        // call.
        if(info != null){
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath ;
            appInfo.publicSourceDir = apkPath ;

            icon = appInfo.loadIcon(pm);
        }


        return icon;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return apkPath;
    }

    @Override
    public void loadIcon(ImageView imageView) {
        // Uses the ApplicationInfo given to the constructor, not the one parsed in getIcon.
        // Without one, the view is left unchanged.
        if(imageView != null && appInfo != null) {
            Glide.with(context).using(new DirectModelLoader(), ApplicationInfo.class).from(ApplicationInfo.class).as(Drawable.class)
                    .decoder(new AppIconDecoder(context)).diskCacheStrategy(DiskCacheStrategy.NONE).load(appInfo).into(imageView);
        }
    }


    public static final Creator<ObsoleteApk> CREATOR = new Creator<ObsoleteApk>() {
        public ObsoleteApk createFromParcel(Parcel source) {
            return new ObsoleteApk(source);
        }

        public ObsoleteApk[] newArray(int size) {
            return new ObsoleteApk[size];
        }
    };

    private ObsoleteApk(Parcel source) {

    }

}
