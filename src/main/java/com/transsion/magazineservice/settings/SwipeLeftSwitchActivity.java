/*
 * Hosts the settings screen that turns left-swipe browsing on or off, keeping a switch, the shared
 * preference key "mgz_is_open_app" and, when SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT is set,
 * SwipeLeftSwitchMgr in step. onCreate finds the state layout and wires its screen-off callback
 * before initView reads the initial state and attaches click listeners. Tapping the row turns the
 * feature on at once, but turning it off goes through a confirmation dialog that is created lazily
 * and reused. onStop dismisses that dialog and may hide the lock screen, and onDestroy detaches
 * the layout callback and releases the manager.
 */
package com.transsion.magazineservice.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import base.lib.core.store.SpHelper;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.lockscreen.common.LogUtil;
import com.transsion.magazineservice.settings.sysuicompat.SwipeLeftSwitchMgr;
import com.transsion.magazineservice.settings.view.SettingStateLayoutView;
import com.transsion.magazineservice.xos.R;

import a2.ActivityStateHolder;
import u1.ClickGuard;
import w1.WindowHelper;
import y1.ScreenLockManager;
import z1.AppFlags;

public class SwipeLeftSwitchActivity extends BaseThemeActivity implements View.OnClickListener{
    private static final String TAG = "SwipeLeftSwitchActivity";
    private SettingStateLayoutView mMainLayoutView;
    private Switch mSwipeLeftSwitch;
    private Dialog mSwipeLeftDialog;
    /**
     * Cached on/off state as last reported by the manager callback; only read by initView when the
     * feature flag is set.
     */
    private boolean mSwipeLeftSwitchOpened = false;
    private SwipeLeftSwitchMgr mSwipeLeftSwitchMgr;

    /**
     * Manager callback: stores the reported state and mirrors it onto the switch, so changes made
     * outside this screen show up here.
     */
    private final SwipeLeftSwitchMgr.Callback mSwipeLeftSwitchCallback = open -> {
        mSwipeLeftSwitchOpened = open;
        setMagazineSwitchChecked(open);
    };

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        LogUtil.log(TAG, "onCreate()");
        AppFlags.b = false;
        setContentView(R.layout.activity_swipe_left_switch);
        setScreenState();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the screen-state callback so the layout view can no longer finish an activity
        // that is already destroyed.
        if(mMainLayoutView != null){
            mMainLayoutView.setScreenStateCallback(null);
        }
        // The manager exists only when the feature flag was set in initView, hence the null check.
        if (mSwipeLeftSwitchMgr != null) {
            mSwipeLeftSwitchMgr.releaseSwitch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        closeAllDialogIfNeed();
        boolean isTopActivity = ActivityStateHolder.getInstance().isTopActivity(this);
        boolean isOpenMagazineLockScreen = getSp().getBoolean("mgz_lockscreen_carousel_enabled", false);
        // The lock screen is hidden only while the keyguard is unlocked, and only if this activity
        // is on top or the magazine carousel preference is off (default false).
        if ((isTopActivity || !isOpenMagazineLockScreen) && !ScreenLockManager.isKeyguardLocked()) {
            ScreenLockManager.setShowLockScreen(false);
        }
    }

    private void closeAllDialogIfNeed() {
        if (mSwipeLeftDialog != null && mSwipeLeftDialog.isShowing()) {
            mSwipeLeftDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v){
        // Clicks that ClickGuard reports as fast clicks are dropped entirely.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.swipe_left_img_back) {
            onBackPressed();
        } else if (id == R.id.rl_left_swipe) {
            // Turning off needs confirmation: when the switch is already on, the dialog's OK
            // button does the actual switch-off.
            if (mSwipeLeftSwitch.isChecked()) {
                if (mSwipeLeftDialog == null) {
                    createSwipeLeftDialog(this);
                }
                // Skips showing when the dialog is already visible, the activity is finishing or
                // there is no window; exceptions from show() are only logged.
                boolean isShow = !mSwipeLeftDialog.isShowing() && !isFinishing() && getWindow() != null;
                if (isShow) {
                    try{
                        mSwipeLeftDialog.show();
                    }catch (Exception e){
                        LogUtil.log(TAG, "createMgzLockOpenDialog Ex:" + e.getMessage());
                    }
                }
            } else {
                // Turning on is immediate: the switch, the stored value 1 and, with the feature
                // flag, a broadcast posted on the switch's handler.
                mSwipeLeftSwitch.setChecked(true);
                getSp().putInt("mgz_is_open_app", 1);
                if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                    Handler handler = mSwipeLeftSwitch.getHandler();
                    // getHandler() returns null while the view is detached, in which case no
                    // broadcast is sent.
                    if (handler != null) {
                        handler.post(() -> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(true));
                    }
                }
            }
        }
    }

    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.detail_in, R.anim.setting_out);
    }

    public void setMagazineSwitchChecked(boolean checked) {
        mSwipeLeftSwitch.setChecked(checked);
    }

    private void setScreenState() {
        mMainLayoutView = findViewById(R.id.setting_state_layout);
        // When the layout reports a state change and the screen is off, the activity closes
        // without a window animation, unless it is already finishing or destroyed.
        mMainLayoutView.setScreenStateCallback(state -> {
            boolean isFinished = isFinishing() || isDestroyed();
            boolean isScreenOff = !isScreenOn();
            LogUtil.d(TAG, "setScreenState screenState = " + state + " isScreenOff = " + isScreenOff + " isFinished = " + isFinished);
            if (isScreenOff && !isFinished) {
                WindowHelper.removeWindowAnimations(this);
                finish();
            }
        });
    }

    private void createSwipeLeftDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.notify_title)
                .setMessage(R.string.mgz_dialog_close_swipe_left_desc)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Mirrors the turn-on branch of onClick with the opposite values: switch
                        // off, stored value 0, broadcast false.
                        mSwipeLeftSwitch.setChecked(false);
                        getSp().putInt("mgz_is_open_app", 0);
                        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
                            Handler handler = mSwipeLeftSwitch.getHandler();
                            if (handler != null) {
                                handler.post(() -> mSwipeLeftSwitchMgr.sendSwipeSwitchBroadcastToSysUi(false));
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true);
        // Built once and kept in mSwipeLeftDialog, so later taps reuse the same dialog and onStop
        // can dismiss it.
        mSwipeLeftDialog = builder.create();
        mSwipeLeftDialog.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        ImageView imgBack = findViewById(R.id.swipe_left_img_back);
        RelativeLayout rlSwipe = findViewById(R.id.rl_left_swipe);
        mSwipeLeftSwitch = findViewById(R.id.left_swipe_browse_switch);
        // With the feature flag the manager supplies the state; otherwise the switch is on only
        // when the stored value is exactly 1, so a missing value reads as off.
        if (SwipeLeftSwitchMgr.FEATURE_SWIPE_LEFT_SUPPORT) {
            mSwipeLeftSwitchMgr = new SwipeLeftSwitchMgr(mSwipeLeftSwitch, mSwipeLeftSwitchCallback);
            mSwipeLeftSwitchMgr.observeSwitch(true);
            mSwipeLeftSwitch.setChecked(mSwipeLeftSwitchOpened);
        } else {
            boolean isOpen = getSp().getInt("mgz_is_open_app") == 1;
            mSwipeLeftSwitch.setChecked(isOpen);
        }
        imgBack.setOnClickListener(this);
        rlSwipe.setOnClickListener(this);
    }

    private SpHelper getSp() {
        // Uses the preference store named "MgzSettingsActivity", so both keys used here live in
        // that store.
        return SpHelper.getInstance("MgzSettingsActivity");
    }

}
