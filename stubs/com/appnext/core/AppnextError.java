// Stand-in for the Appnext SDK: a load error (the stand-in never fails, so none is made).
package com.appnext.core;

public class AppnextError {
    public String getErrorMessage() {
        return null;
    }
}
