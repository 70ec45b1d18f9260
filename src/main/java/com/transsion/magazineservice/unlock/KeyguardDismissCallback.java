package com.transsion.magazineservice.unlock;

import android.app.Activity;
import android.app.KeyguardManager;

import com.transsion.lockscreen.common.LogUtil;
import com.transsion.lockscreen.common.WebLauncher;

/**
 * Once the keyguard is gone the url opens in a browser; a cancel, an error or a url that cannot
 * be opened finishes the activity.
 */
public class KeyguardDismissCallback extends KeyguardManager.KeyguardDismissCallback {
    private final Activity mActivity;
    private final String mUrl;

    public KeyguardDismissCallback(Activity activity, String url) {
        mActivity = activity;
        mUrl = url;
    }

    @Override
    public void onDismissSucceeded() {
        LogUtil.log("KeyguardDismissCallback", "onDismissSucceeded");
        if (!WebLauncher.openUrl(mActivity, mUrl)) {
            mActivity.finish();
        }
    }

    @Override
    public void onDismissCancelled() {
        LogUtil.log("KeyguardDismissCallback", "onDismissCancelled");
        mActivity.finish();
    }

    @Override
    public void onDismissError() {
        LogUtil.log("KeyguardDismissCallback", "onDismissError");
        mActivity.finish();
    }
}
