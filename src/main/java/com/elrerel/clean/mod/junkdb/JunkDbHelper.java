/*
 * Opens a prebuilt SQLite database of junk-file rules, unpacked from the junks.7z asset, and reads
 * it into the types the cleaner uses. The constructor extracts the archive only when the database
 * file or its junks.db.done marker is missing. Extraction runs under a static lock, so concurrent
 * constructions do not extract twice. Each query method takes a second static lock, opens the
 * database, reads the rows, closes the cursor and database, and returns. If no rows match, the
 * query returns null instead of an empty collection.
 */
package com.elrerel.clean.mod.junkdb;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hzy.lib7z.Un7Zip;
import com.elrerel.clean.a.mod.jk.type.AppCache;
import com.elrerel.clean.a.mod.jk.type.ResidualJunk;
import com.elrerel.utils.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JunkDbHelper extends SQLiteOpenHelper {

    /**
     * The application context is kept rather than the caller's, so the helper and the AppCache and
     * ResidualJunk objects it builds do not hold an Activity.
     */
    private Context appContext;
    private static final Object initLock = new Object();
    private static final Object queryLock = new Object();

    public JunkDbHelper(Context context) {
        super(context.getApplicationContext(), "junks.db", null, 1);
        appContext = context.getApplicationContext();
        // Extraction happens before any getReadableDatabase call, so SQLiteOpenHelper finds the
        // unpacked file and does not run onCreate on it.
        synchronized (initLock) {
            try {
                File file = context.getDatabasePath("junks.db");
                // The marker is created only after extraction returns without throwing, so a
                // half-written database from an interrupted run is deleted and extracted again.
                File done = new File(file.getParent(), "junks.db.done");
                boolean exist = file.exists() && done.exists();
                Logger.log("JunkDbHelper", "db path:" + file.getAbsolutePath() + ", exist:" + exist);
                if (!exist) {
                    context.deleteDatabase("junks.db");
                    File dir = new File(file.getParent());
                    Logger.log("JunkDbHelper", "dir:" + dir.getAbsolutePath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    long time = System.currentTimeMillis();
                    Un7Zip.extractAssets(context, "junks.7z", dir.getAbsolutePath());
                    done.createNewFile();
                    Logger.log("JunkDbHelper", "extract junks cost:" + (System.currentTimeMillis() - time) + "ms");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when no database file exists, for example after a failed extraction, leaving four
     * empty tables with the columns the queries read.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_cache(id INTEGER PRIMARY KEY,app_name TEXT,pkg_name TEXT,has_reg INTEGER,app_cache_path TEXT)");
        db.execSQL("CREATE TABLE residual_junks(id INTEGER PRIMARY KEY,app_name TEXT,pkg_names TEXT,residual_junk_path TEXT)");
        db.execSQL("CREATE TABLE ad_cache(id INTEGER PRIMARY KEY,ad_name TEXT,ad_path TEXT)");
        db.execSQL("CREATE TABLE apk(id INTEGER PRIMARY KEY,apk_path TEXT)");
    }

    /**
     * Drops and recreates all four tables, which discards every rule row; with the version fixed
     * at 1 in the constructor, this runs only if that number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS app_cache");
        db.execSQL("DROP TABLE IF EXISTS residual_junks");
        db.execSQL("DROP TABLE IF EXISTS ad_cache");
        db.execSQL("DROP TABLE IF EXISTS apk");
        onCreate(db);
    }

    /**
     * Builds one OR clause with a placeholder per package. Example: two packages give "pkg_name =
     * ? OR pkg_name = ?" with their names as arguments. The result maps each matching pkg_name to
     * its AppCache.
     */
    public Map<String, AppCache> queryAppCaches(List<PackageInfo> packageInfos) {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = new String[packageInfos.size()];
            for (int i = 0; i < packageInfos.size(); i++) {
                if (i != 0) {
                    selection.append(" OR ");
                }
                selection.append("pkg_name").append(" = ").append("?");
                selectionArgs[i] = packageInfos.get(i).packageName;
            }
            Logger.log("JunkDbHelper", "readAppCaches selection:" + selection.toString());
            Cursor cursor = db.query("app_cache", new String[]{"app_name", "pkg_name", "has_reg", "app_cache_path"},
                    selection.toString(), selectionArgs, null, null, null, null);
            Map<String, AppCache> map = null;
            if (cursor != null && cursor.moveToFirst()) {
                map = new HashMap<>();
                do {
                    String pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    String templatePaths = cursor.getString(cursor.getColumnIndex("app_cache_path"));
                    // Only a stored value of exactly 1 counts as true; any other integer is false.
                    boolean hasReg = cursor.getInt(cursor.getColumnIndex("has_reg")) == 1;
                    AppCache appCache = new AppCache(appContext, pkgName, appName, 1, hasReg);
                    try {
                        // app_cache_path holds a JSON array of path templates. If it fails to
                        // parse, the AppCache is still added, with no templates.
                        JSONArray array = new JSONArray(templatePaths);
                        for (int i = 0; i < array.length(); i++) {
                            appCache.pathTemplates.add(array.optString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If several rows share a pkg_name, the last row read replaces the earlier
                    // ones in the map.
                    map.put(pkgName, appCache);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after each query; holding queryLock during the read stops
            // another query on this helper from closing it midway.
            db.close();
            return map;
        }
    }

    /**
     * Pages through residual_junks with an SQL LIMIT of "start,length", where start is an offset.
     * Example: start 100 and length 50 returns at most rows 101 to 150. No ORDER BY is given, so
     * the order is whatever SQLite returns.
     */
    public List<ResidualJunk> queryResidualJunks(int start, int length) {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("residual_junks", new String[]{"app_name", "pkg_names", "residual_junk_path"},
                    null, null, null, null, null, String.valueOf(start) + "," + String.valueOf(length));
            List<ResidualJunk> residualJunks = null;
            if (cursor != null && cursor.moveToFirst()) {
                residualJunks = new ArrayList<>();
                do {
                    String pkgNames = cursor.getString(cursor.getColumnIndex("pkg_names"));
                    String appName = cursor.getString(cursor.getColumnIndex("app_name"));
                    String templatePath = cursor.getString(cursor.getColumnIndex("residual_junk_path"));
                    List<String> pkgList = new ArrayList<>();
                    try {
                        // pkg_names is a JSON array of package names; a parse error leaves pkgList
                        // empty, but the row is still returned.
                        JSONArray array = new JSONArray(pkgNames);
                        for (int i = 0; i < array.length(); i++) {
                            pkgList.add(array.optString(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ResidualJunk residualJunk = new ResidualJunk(appContext, pkgList, appName, templatePath);
                    residualJunks.add(residualJunk);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return residualJunks;
        }
    }

    /**
     * Returns every ad_cache row as a map from path to ad name; if two rows share a path, the
     * later one wins.
     */
    public Map<String, String> queryAdCaches() {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("ad_cache", new String[]{"ad_name", "ad_path"},
                    null, null, null, null, null, null);
            Map<String, String> adCaches = null;
            if (cursor != null && cursor.moveToFirst()) {
                adCaches = new HashMap<>();
                do {
                    String adPath = cursor.getString(cursor.getColumnIndex("ad_path"));
                    String adName = cursor.getString(cursor.getColumnIndex("ad_name"));
                    adCaches.put(adPath, adName);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return adCaches;
        }
    }

    /**
     * Returns all apk_path values in row order, or null when the table is empty.
     */
    public List<String> queryApks() {
        synchronized (queryLock) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("apk", new String[]{"apk_path"},
                    null, null, null, null, null, null);
            List<String> apks = null;
            if (cursor != null && cursor.moveToFirst()) {
                apks = new ArrayList<>();
                do {
                    String apkPath = cursor.getString(cursor.getColumnIndex("apk_path"));
                    apks.add(apkPath);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return apks;
        }
    }
}
