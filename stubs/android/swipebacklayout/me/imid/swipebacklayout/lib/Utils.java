// Stand-in for SwipeBackLayout's Utils (me.imid.swipebacklayout.lib): makes the activity window
// translucent before it slides away (Activity.setTranslucent, API 30+).
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {

    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
