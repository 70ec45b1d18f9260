/*
 * Forwards the framework's screen on/off notifications from this RelativeLayout to at most one
 * listener registered through setScreenStateCallback; before one is set, or after null is set,
 * changes reach only the superclass.
 */
package com.transsion.magazineservice.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SettingStateLayoutView extends RelativeLayout {
    /**
     * Only one listener is held; each set call replaces the previous one.
     */
    private ScreenViewCallback mCallback;

    public interface ScreenViewCallback{
        void onScreenState(int screenState);
    }

    public SettingStateLayoutView(Context context) {
        super(context);
    }

    public SettingStateLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingStateLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingStateLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // The listener gets the value View passes, such as SCREEN_STATE_ON or SCREEN_STATE_OFF,
        // unchanged.
        if (mCallback != null) mCallback.onScreenState(screenState);
    }

    public void setScreenStateCallback(ScreenViewCallback callback) {
        this.mCallback = callback;
    }

}
