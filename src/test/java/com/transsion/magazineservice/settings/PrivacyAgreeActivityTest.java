/*
 * Tests the privacy-consent screen under Robolectric. Each test launches it with a loopback page
 * address in the web_url extra, then checks what a click, a back press or a screen-off event
 * leaves behind. Agreeing must record consent in the settings store and start the explore screen
 * as a fresh task. The privacy link must open an address tagged with the locale without closing
 * the screen. Refusing, going back or turning the screen off must finish the screen without
 * recording consent.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import base.lib.core.store.SpHelper;

import com.transsion.magazineservice.TestViews;
import com.transsion.magazineservice.wallpaper.ExploreActivity;
import com.transsion.magazineservice.xos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreeActivityTest {
    /**
     * setup() takes the activity through create, start and resume, so its views and click handlers
     * exist before a test clicks them. Every call returns a new instance, so the three cases in
     * the last test do not share state.
     */
    private static PrivacyAgreeActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAgreeActivity.class)
                .putExtra("web_url", "http://127.0.0.1:8765/page");
        return Robolectric.buildActivity(PrivacyAgreeActivity.class, intent).setup().get();
    }

    @Test
    public void agreeStoresConsentAndOpensThePageInANewTask() {
        PrivacyAgreeActivity activity = start();
        activity.findViewById(R.id.tv_agree).performClick();

        // Reopens by name the same store the activity writes, and reads it only after the click
        // has run synchronously.
        SpHelper sp = SpHelper.getInstance("MgzSettingsActivity");
        assertEquals(1, sp.getInt("app_step"));
        assertTrue(sp.getBoolean("mgz_show_privacy", false));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), started.getComponent().getClassName());
        // Compares the whole flag word. An extra flag on the intent would fail the test just as a
        // missing one would.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertEquals("http://127.0.0.1:8765/page", started.getStringExtra("web_url"));
    }

    @Test
    public void privacyLinkOpensThePrivacyAddressWithThisDevice() {
        PrivacyAgreeActivity activity = start();
        activity.findViewById(R.id.tv_go_web_privacy).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), started.getComponent().getClassName());
        // The expected address is built from the default Locale at run time. For example, an en-US
        // default gives country=US&language=en, so the check holds under whatever locale the
        // runner uses.
        assertEquals("http://127.0.0.1:8765/privacy.html?country=" + Locale.getDefault().getCountry()
                + "&language=" + Locale.getDefault().getLanguage() + "&version=1.0.0", started.getStringExtra("web_url"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refuseBackAndScreenOffCloseTheTask() throws Exception {
        PrivacyAgreeActivity refused = start();
        refused.findViewById(R.id.tv_refuse).performClick();
        assertTrue(refused.isFinishing());

        PrivacyAgreeActivity back = start();
        back.onBackPressed();
        assertTrue(back.isFinishing());

        PrivacyAgreeActivity screenOff = start();
        // Delivers View.SCREEN_STATE_OFF to the detail layout through the TestViews helper. The
        // activity is expected to finish in response.
        TestViews.screenState(screenOff.findViewById(R.id.detail_layout), View.SCREEN_STATE_OFF);
        assertTrue(screenOff.isFinishing());
        // Checked after all three closes, so none of refuse, back or screen-off may have stored
        // consent.
        assertFalse(SpHelper.getInstance("MgzSettingsActivity").getBoolean("mgz_show_privacy", false));
    }
}
