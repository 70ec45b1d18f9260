/*
 * Drives a lock-screen onboarding flow in one activity: a privacy consent panel, a start panel and
 * a channel picker grid. Which panel shows comes from the app_step intent extra, or from
 * preferences when the activity is launched with isFromSet. onCreate applies the theme, sets
 * immersive window flags and registers a screen-off callback, then initView wires the clickable
 * views to onClick and picks the visible panel. Progress is written to the "MgzSettingsActivity"
 * preference store (app_step, mgz_show_privacy, mgz_channel_show), which PrivacyAgreeActivity also
 * writes, so later launches resume at the saved step. Selection state lives in the AdapterChannel
 * list and is compared with ChannelUtil's saved selection to decide between Save and Skip.
 */
package com.transsion.magazineservice.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.lib.core.AppContext;
import base.lib.core.store.SpHelper;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.brandstyle.BrandThemeHelper;
import com.transsion.lockscreen.common.LogUtil;
import com.transsion.magazineservice.DeviceInfo;
import com.transsion.magazineservice.app.util.ResourceReleaser;
import com.transsion.magazineservice.config.ConfigManager;
import com.transsion.magazineservice.data.DataManager;
import com.transsion.magazineservice.data.MappingRepository;
import com.transsion.magazineservice.net.http.api.UrlConfig;
import com.transsion.magazineservice.settings.adapter.AdapterChannel;
import com.transsion.magazineservice.settings.adapter.ChannelBean;
import com.transsion.magazineservice.settings.utils.ChannelUtil;
import com.transsion.magazineservice.wallpaper.ExploreActivity;
import com.transsion.magazineservice.settings.view.SettingStateLayoutView;
import com.transsion.magazineservice.xos.R;
import com.transsion.widgetslib.view.OSLoadingView;

import java.util.List;

