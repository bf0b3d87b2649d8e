/*
 * Plain holder for an installed APK's file, formatted size and label.
 */
package com.elrerel.clean.core.mod.config;

import java.io.File;

public class ApkInfo
{

    public String appName;
    public File file;
    public String apkSize;

}
