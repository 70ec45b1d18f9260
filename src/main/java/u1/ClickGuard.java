package u1;

import android.os.SystemClock;

/**
 * Drops repeated taps: isFastClick() is true for a click that comes within {@link #INTERVAL_MS} of the last.
 */
public class ClickGuard {
    public static final long INTERVAL_MS = 500;
    private static long sLastClick = -INTERVAL_MS;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean tooSoon = now - sLastClick < INTERVAL_MS;
        sLastClick = now;
        return tooSoon;
    }
}
