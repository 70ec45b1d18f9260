/*
 * Opens the address passed in the "web_url" extra from the lock screen, without drawing any
 * interface of its own. onCreate hides the window first. If the keyguard is locked, it asks for it
 * to be dismissed and passes the activity and URL to KeyguardDismissCallback. Otherwise it opens
 * the URL through WebLauncher at once. The activity finishes when no URL is given, when
 * WebLauncher reports failure, or when a started activity returns a result.
 */
package com.transsion.magazineservice.unlock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.transsion.brandstyle.BaseThemeActivity;
import com.transsion.lockscreen.common.LogUtil;
import com.transsion.lockscreen.common.WebLauncher;

public class RequestUnlockActivity extends BaseThemeActivity {
    /**
     * Static so other activities can reuse it: clearing the background and hiding the decor view
     * and any action bar leaves nothing visible on screen.
     */
    public static void prepareTransparentWindow(Activity activity) {
        Window w = activity.getWindow();
        w.setBackgroundDrawable(null);
        w.getDecorView().setVisibility(View.GONE);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.log("RequestUnlockActivity", "finish");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log("RequestUnlockActivity", "onActivityResult requestCode:" + requestCode +" resultCode:" + resultCode);
        // Avoid calling finish a second time when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareTransparentWindow(this);
        Intent intent = getIntent();
        if (intent != null) {
            final String webUrl = intent.getStringExtra("web_url");
            // With no URL there is nothing to open, so close straight away.
            if (webUrl == null) {
                finish();
                return;
            }
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                boolean isKeyguardLocked = keyguardManager.isKeyguardLocked();
                LogUtil.log("RequestUnlockActivity", "isKeyguardLocked:" + isKeyguardLocked);
                // While locked, the URL is not opened here; the callback gets both the activity
                // and the URL, and the dismiss request's outcome decides what follows.
                if (isKeyguardLocked) {
                    keyguardManager.requestDismissKeyguard(this, new KeyguardDismissCallback(this, webUrl));
                } else {
                    // A false return means nothing was launched, so finish rather than leave this
                    // invisible activity open.
                    if (!WebLauncher.openUrl(this, webUrl) && !isFinishing()) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log("RequestUnlockActivity", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("RequestUnlockActivity", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.log("RequestUnlockActivity", "onStop");
    }
}
