/*
 * Tests the unlock-then-open screen. Started with an address in web_url, it waits for the keyguard
 * to be dismissed, then starts an ACTION_VIEW intent for that address and stays open.
 * Robolectric's keyguard shadow settles a pending dismiss: setting it unlocked reports success,
 * and setting it locked again reports cancellation, after which the screen must finish without
 * opening anything. With no address, or no activity able to view it, the screen must finish.
 */
package com.transsion.magazineservice.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class RequestUnlockActivityTest {
    private static final String URL = "http://127.0.0.1:8765/privacy.html";

    private static ShadowKeyguardManager keyguard() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
    }

    private static RequestUnlockActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestUnlockActivity.class).putExtra("web_url", url);
        return Robolectric.buildActivity(RequestUnlockActivity.class, intent).setup().get();
    }

    /**
     * Takes the next started activity off the shadow's queue, so each call consumes one start.
     */
    private static void assertOpened(RequestUnlockActivity activity) {
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
    }

    @Test
    public void dismissesTheKeyguardThenOpensThePage() {
        keyguard().setKeyguardLocked(true);
        RequestUnlockActivity activity = start(URL);
        // Nothing may open while the keyguard is locked; the page waits for the dismiss result.
        assertNull(shadowOf(activity).getNextStartedActivity());

        keyguard().setKeyguardLocked(false);
        assertOpened(activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelledDismissFinishes() {
        keyguard().setKeyguardLocked(true);
        RequestUnlockActivity activity = start(URL);
        keyguard().setKeyguardLocked(true);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unlockedOpensThePageAtOnce() {
        assertOpened(start(URL));
    }

    @Test
    public void withoutUrlOrBrowserItFinishes() {
        assertTrue(start(null).isFinishing());

        // With activity checking on, an intent no installed activity can handle fails to start, as
        // on a device without a browser. The screen must then finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(start(URL).isFinishing());
    }
}
