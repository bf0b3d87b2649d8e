/*
 * Describes one app's cache junk, built from path templates that callers add to pathTemplates
 * after construction. getPaths turns each template into absolute paths on first use: it replaces
 * @1, @2 or @3 with the app's Android/data folders and, when recursive is set, expands a "<<<"
 * segment into matching child entries. clean and getSize then work on that resolved list. The icon
 * comes from the package manager, or through Glide from appInfo, which setAppInfo must supply
 * before loadIcon draws anything.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elrerel.utils.FileUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.appicon.AppIconDecoder;
import com.elrerel.utils.appicon.DirectModelLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Application caches.
 */
public class AppCache extends BaseJunkInfo {

    private static  final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() ;
    public String packageName;
    public String name = null;
    public int scanMode = 0;
    public boolean recursive ;
    public ApplicationInfo appInfo ;

    public final List<String> pathTemplates = new ArrayList<String>();
    public final List<String> extraPaths = new ArrayList<String>();
    public List<String> paths = new ArrayList<String>();

    /**
     * The second argument is stored in packageName, which resolvePaths and getIcon use, and the
     * third in name, which getName and getPath return.
     */
    public AppCache(Context context, String appName, String pkg, int scanMode, boolean recursive){
        this.context = context;
        this.packageName = appName;
        this.name = pkg;
        this.scanMode = scanMode ;
        this.recursive = recursive ;

        // isFullScan is virtual, so subclasses that override it decide the selected flag here.
        setSelected(isFullScan());
    }

    public void setAppInfo(ApplicationInfo info){
        appInfo = info ;
    }



    /**
     * Only scanMode 1 counts as a full scan, and the constructor uses this to set the initial
     * selected flag.
     */
    public boolean isFullScan(){
        return scanMode == 1;
    }

    private List<String> resolvePaths(String path){
        List<String> rets = new ArrayList<String>() ;
        if(path.contains("@1")){
            path = path.replace("@1", "/Android/data/" + packageName + "/cache");
        } else if(path.contains("@2")){
            path = path.replace("@2", "/Android/data/" + packageName + "/files");
        } else if(path.contains("@3")){
            path = path.replace("@3", "/Android/data/" + packageName + "/");
        }

        String absolutePath = storageRoot + path ;
        File aFile = new File(absolutePath);
        if(aFile.exists()){
            rets.add(absolutePath) ;
        } else {
            if(recursive){
                //说明有正则表达式需要解析
                List<String> frets = expandPattern(path) ;
                if(frets != null){
                    rets.addAll(frets);
                }
            }
        }

        return rets ;
    }

    private List<String> expandPattern(String pattern){
        List<String> rets = null ;
        if(!TextUtils.isEmpty(pattern) && pattern.contains("<<<")){
            try {
                String[] segs = pattern.split("/<<<");
                String basePath = segs[0];
                String regex = null;
                String suffix = null;
                int suffixStart = segs[1].indexOf("/");
                if (suffixStart == -1) {
                    regex = segs[1];
                } else {
                    suffix = segs[1].substring(suffixStart);
                    regex = segs[1].substring(0, suffixStart);
                }

                rets = listMatches(basePath, suffix, regex) ;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return rets ;
    }

    /**
     * Returns null when the base is not a directory or has no children. Otherwise a child's whole
     * name must match the regex, as String.matches requires, and the built path with the suffix
     * appended must exist.
     */
    private List<String> listMatches(String basePath, String followingPattern, String regex){
        List<String> matches = null ;

        if(!basePath.contains(storageRoot)){
            basePath = storageRoot + basePath;
        }
        File baseDir = new File(basePath);
        if(baseDir.isDirectory()){
            File[] files = baseDir.listFiles() ;
            if(files == null || files.length == 0){
                return matches ;
            }

            matches = new ArrayList<String>();
            for(File child : files){
                String name = child.getName() ;
                if(name.matches(regex)){
                    String path = basePath + File.separator + name;
                    if(followingPattern != null){
                        path += followingPattern;
                    }

                    File tmp = new File(path);
                    if(tmp.exists()){
                        matches.add(path);
                    }
                }
            }
        }

        return matches;
    }

    public List<String> getPaths(){
        // Resolution runs only while the list is empty, so templates that resolve to nothing are
        // resolved again on every call.
        if(paths.size() == 0){
            if(pathTemplates.size() == 0) return paths;

            for(String aPath : pathTemplates){
                if(aPath != null){
                    Logger.log("SEAN", "path:" + aPath);
                    List<String> realPaths = resolvePaths(aPath) ;
                    paths.addAll(realPaths);
                }

            }
        }

        return paths ;
    }

    @Override
    public void clean() {

        List<String> plist = getPaths();
        for (String s : plist) {
            FileUtils.deleteFile(s);
        }

    }

    @Override
    public long getSize() {
        if(size < 0){
            long tmpSize = 0 ;
            List<String> paths = getPaths();
            for (String directory : paths){
                long tmp = FileUtils.sizeOf(directory) ;
                tmpSize += tmp ;
            }
            if(tmpSize > 0){
                this.size = tmpSize ;
            }
        }

        return size;
    }

    @Override
    public Drawable getIcon() {
        // A loaded icon is kept. If the lookup fails, for example because packageName is not
        // installed, the exception is printed and null is returned, and the lookup runs again on
        // the next call.
        if(icon != null) return icon ;

        PackageManager pm = null ;
        try {
            pm = context.getPackageManager();
            icon = pm.getApplicationInfo(packageName, 0).loadIcon(pm) ;
        } catch (Exception e){
            e.printStackTrace();
        }

        return icon ;
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public void loadIcon(ImageView imageView){
        // Without appInfo nothing is loaded. Glide decodes the ApplicationInfo through
        // AppIconDecoder and skips its disk cache.
        if(imageView != null && appInfo != null) {
            Glide.with(context).using(new DirectModelLoader(), ApplicationInfo.class).from(ApplicationInfo.class).as(Drawable.class)
                    .decoder(new AppIconDecoder(context)).diskCacheStrategy(DiskCacheStrategy.NONE).load(appInfo).into(imageView);
        }
    }

    @Override
    public String getPath() {
        return getName();
    }

    public static final Creator<AppCache> CREATOR = new Creator<AppCache>() {
        public AppCache createFromParcel(Parcel source) {
            return new AppCache(source);
        }

        public AppCache[] newArray(int size) {
            return new AppCache[size];
        }
    };

    private AppCache(Parcel source) {

    }

}
