// Stand-in for LitePal's LitePalApplication (org.litepal): keeps the context the ORM opens its
// database with (DataSupport reads assets/litepal.xml through it).
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
