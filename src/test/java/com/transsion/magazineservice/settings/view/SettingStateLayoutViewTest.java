/*
 * Checks that the settings state layout passes each screen-state change to the callback it holds,
 * and stops once the callback is set to null.
 */
package com.transsion.magazineservice.settings.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.transsion.magazineservice.TestViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingStateLayoutViewTest {
    @Test
    public void passesScreenOffToItsCallbackUntilCleared() throws Exception {
        SettingStateLayoutView view = new SettingStateLayoutView(RuntimeEnvironment.getApplication());
        List<Integer> states = new ArrayList<>();
        // The list's add method is the callback, recording each state in delivery order.
        view.setScreenStateCallback(states::add);
        TestViews.screenState(view, View.SCREEN_STATE_OFF);
        assertEquals(List.of(View.SCREEN_STATE_OFF), states);

        view.setScreenStateCallback(null);
        TestViews.screenState(view, View.SCREEN_STATE_ON);
        // Still one entry. The ON state sent after clearing reaches no callback, and clearing must
        // not throw.
        assertEquals(1, states.size());
    }
}
