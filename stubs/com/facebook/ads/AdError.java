// Stand-in for the Facebook Audience Network SDK: a load error (the stand-in never fails, so none
// is made).
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    public int getErrorCode() {
        return 0;
    }

    public String getErrorMessage() {
        return null;
    }
}
