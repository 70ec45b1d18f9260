/*
 * Shows a privacy consent screen over the lock screen. On agreement it records consent and opens
 * ExploreActivity in a fresh task with the web_url it was launched with. It uses the same window
 * setup, screen-off handling and "MgzSettingsActivity" keys (app_step, mgz_show_privacy) as
 * DetailStartPageActivity, so agreeing here lets that screen skip consent later. The URL comes
 * from the launching intent in onCreate and is replaced in onNewIntent, so Agree forwards the
 * latest one.
 */
package com.transsion.magazineservice.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import base.lib.core.store.SpHelper;

import com.transsion.brandstyle.BrandThemeHelper;
import com.transsion.lockscreen.common.LogUtil;
import com.transsion.magazineservice.DeviceInfo;
import com.transsion.magazineservice.app.util.ResourceReleaser;
import com.transsion.magazineservice.net.http.api.UrlConfig;
import com.transsion.magazineservice.wallpaper.ExploreActivity;
import com.transsion.magazineservice.settings.view.SettingStateLayoutView;
import com.transsion.magazineservice.xos.R;

public class PrivacyAgreeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PrivacyAgreeActivity";

    /**
     * Only ever set to 1 here, so back and destroy always call finishStack.
     */
    private int appStep;
    /**
     * Target page for ExploreActivity after agreement; null if the extra is absent.
     */
    private String web_url;

    /**
     * Closes every activity of this task affinity, printing and swallowing any throwable.
     */
    private void finishStack() {
        try {
            ActivityCompat.finishAffinity(PrivacyAgreeActivity.this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BrandThemeHelper.applyTheme(this, R.style.AppThemeHIOS_EnjoyWp, R.style.AppThemeXOS_EnjoyWp, R.style.AppThemeITEL_EnjoyWp, false);
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate()");
        web_url = getIntent().getStringExtra("web_url");
        LogUtil.info(TAG, "onCreate url:" + web_url);
        setSystemUiFlags(PrivacyAgreeActivity.this);
        setContentView(R.layout.activity_privacy_agree);
        setScreenState();
        // Lets consent be given above the keyguard.
        setShowWhenLocked(true);
        initView();
    }

    private void setScreenState() {
        final SettingStateLayoutView screenStateLayoutView = findViewById(R.id.detail_layout);
        screenStateLayoutView.setScreenStateCallback(new SettingStateLayoutView.ScreenViewCallback() {
            @Override
            public void onScreenState(int state) {
                LogUtil.info(TAG, "setScreenState " + state);
                // Turning the screen off closes the whole task.
                if (state == View.SCREEN_STATE_OFF) {
                    finishStack();
                }
            }
        });
    }

    private void setSystemUiFlags(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private SpHelper getSp() {
        return SpHelper.getInstance("MgzSettingsActivity");
    }

    private void initView() {
        TextView tvAgree = findViewById(R.id.tv_agree);
        TextView tvRefuse = findViewById(R.id.tv_refuse);
        TextView tvGoWebPrivacy = findViewById(R.id.tv_go_web_privacy);
        tvAgree.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        tvGoWebPrivacy.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug(TAG, "onNewIntent");
        // setIntent keeps getIntent in step with the URL now held in web_url.
        setIntent(intent);
        web_url = intent.getStringExtra("web_url");
        LogUtil.info(TAG, "onNewIntent url:" + web_url);
    }

    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");
        if (appStep != 2) {
            finishStack();
        }
        super.onBackPressed();
    }

    /**
     * Unlike DetailStartPageActivity, stopping does not finish this screen, so it is still there
     * after the privacy page is viewed.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy()");
        // appStep is never 2 here, so destroying this screen also closes the task's other
        // activities.
        if (appStep != 2) {
            finishStack();
        }
        ResourceReleaser.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_refuse:
                finishStack();
                break;
            case R.id.tv_agree:
                // Consent is stored before leaving, under the keys DetailStartPageActivity reads
                // at launch.
                appStep = 1;
                getSp().putInt("app_step", appStep);
                getSp().putBoolean("mgz_show_privacy", true);
                goToExplore(this, web_url);
                break;
            case R.id.tv_go_web_privacy:
                // The privacy link builds its URL the same way as the consent panel in
                // DetailStartPageActivity.
                String url = UrlConfig.getPrivacyUrl() + "?country=" + DeviceInfo.getCountry(this) + "&language=" + DeviceInfo.getLanguage() +
                        "&version=" + DeviceInfo.getVersion(this);
                Intent intent = new Intent(this, ExploreActivity.class);
                intent.putExtra("web_url", url);
                startActivity(intent);
                break;
        }
    }

    /**
     * Starts ExploreActivity by explicit package and class name with NEW_TASK and CLEAR_TASK, so
     * its task starts empty; a failed launch is only logged.
     */
    private void goToExplore(Context context, String url) {
        try {
            Intent intent = new Intent().setClassName("com.transsion.magazineservice.xos", "com.transsion.magazineservice.wallpaper.ExploreActivity")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("web_url", url);
            context.startActivity(intent);
        } catch (Throwable e) {
            LogUtil.error(TAG, "goToExplore:" + e);
        }
    }
}
