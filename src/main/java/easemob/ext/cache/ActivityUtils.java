package easemob.ext.cache;

import android.app.Activity;

public class ActivityUtils {

    /** The activity is still on screen or about to be: not finishing and not destroyed. */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
