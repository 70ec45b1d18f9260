package com.transsion.magazineservice.settings.sysuicompat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;

import base.lib.core.AppContext;

/**
 * The swipe-left switch that the system UI owns: its system-wide value (Settings.System
 * {@link #KEY_SWIPE_LEFT}, 1 = on) is observed here, and a new state goes to the system UI by
 * broadcast. A device supports it when it declares the system feature {@link #FEATURE_NAME}.
 */
public class SwipeLeftSwitchMgr {
    public static final String FEATURE_NAME = "com.transsion.feature.swipe_left";
    public static final String KEY_SWIPE_LEFT = "mgz_swipe_left_switch";
    public static final String ACTION_SWIPE_LEFT_SWITCH = "com.transsion.magazineservice.action.SWIPE_LEFT_SWITCH";
    public static final String EXTRA_OPEN = "open";
    public static boolean FEATURE_SWIPE_LEFT_SUPPORT =
            AppContext.get().getPackageManager().hasSystemFeature(FEATURE_NAME);

    public interface Callback {
        void onSwitchChanged(boolean open);
    }

    private final Context mContext;
    private final Callback mCallback;
    private ContentObserver mObserver;

    public SwipeLeftSwitchMgr(Switch switchView, Callback callback) {
        mContext = switchView.getContext();
        mCallback = callback;
    }

    /**
     * Reports every change of the system value; with reportNow also the current one, at once.
     */
    public void observeSwitch(boolean reportNow) {
        ContentResolver resolver = mContext.getContentResolver();
        if (mObserver == null) {
            mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    report();
                }
            };
            resolver.registerContentObserver(Settings.System.getUriFor(KEY_SWIPE_LEFT), false, mObserver);
        }
        if (reportNow) {
            report();
        }
    }

    private void report() {
        mCallback.onSwitchChanged(Settings.System.getInt(mContext.getContentResolver(), KEY_SWIPE_LEFT, 0) == 1);
    }

    public void sendSwipeSwitchBroadcastToSysUi(boolean open) {
        mContext.sendBroadcast(new Intent(ACTION_SWIPE_LEFT_SWITCH).putExtra(EXTRA_OPEN, open));
    }

    public void releaseSwitch() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }
}
