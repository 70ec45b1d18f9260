/*
 * Checks the ribbon's visibility rules in a Robolectric window that also holds a keyguard host
 * view and a date view, firing a global-layout pass after each change and reading the ribbon's
 * visibility.
 */
package com.transsion.lockscreen.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.keyguard.KeyguardHostView;
import com.android.systemui.statusbar.policy.DateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RibbonLinearLayoutTest {
    @Test
    public void hidesWhileTheSystemUiViewsShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        KeyguardHostView keyguard = new KeyguardHostView(activity);
        DateView date = new DateView(activity);
        RibbonLinearLayout ribbon = new RibbonLinearLayout(activity);
        root.addView(keyguard);
        root.addView(date);
        root.addView(ribbon);
        activity.setContentView(root);
        ribbon.setCanShow(true);
        ribbon.bindToView(ribbon);

        // Both system UI views are visible here, and the ribbon is expected hidden.
        keyguard.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, ribbon.getVisibility());
        // With only the keyguard view gone the date view still shows and the ribbon stays hidden;
        // it appears only once both are gone.
        keyguard.setVisibility(View.GONE);
        keyguard.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, ribbon.getVisibility());
        date.setVisibility(View.GONE);
        keyguard.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, ribbon.getVisibility());

        // Lock status 3 hides the ribbon even with both views gone; status 2 together with
        // setCanShow(false) keeps it hidden as well.
        ribbon.setLockStatus(3);
        keyguard.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, ribbon.getVisibility());
        ribbon.setLockStatus(2);
        ribbon.setCanShow(false);
        keyguard.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, ribbon.getVisibility());

        ribbon.setCanShow(true);
        // After release the ribbon is detached from its parent, and later layout passes must leave
        // it hidden even though showing is allowed again.
        ribbon.release();
        assertNull(ribbon.getParent());
        keyguard.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, ribbon.getVisibility());
    }
}
