package com.transsion.magazineservice.settings.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingStateLayoutViewTest {
    @Test
    public void passesScreenOffToItsCallbackUntilCleared() throws Exception {
        Method dispatch = View.class.getDeclaredMethod("dispatchScreenStateChanged", int.class);
        dispatch.setAccessible(true);
        SettingStateLayoutView view = new SettingStateLayoutView(RuntimeEnvironment.getApplication());
        List<Integer> states = new ArrayList<>();
        view.setScreenStateCallback(states::add);
        dispatch.invoke(view, View.SCREEN_STATE_OFF);
        assertEquals(List.of(View.SCREEN_STATE_OFF), states);

        view.setScreenStateCallback(null);
        dispatch.invoke(view, View.SCREEN_STATE_ON);
        assertEquals(1, states.size());
    }
}
