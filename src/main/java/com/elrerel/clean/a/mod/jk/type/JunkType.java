/*
 * Lists the junk categories, each with a fixed integer id from 0 to 6.
 */
package com.elrerel.clean.a.mod.jk.type;

/**
 * type of junk.
 */
public enum JunkType {
    APP_CACHE(0),

    APP_RESIDUAL(1),

    AD_CACHE(2),

    OBSOLETE_APK(3),

    GALLERY_THUMB(4),

    TMP_LOG(5),

    RAM_JUNK(6) ;

    private int typeId ;
    JunkType(int typeId){
        this.typeId = typeId ;
    }
}