public class DetailStartPageActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DetailStartPageActivity";

    /**
     * Set to 1 on agree and 2 on start; any value other than 2 makes back and destroy close the
     * whole task through finishStack.
     */
    private int appStep;
    private ConstraintLayout mRlElement;
    private LinearLayout mLlPrivacy;
    private TextView tvGoWebPrivacy;
    private TextView mTvSelectNum;
    private TextView tvSkip;
    private RecyclerView rvChannel;
    private AdapterChannel adapterChannel;
    private LinearLayout mFlChannel;
    /**
     * True when launched with the isFromSet extra; the picker then shows at once, and Save returns
     * the chosen text with result 0x03.
     */
    private boolean isFromSet;
    /**
     * Format for the save label: the mgz_save string followed by the selected count, so three
     * selections give "<save> (3)".
     */
    private String bodyString;
    private OSLoadingView mOsLoadingView;

    /**
     * Finishes this activity and every activity below it with the same task affinity; any
     * throwable is printed and swallowed, so calls from lifecycle callbacks do not propagate it.
     */
    private void finishStack() {
        try {
            ActivityCompat.finishAffinity(DetailStartPageActivity.this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the brand style applies
        // to the inflated layout.
        BrandThemeHelper.applyTheme(this, R.style.AppThemeHIOS_EnjoyWp, R.style.AppThemeXOS_EnjoyWp, R.style.AppThemeITEL_EnjoyWp, false);
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate()");
        setSystemUiFlags(DetailStartPageActivity.this);
        setContentView(R.layout.activity_detail_start_page);
        setScreenState();
        // Lets this window appear above the keyguard.
        setShowWhenLocked(true);
        // Runs last because it looks up views in the layout set above.
        initView();
    }

    /**
     * The screen turning off closes the whole task, not just this screen.
     */
    private void setScreenState() {
        final SettingStateLayoutView screenStateLayoutView = findViewById(R.id.detail_layout);
        screenStateLayoutView.setScreenStateCallback(new SettingStateLayoutView.ScreenViewCallback() {
            @Override
            public void onScreenState(int state) {
                LogUtil.info(TAG, "setScreenState " + state);
                if (state == View.SCREEN_STATE_OFF) {
                    finishStack();
                }
            }
        });
    }

    private void setSystemUiFlags(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The decor-view flags are set twice, and the later call with hidden navigation and
        // IMMERSIVE_STICKY replaces the first.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Short-edges mode lets the fullscreen layout extend into a display cutout.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Transparent bars let content drawn behind them show through.
        activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Every preference read and write in this screen goes through this named store.
     */
    private SpHelper getSp() {
        return SpHelper.getInstance("MgzSettingsActivity");
    }

    private void initView() {
        findViewById(R.id.action_back).setOnClickListener(this);
        RelativeLayout rlStart = findViewById(R.id.rl_start);
        mRlElement = findViewById(R.id.rl_element);
        mLlPrivacy = findViewById(R.id.ll_privacy);
        TextView tvAgree = findViewById(R.id.tv_agree);
        TextView tvRefuse = findViewById(R.id.tv_refuse);
        rvChannel = findViewById(R.id.rv_channel);
        tvGoWebPrivacy = findViewById(R.id.tv_go_web_privacy);
        mFlChannel = findViewById(R.id.fl_channel);
        mTvSelectNum = findViewById(R.id.tv_select_num);
        mOsLoadingView = findViewById(R.id.os_loading);
        tvSkip = findViewById(R.id.tv_skip);
        tvAgree.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);
        rlStart.setOnClickListener(this);
        tvGoWebPrivacy.setOnClickListener(this);
        mTvSelectNum.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        // initChannel must run before getChannelSelectNum, which reads the adapter it creates.
        initChannel();
        Intent intent = getIntent();
        isFromSet = intent.getBooleanExtra("isFromSet", false);
        // Counted before the stored list is loaded below.
        int selectNum = getChannelSelectNum();
        // Settings entry: only the picker shows, with Skip when nothing is selected and the Save
        // counter otherwise.
        if (isFromSet) {
            appStep = getSp().getInt("app_step");
            mRlElement.setVisibility(View.GONE);
            mLlPrivacy.setVisibility(View.GONE);
            mFlChannel.setVisibility(View.VISIBLE);
            rvChannel.setVisibility(View.VISIBLE);
            if (selectNum == 0) {
                tvSkip.setVisibility(View.VISIBLE);
            } else {
                mTvSelectNum.setVisibility(View.VISIBLE);
            }
            // Restores the stored channel list and ticks each channel whose id is in the saved
            // selection, so the grid opens with the current choices marked.
            String channelString = getSp().getString("mgz_channel_list", "");
            if (!TextUtils.isEmpty(channelString)) {
                Gson gson = new Gson();
                List<ChannelBean> channelBeans = gson.fromJson(channelString, new TypeToken<List<ChannelBean>>(){}.getType());
                List<String> list = ChannelUtil.instance().getChannelSelectedString();
                for (ChannelBean channelBean : channelBeans) {
                    if (list.contains(channelBean.getId())) {
                        channelBean.setSelect(true);
                    }
                }
                if (channelBeans != null && channelBeans.size() > 0) {
                    adapterChannel.setList(channelBeans);
                }
            }
        } else {
            appStep = getIntent().getIntExtra("app_step", 0);
            LogUtil.debug(TAG, "appStep: " + appStep);
            // Step 0: consent not given yet, so the consent panel shows and the channel request
            // starts early, giving the list time to arrive before Start is tapped.
            if (appStep == 0) {
                mRlElement.setVisibility(View.GONE);
                mLlPrivacy.setVisibility(View.VISIBLE);
                LogUtil.debug(TAG, "requestConfig()");
                ChannelUtil.instance().forReqChannelByConfig();
            } else if (appStep == 1) {
                // Step 1: the start panel shows if consent is stored, otherwise the consent panel
                // shows again.
                boolean showPrivacy = getSp().getBoolean("mgz_show_privacy", false);
                mRlElement.setVisibility(showPrivacy ? View.VISIBLE : View.GONE);
                mLlPrivacy.setVisibility(showPrivacy ? View.GONE : View.VISIBLE);
            } else if (appStep == 2) {
                boolean showPrivacy = getSp().getBoolean("mgz_show_privacy", false);
                boolean channelShow = getSp().getBoolean("mgz_channel_show", false);
                if (!showPrivacy) {
                    mRlElement.setVisibility(View.GONE);
                    mLlPrivacy.setVisibility(View.VISIBLE);
                } else if (!channelShow) {
                    mRlElement.setVisibility(View.GONE);
                    mLlPrivacy.setVisibility(View.GONE);
                    showChannelOrFinish();
                }
            }
        }
    }

    private void initChannel() {
        // Three-column grid of channels.
        rvChannel.setLayoutManager(new GridLayoutManager(this, 3));
        adapterChannel = new AdapterChannel(this);
        rvChannel.setAdapter(adapterChannel);
        bodyString = getResources().getString(R.string.mgz_save) + " (%d)";
        try {
            // If the translated string breaks the %d format, the error is logged and the label
            // keeps its layout text.
            mTvSelectNum.setText(String.format(bodyString, getChannelSelectNum()));
        } catch (Exception e) {
            LogUtil.debug(TAG, "initChannel: " + e.getMessage());
        }
        // Each tap toggles one channel and refreshes only that item, with its id as payload. It
        // then updates the counter, chooses between Skip and Save, and stores the selection as
        // post ids.
        adapterChannel.setOnItemClickListener(position -> {
            ChannelBean channelBean = adapterChannel.getListChannel().get(position);
            channelBean.setSelect(!channelBean.isSelect());
            adapterChannel.notifyItemChanged(position, channelBean.getId());
            int selectNum = getChannelSelectNum();
            try {
                mTvSelectNum.setText(String.format(bodyString, selectNum));
            } catch (Exception e) {
                LogUtil.debug(TAG, "initChannel: " + e.getMessage());
            }
            // Save appears only when the selection differs from the saved one; if everything is
            // deselected, the label drops the count and shows "<save>" instead of "<save> (0)".
            if (hasChange()) {
                tvSkip.setVisibility(View.GONE);
                mTvSelectNum.setVisibility(View.VISIBLE);
                if (selectNum == 0) {
                    mTvSelectNum.setText(getResources().getString(R.string.mgz_save));
                }
            } else {
                tvSkip.setVisibility(View.VISIBLE);
                mTvSelectNum.setVisibility(View.GONE);
            }
            setPostIdArray();
        });
    }

    /**
     * True if any selected channel is missing from the saved selection, or if the count of
     * selected saved channels differs from the saved count. With {a,b} saved, selecting only a
     * gives 1 vs 2, so true; selecting a and b gives false.
     */
    private boolean hasChange() {
        boolean isChange = false;
        List<ChannelBean> list = adapterChannel.getListChannel();
        int selectNum = 0;
        for (ChannelBean bean : list) {
            if (bean.isSelect()) {
                if (ChannelUtil.instance().getChannelSelectedString().contains(bean.getId())) {
                    selectNum++;
                } else {
                    isChange = true;
                    break;
                }
            }
        }
        if (!isChange) {
            isChange = selectNum != ChannelUtil.instance().getChannelSelectedString().size();
        }
        return isChange;
    }

    /**
     * Counts the selected items in the adapter list, for the save label and the first choice
     * between Skip and Save.
     */
    private int getChannelSelectNum() {
        int selectNum = 0;
        for (ChannelBean bean : adapterChannel.getListChannel()) {
            if (bean.isSelect()) {
                selectNum++;
            }
        }
        return selectNum;
    }

    /**
     * Builds a bracketed comma list of the selected ids and saves it, so ids 3 and 7 give "[3,7]".
     * With nothing selected the builder holds only "[" (length 1), so nothing is saved and the
     * previous value stays.
     */
    private void setPostIdArray() {
        StringBuilder postIdToArray = new StringBuilder();
        postIdToArray.append("[");
        for (ChannelBean bean : adapterChannel.getListChannel()) {
            if (bean.isSelect()) {
                postIdToArray.append(bean.getId()).append(",");
            }
        }
        if (postIdToArray.length() > 1) {
            postIdToArray.deleteCharAt(postIdToArray.length() - 1).append("]");
            MappingRepository.getInstance().getStorage().savePostIds(postIdToArray.toString());
        }
        LogUtil.debug(TAG, "setPostIdArray: " + postIdToArray.toString());
    }


    @Override
    public void onBackPressed() {
        LogUtil.debug(TAG, "onBackPressed");
        // Before step 2, pressing back leaves the whole flow; at step 2 only this screen closes.
        if (appStep != 2) {
            finishStack();
        }
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop: ");
        try {
            // Whenever the screen stops, for instance when ExploreActivity covers it, it reports
            // 0x1001 and finishes, so it does not stay in the back stack.
            setResult(0x1001);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy()");
        // Before step 2, any destroy closes every activity of the task, including the one that
        // follows the finish in onStop.
        if (appStep != 2) {
            finishStack();
        }
        ResourceReleaser.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agree:
                // Agreeing stores step 1 and the consent flag, then fades the start panel in over
                // 300 ms.
                appStep = 1;
                getSp().putInt("app_step", appStep);
                mLlPrivacy.setVisibility(View.GONE);
                tvSkip.setVisibility(View.VISIBLE);
                mRlElement.setVisibility(View.VISIBLE);
                getSp().putBoolean("mgz_show_privacy", true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                mRlElement.startAnimation(alphaAnimation);
                break;
            case R.id.tv_refuse:
            case R.id.action_back:
                finishStack();
                break;
            case R.id.tv_go_web_privacy:
                // The privacy page URL carries country, language and app version as query
                // parameters and opens in ExploreActivity.
                String url = UrlConfig.getPrivacyUrl() + "?country=" + DeviceInfo.getCountry(this) + "&language=" + DeviceInfo.getLanguage() +
                        "&version=" + DeviceInfo.getVersion(this);
                Intent intent = new Intent(this, ExploreActivity.class);
                intent.putExtra("web_url", url);
                startActivity(intent);
                break;
            case R.id.rl_start:
                // Step 2 is stored before the next view is chosen, so a relaunch skips the start
                // panel.
                appStep = 2;
                getSp().putInt("app_step", appStep);
                Log.d(TAG, "mListChannel.size(): " + adapterChannel.getListChannel().size());
                // While the channel request is still running, a spinner shows for a fixed 2000 ms.
                // After that, unless the screen is finishing, the picker decision is made with
                // whatever list is stored by then.
                if (ChannelUtil.instance().isRequest()) {
                    mOsLoadingView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            mOsLoadingView.setVisibility(View.GONE);
                            showChannelOrFinish();
                        }
                    }, 2000);
                } else {
                    // The feed is refreshed only when the config is enabled and not blocked for
                    // this context.
                    boolean isSdkAd = ConfigManager.getInstance().isEnabled() && !ConfigManager.getInstance().isBlocked(AppContext.get());
                    if (isSdkAd) {
                        DataManager.getInstance().refresh();
                    }
                    showChannelOrFinish();
                }
                break;
            case R.id.tv_skip:
                // Skip finishes with 0x1000; the exit animation depends on whether the button
                // shows the mgz_skip text, which showChannelOrFinish sets on the first-run path.
                setResult(0x1000);
                finish();
                if (TextUtils.equals(tvSkip.getText(), getResources().getString(R.string.mgz_skip))) {
                    overridePendingTransition(R.anim.detail_in, R.anim.detail_out);
                } else {
                    overridePendingTransition(R.anim.detail_in, R.anim.setting_out);
                }
                break;
            case R.id.tv_select_num:
                // Save stores the selection through ChannelUtil, which returns the text sent to
                // settings with 0x03; other entries finish with 0x1000. In both cases
                // MGZ_NEED_POST_CHANNEL is set and the selection is posted after finish is called.
                String channelSelect = ChannelUtil.instance().saveSpSelectChannel(adapterChannel);
                if (isFromSet) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("channelText", channelSelect);
                    setResult(0x03, resultIntent);
                    finish();
                } else {
                    setResult(0x1000);
                    finish();
                    overridePendingTransition(R.anim.detail_in, R.anim.detail_out);
                }
                getSp().putBoolean("MGZ_NEED_POST_CHANNEL", true);
                ChannelUtil.instance().postSelectChannel("detailStartPageActivitySdkTag");
                break;
        }
    }

    /**
     * Loads the stored channel list into the adapter when it is non-empty, then either shows the
     * picker or leaves through finishThisToMain.
     */
    private void showChannelOrFinish() {
        String channelString = getSp().getString("mgz_channel_list", "");
        if (!TextUtils.isEmpty(channelString)) {
            Gson gson = new Gson();
            List<ChannelBean> channelBeans = gson.fromJson(channelString, new TypeToken<List<ChannelBean>>() {
            }.getType());
            if (channelBeans != null && channelBeans.size() > 0) {
                adapterChannel.setList(channelBeans);
            }
        }
        boolean channelShow = getSp().getBoolean("mgz_channel_show", false);
        // Reads mgz_channel, which defaults to "[]", so a missing key parses as an empty list.
        List<ChannelBean> channelBeans = JSON.parseArray(JSON.toJSON(getSp().getString("mgz_channel", "[]")).toString(), ChannelBean.class);
        // Show the channel picker only once, when channels exist and none have been saved yet
        if (!channelShow && !(adapterChannel.getListChannel().isEmpty() || !channelBeans.isEmpty())) {
            if (isFromSet) {
                tvSkip.setVisibility(View.GONE);
            } else {
                tvSkip.setVisibility(View.VISIBLE);
                tvSkip.setText(getResources().getString(R.string.mgz_skip));
            }
            mRlElement.setVisibility(View.GONE);
            mLlPrivacy.setVisibility(View.GONE);
            mFlChannel.setVisibility(View.VISIBLE);
            rvChannel.setVisibility(View.VISIBLE);
            // Marks the picker as shown so later launches at step 2 skip it.
            getSp().putBoolean("mgz_channel_show", true);
        } else {
            finishThisToMain();
        }
    }

    /**
     * Stores step 2, returns 0x1000 and closes with the detail animations.
     */
    private void finishThisToMain() {
        LogUtil.debug(TAG, "finishThisToMain");
        getSp().putInt("app_step", 2);
        setResult(0x1000);
        finish();
        overridePendingTransition(R.anim.detail_in, R.anim.detail_out);
    }
}
