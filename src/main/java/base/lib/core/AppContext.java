package base.lib.core;

import android.content.Context;

/**
 * Holds the application context, handed in by the app's Application class.
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }
}
