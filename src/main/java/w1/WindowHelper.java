package w1;

import android.app.Activity;

/**
 * Readies a window that closes while the screen is off: no close animation.
 */
public class WindowHelper {
    public static void removeWindowAnimations(Activity activity) {
        activity.getWindow().setWindowAnimations(0);
    }
}
