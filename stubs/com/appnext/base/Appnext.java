// Stand-in for the Appnext SDK: global parameters (such as "consent"), only logged.
package com.appnext.base;

import android.util.Log;

public class Appnext {
    public static void setParam(String key, String value) {
        Log.d("Appnext", "setParam " + key + "=" + value);
    }
}
