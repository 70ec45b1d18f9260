/*
 * Tests the swipe-left setting screen. Tapping its row turns the switch on at once, while turning
 * it off first asks for confirmation in a dialog. Without the system feature, the state lives in
 * the settings store under mgz_is_open_app. With SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT
 * set, a change goes out as a broadcast, and the switch follows the Settings.System value through
 * a content observer that must be removed on destroy. ClickGuard throttles taps, so setUp rewinds
 * its last-click time and tapRow advances the main looper past the interval before each tap.
 * tearDown clears the static feature flag so it cannot carry into later tests.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import base.lib.core.store.SpHelper;

import com.android.systemui.SwipeLeftSwitchReceiver;
import com.transsion.magazineservice.TestViews;
import com.transsion.magazineservice.settings.sysuicompat.SwipeLeftSwitchMgr;
import com.transsion.magazineservice.xos.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import u1.ClickGuard;

@RunWith(RobolectricTestRunner.class)
public class SwipeLeftSwitchActivityTest {
    /**
     * This must be the same store the activity reads, so that seeding it before start() changes
     * what the screen shows.
     */
    private final SpHelper sp = SpHelper.getInstance("MgzSettingsActivity");
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        // ClickGuard keeps its last accepted click in a private static field that outlives a
        // single test, so the test resets it by reflection.
        Field last = ClickGuard.class.getDeclaredField("sLastClick");
        last.setAccessible(true);
        // Stores a time one full interval before zero, so the first tap of a test is not treated
        // as following too soon after an earlier one.
        last.setLong(null, -ClickGuard.INTERVAL_MS);
    }

    @After
    public void tearDown() {
        // The flag is a mutable static. Left true, it would change the screen's behaviour in tests
        // that run later in the same process.
        SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT = false;
    }

    /**
     * Returns the controller rather than the activity, so a test can drive pause, stop and destroy
     * itself later.
     */
    private static ActivityController<SwipeLeftSwitchActivity> start() {
        return Robolectric.buildActivity(SwipeLeftSwitchActivity.class, new Intent()).setup();
    }

    private static void tapRow(SwipeLeftSwitchActivity activity) {
        // Advancing the clock by a full interval keeps two tapRow calls outside the throttle
        // window. The idle after the click runs any work the click posted to the main thread
        // before the test inspects the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ClickGuard.INTERVAL_MS));
        activity.findViewById(R.id.rl_left_swipe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Switch switchOf(SwipeLeftSwitchActivity activity) {
        return activity.findViewById(R.id.left_swipe_browse_switch);
    }

    /**
     * which is a DialogInterface.BUTTON_* constant. The click goes to the most recently shown
     * dialog, and the idle lets its handling finish before assertions.
     */
    private static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapTurnsOnAndConfirmedTapTurnsOff() {
        SwipeLeftSwitchActivity activity = start().get();
        assertFalse(switchOf(activity).isChecked());

        tapRow(activity);
        assertTrue(switchOf(activity).isChecked());
        assertEquals(1, sp.getInt("mgz_is_open_app"));

        // A tap on a checked switch must not turn it off directly. It shows a confirmation dialog,
        // and the negative button leaves the switch on.
        tapRow(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(switchOf(activity).isChecked());

        tapRow(activity);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(switchOf(activity).isChecked());
        assertEquals(0, sp.getInt("mgz_is_open_app"));
    }

    @Test
    public void showsTheStoredStateAndDropsATapTooSoonAfterTheLast() {
        // Seeded before start(), so the activity reads 1 while building its views and shows the
        // switch checked.
        sp.putInt("mgz_is_open_app", 1);
        SwipeLeftSwitchActivity activity = start().get();
        assertTrue(switchOf(activity).isChecked());

        tapRow(activity);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // A direct click, without tapRow's clock advance, right after the previous accepted tap,
        // so ClickGuard must drop it. Had it got through, it would turn the switch back on with no
        // dialog and write 1 to the store again.
        activity.findViewById(R.id.rl_left_swipe).performClick();
        assertFalse(switchOf(activity).isChecked());
        assertEquals(0, sp.getInt("mgz_is_open_app"));
    }

    @Test
    public void withTheFeatureTheSwitchFollowsTheSystemValue() {
        SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT = true;
        // Registers the receiver for the broadcast. It writes the open extra to Settings.System as
        // 1 or 0 and notifies observers of that URI.
        SwipeLeftSwitchReceiver.register(RuntimeEnvironment.getApplication());
        // Seeded before start(), so the initial state comes from the system value rather than the
        // local store.
        Settings.System.putInt(resolver, SwipeLeftSwitchMgr.KEY_SWIPE_LEFT, 1);
        ActivityController<SwipeLeftSwitchActivity> controller = start();
        SwipeLeftSwitchActivity activity = controller.get();
        assertTrue(switchOf(activity).isChecked());

        tapRow(activity);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The first broadcast of the test. The confirmed turn-off must carry open=false. The
        // default of true makes a missing extra fail the check.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(SwipeLeftSwitchMgr.ACTION_SWIPE_LEFT_SWITCH, sent.getAction());
        assertFalse(sent.getBooleanExtra(SwipeLeftSwitchMgr.EXTRA_OPEN, true));
        // The default of -1 separates a missing setting from the 0 the receiver stores.
        assertEquals(0, Settings.System.getInt(resolver, SwipeLeftSwitchMgr.KEY_SWIPE_LEFT, -1));

        // Changes the value from outside the screen and notifies the URI. After idling, the
        // observer has run and the switch shows on again.
        Settings.System.putInt(resolver, SwipeLeftSwitchMgr.KEY_SWIPE_LEFT, 1);
        resolver.notifyChange(Settings.System.getUriFor(SwipeLeftSwitchMgr.KEY_SWIPE_LEFT), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(switchOf(activity).isChecked());

        // After destroy, no observer may remain on the setting's URI.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(resolver).getContentObservers(Settings.System.getUriFor(SwipeLeftSwitchMgr.KEY_SWIPE_LEFT)).isEmpty());
    }

    @Test
    public void backAndScreenOffClose() throws Exception {
        SwipeLeftSwitchActivity back = start().get();
        back.findViewById(R.id.swipe_left_img_back).performClick();
        assertTrue(back.isFinishing());
        // Closing from the back icon must also set the setting_out exit animation.
        assertEquals(R.anim.setting_out, shadowOf(back).getPendingTransitionExitAnimationResourceId());

        SwipeLeftSwitchActivity screenOff = start().get();
        // Marks the device non-interactive before delivering the screen-off state, so a
        // PowerManager.isInteractive() check agrees with the event.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsInteractive(false);
        TestViews.screenState(screenOff.findViewById(R.id.setting_state_layout), View.SCREEN_STATE_OFF);
        assertTrue(screenOff.isFinishing());
    }
}
