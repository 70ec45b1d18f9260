package com.transsion.magazineservice;

import android.view.View;

import java.lang.reflect.Method;

/** Test helper: what the platform does to a view tree when the screen turns on or off. */
public final class TestViews {
    public static void screenState(View view, int state) throws ReflectiveOperationException {
        Method dispatch = View.class.getDeclaredMethod("dispatchScreenStateChanged", int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(view, state);
    }
}
