package y1;

import android.app.KeyguardManager;

import base.lib.core.AppContext;

/**
 * The lock screen's state: whether the keyguard is locked, and whether the magazine lock screen
 * is to be shown.
 */
public class ScreenLockManager {
    private static boolean sShowLockScreen;

    public static boolean isKeyguardLocked() {
        return AppContext.get().getSystemService(KeyguardManager.class).isKeyguardLocked();
    }

    public static void setShowLockScreen(boolean show) {
        sShowLockScreen = show;
    }
}
