package y1;

import android.app.KeyguardManager;

import base.lib.core.AppContext;

/**
 * The lock screen's state: c() whether the keyguard is locked, f() whether the magazine lock
 * screen is to be shown.
 */
public class ScreenLockManager {
    private static boolean sShowLockScreen;

    public static boolean c() {
        return AppContext.get().getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    public static void f(boolean show) {
        sShowLockScreen = show;
    }
}
