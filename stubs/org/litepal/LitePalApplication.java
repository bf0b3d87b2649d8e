// Replacement for the LitePal library (org.litepal, not served): the Application base class that
// records the application context, which DataSupport and the app read through getContext().
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context context;

    public LitePalApplication() {
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
