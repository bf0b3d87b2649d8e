/*
 * Represents an app's leftover files as a junk entry defined by a template path relative to
 * external storage. getPaths resolves the template once into absolute paths. A template with a
 * "<<<" segment is expanded against the children of its base folder; any other template simply
 * gets the storage root prepended. clean deletes and getSize sums whatever that list holds, while
 * getPath returns the unresolved template.
 */
package com.elrerel.clean.a.mod.jk.type;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Residual files.
 */
public class ResidualJunk extends BaseJunkInfo {

    private static  final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() ;

    public String name ;
    public String pattern ;
    public List<String> paths = new ArrayList<String>();
    public List<String> sourcePaths ;

    public ResidualJunk(Context ctx, List<String> absPaths, String description, String tplPath){
        this.junkType = JunkType.APP_RESIDUAL ;
        this.context = ctx ;
        sourcePaths = absPaths ;
        name = description ;
        pattern = tplPath ;
        setSelected(isSelectedByDefault());
    }

    @Override
    public void clean() {
        try {
            List<String> plist = getPaths();

            for (String s : plist) {
                FileUtils.deleteFile(s);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getPath() {
        return pattern;
    }

    public List<String> getPaths(){
        // The list is filled only while it is empty. A pattern that expands to nothing leaves it
        // empty, so expansion runs again on the next call.
        if(paths.size() == 0){
            if(pattern != null && pattern.contains("<<<")) {
                List<String> realPaths = resolvePaths(pattern);
                if(realPaths != null) {
                    paths.addAll(realPaths);
                }
            } else {
                // No existence check is made here, so the path is kept even when nothing is there:
                // "/Foo/logs" becomes the storage root plus "/Foo/logs".
                paths.add(storageRoot + pattern);
            }
        }

        return paths ;
    }

    /**
     * Splits the template at "/<<<": the text before is the base folder, the next segment up to
     * its first slash is a regex for child names, and any rest is a suffix.
     * "/Foo/<<<cache_\d+/tmp" gives base "/Foo", regex "cache_\d+" and suffix "/tmp". A template
     * ending right after "/<<<" has no second segment; the resulting exception is printed and null
     * is returned.
     */
    private List<String> resolvePaths(String path){
        List<String> rets = null ;
        if(!TextUtils.isEmpty(path) && path.contains("<<<")){
            //说明有正则表达式需要解析
            try {
                String[] segs = path.split("/<<<");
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
     * Each child whose whole name matches the regex yields base, separator, name and suffix, kept
     * only if that path exists. For base "/Foo" holding "cache_1/tmp", the result is the storage
     * root plus "/Foo/cache_1/tmp". Returns null when the base is not a directory or is empty.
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

    @Override
    public long getSize() {

        // A total of 0 is not stored, so size stays -1 and the paths are measured again next time.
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
        return context.getResources().getDrawable(R.mipmap.ic_junk_resudual_files);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void loadIcon(ImageView imageView) {
        if(imageView != null){
            Glide.with(imageView.getContext()).load(R.mipmap.ic_junk_resudual_files).into(imageView);
        }
    }

    public boolean isSelectedByDefault() {
        return true;
    }

    public static final Creator<ResidualJunk> CREATOR = new Creator<ResidualJunk>() {
        public ResidualJunk createFromParcel(Parcel source) {
            return new ResidualJunk(source);
        }

        public ResidualJunk[] newArray(int size) {
            return new ResidualJunk[size];
        }
    };

    private ResidualJunk(Parcel source) {

    }

}
