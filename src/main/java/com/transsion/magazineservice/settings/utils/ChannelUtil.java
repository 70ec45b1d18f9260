/*
 * Fetches a channel catalogue described by mapping configs, caches it and the user's chosen
 * channels in shared preferences, and posts the choice back. requestAndParseChannel builds a
 * request from a config's "channel_select" object and sends it through MappingRepository, and on
 * success parseChannel turns the parsed item maps into ChannelBean entries stored under
 * "mgz_channel_list". saveSpSelectChannel stores the selected beans under "mgz_channel", which
 * getChannelSelectedList reads back. isLoadingChannel blocks overlapping fetches until a fail or
 * success callback clears it, and postSelectChannel is limited to one attempt per 15 seconds.
 */
package com.transsion.magazineservice.settings.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import base.lib.core.store.SpHelper;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.bean.AdapterBean;
import com.transsion.jsonMapping.bean.LabelBean;
import com.transsion.jsonMapping.bean.RequestBean;
import com.transsion.jsonMapping.log.MappingLog;
import com.transsion.lockscreen.common.LogUtil;
import com.transsion.magazineservice.data.MappingRepository;
import com.transsion.magazineservice.settings.adapter.AdapterChannel;
import com.transsion.magazineservice.settings.adapter.ChannelBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUtil {

    /**
     * Created lazily by instance(), so every caller shares the loading flag, throttle timestamp
     * and cached post request below.
     */
    private static ChannelUtil sInstance;
    private static final String TAG = "ChannelUtil";
    /**
     * Built once by getChannelPostBean and then reused for every post.
     */
    private RequestBean mappingConfigPostBean;
    /**
     * 15 * 1000 = 15000 ms between post attempts.
     */
    private static final long POST_CHANNEL_INTERVAL = 15 * 1000;
    /**
     * Set when a channel fetch starts and cleared by its fail or success callbacks; isRequest
     * exposes it.
     */
    private boolean isLoadingChannel = false;
    /**
     * Starts at 0, so the first post always passes the throttle check.
     */
    private long lastPostChannelTime = 0;


    /**
     * Locking on the class keeps two threads from each creating an instance on the first call.
     */
    public static ChannelUtil instance() {
        synchronized (ChannelUtil.class) {
            if (sInstance == null) {
                sInstance = new ChannelUtil();
            }
        }
        return sInstance;
    }

    /**
     * Scans every mapping config while no bean is cached; a config that is not valid JSON is
     * printed and skipped. Each config holding "channel_select_post" replaces the bean, so the
     * last one in the map's iteration order wins. Returns null if no config has that object.
     */
    private RequestBean getChannelPostBean() {
        if (mappingConfigPostBean == null) {
            for (Map.Entry<LabelBean, RequestBean> entry : MappingRepository.getInstance().getMappingConfigs().entrySet()) {
                LabelBean labelBean = entry.getKey();
                String configPost = MappingRepository.getInstance().getConfig(labelBean.getName());
                if (!TextUtils.isEmpty(configPost)) {
                    JSONObject postConfig = null;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(configPost);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject != null) {
                        postConfig = jsonObject.optJSONObject("channel_select_post");
                    }

                    if (postConfig != null) {
                        mappingConfigPostBean = new RequestBean();
                        mappingConfigPostBean.setRequestUrl(postConfig.optString("requestUrl"));
                        mappingConfigPostBean.setRequestType(postConfig.optString("requestType"));
                        mappingConfigPostBean.setRequestSource(postConfig.optString("requestSource"));
                        mappingConfigPostBean.setRequestHeader(postConfig.optString("requestHeader"));
                        mappingConfigPostBean.setResponseStr(postConfig.optString("responseStr"));
                        mappingConfigPostBean.setRequestStr(postConfig.optString("requestStr"));
                    }
                }
            }
        }
        return mappingConfigPostBean;
    }

    private SpHelper getSp() {
        return SpHelper.getInstance("MgzSettingsActivity");
    }

    /**
     * Tries configs in iteration order and stops at the first one for which requestAndParseChannel
     * returns true, which also happens when a fetch is already running.
     */
    public void forReqChannelByConfig() {
        for (Map.Entry<LabelBean, RequestBean> entry : MappingRepository.getInstance().getMappingConfigs().entrySet()) {
            LabelBean labelBean = entry.getKey();
            String config = MappingRepository.getInstance().getConfig(labelBean.getName());
            if (requestAndParseChannel("detailWelcomeUtilSdkTag", config)) {
                break;
            }
        }
    }

    /**
     * The stored value defaults to "[]", so an empty list comes back when nothing has been saved;
     * the result is copied into a new ArrayList.
     */
    public List<ChannelBean> getChannelSelectedList() {
        String selectedStr = getSp().getString("mgz_channel", "[]");
        return new ArrayList<>(JSON.parseArray(JSON.toJSON(selectedStr).toString(), ChannelBean.class));
    }

    /**
     * Returns the ids of the stored selection in the same order as the beans.
     */
    public List<String> getChannelSelectedString() {
        List<String> resultStr = new ArrayList<>();
        List<ChannelBean> list = getChannelSelectedList();
        for (ChannelBean bean : list) {
            resultStr.add(bean.getId());
        }
        return resultStr;
    }

    public boolean isRequest() {
        return this.isLoadingChannel;
    }

    public void postSelectChannel(String tag) {
        LogUtil.d(TAG, "channel postSelectChannel");
        // Throttle posts to at most one per interval
        if (System.currentTimeMillis() - lastPostChannelTime < POST_CHANNEL_INTERVAL) {
            return;
        }
        // The timestamp is set before the request, so even a failed post blocks retries: a post at
        // 0 ms makes a call at 10000 ms return early, and a call at 15000 ms goes through.
        lastPostChannelTime = System.currentTimeMillis();
        // getChannelPostBean can return null when no config has "channel_select_post"; that null
        // is passed on to the repository as is.
        MappingRepository.getInstance().request(tag, getChannelPostBean(), new MappingCenter.MappingCallback() {
            @Override
            public void onAttachedRequestFail(int adapterSeq, RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {
                LogUtil.d(TAG, "onAttachedRequestFail");
            }

            @Override
            public void onAttachedRequestSuccess(int adapterSeq, RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {
                LogUtil.d(TAG, "channel onAttachedRequestSuccess");
                // Only this callback clears the flag; the other callbacks leave it unchanged.
                getSp().putBoolean("MGZ_NEED_POST_CHANNEL", false);
            }

            @Override
            public void onSuccess(RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {}

            @Override
            public void onPreRequest(String tag, int adapterSeq, String url) {}

            @Override
            public void onFail(String tag, String url, int code, String msg, String response) {}
        });
    }

    /**
     * Returns true when a fetch is already running or a new one was started. Returns false when
     * the config has no "channel_select" object, in which case the cached list is removed, or when
     * the config is not valid JSON.
     */
    public boolean requestAndParseChannel(String tag, String config) {
        if (isLoadingChannel) {
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            JSONObject channelConfig = jsonObject.optJSONObject("channel_select");
            if (channelConfig != null) {
                // Set before the request is issued, so a second call made before a callback
                // arrives returns early.
                isLoadingChannel = true;
                RequestBean entity = new RequestBean();
                entity.setRequestUrl(channelConfig.optString("requestUrl"));
                entity.setRequestType(channelConfig.optString("requestType"));
                entity.setRequestSource(channelConfig.optString("requestSource"));
                entity.setRequestHeader(channelConfig.optString("requestHeader"));
                entity.setResponseStr(channelConfig.optString("responseStr"));
                entity.setRequestStr(channelConfig.optString("requestStr"));
                MappingRepository.getInstance().request(tag, entity, new MappingCenter.MappingCallback() {
                    @Override
                    public void onAttachedRequestFail(int adapterSeq, RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {
                        isLoadingChannel = false;
                    }

                    @Override
                    public void onFail(String tag, String url, int code, String msg, String response) {
                        isLoadingChannel = false;
                    }

                    @Override
                    public void onAttachedRequestSuccess(int adapterSeq, RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {
                        Log.d(TAG, "requestAndParseChannel onAttachedRequestSuccess");
                        isLoadingChannel = false;
                        parseChannel(requestBean, adapter);
                    }

                    @Override
                    public void onSuccess(RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {
                        Log.d(TAG, "requestAndParseChannel onSuccess");
                        isLoadingChannel = false;
                        parseChannel(requestBean, adapter);
                    }

                    @Override
                    public void onPreRequest(String tag, int adapterSeq, String url) {}

                    @Override
                    public void onFail(RequestBean requestBean, @NonNull AdapterBean adapter) {
                        isLoadingChannel = false;
                    }
                });

                // Builds and caches the post request now that a channel config exists, so a later
                // postSelectChannel can reuse it.
                getChannelPostBean();
                return true;
            } else {
                // No channel endpoint in this config, so any previously cached catalogue is
                // dropped.
                getSp().remove("mgz_channel_list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps only the "id", "imgUrl" and "title" keys of each parsed item. A value that is not a
     * String fails the cast and is logged, and that field stays unset. A null item list returns
     * without touching the stored catalogue.
     */
    private void parseChannel(RequestBean requestBean, AdapterBean adapter) {
        List<ChannelBean> listChannel = new ArrayList<>();
        String api = adapter.getApi();
        List<Map<String, Object>> itemList = MappingRepository.getInstance().parseItems(api, requestBean, adapter.getResponse());
        if (itemList == null) {
            return;
        }
        for (Map<String, Object> map : itemList) {
            ChannelBean channelBean = new ChannelBean();
            for (Map.Entry<String, Object> field : map.entrySet()) {
                String key = field.getKey();
                switch (key) {
                    case "id":
                        try {
                            channelBean.setId((String) field.getValue());
                        } catch (Exception e) {
                            MappingLog.error(" TestModel appRecommendBean  CHANNEL_ID Exception is nothing: " + e);
                        }
                        break;
                    case "imgUrl":
                        try {
                            channelBean.setImgUrl((String) field.getValue());
                        } catch (Exception e) {
                            MappingLog.error(" TestModel appRecommendBean  CHANNEL_IMGURL Exception is nothing: " + e);
                        }
                        break;
                    case "title":
                        try {
                            channelBean.setTitle((String) field.getValue());
                        } catch (Exception e) {
                            MappingLog.error(" TestModel appRecommendBean  CHANNEL_TITLE Exception is nothing: " + e);
                        }
                        break;
                }
            }
            // Items with no image URL are dropped: an item holding only id and title never reaches
            // the list.
            if (channelBean.getImgUrl() != null) {
                listChannel.add(channelBean);
            }
        }
        Log.d(TAG, "mListChannel.size(): " + listChannel.size());
        // An empty result removes the stored list rather than saving "[]".
        if (listChannel.size() > 0) {
            String listString = new Gson().toJson(listChannel);
            getSp().putString("mgz_channel_list", listString);
        }  else {
            getSp().remove("mgz_channel_list");
        }
    }

    /**
     * Stores every selected bean as a JSON array and returns their titles joined by "/". For
     * example, selected "News" and "Sports" give "News/Sports", and no selection stores "[]" and
     * returns "".
     */
    public String saveSpSelectChannel(AdapterChannel adapterChannel) {
        StringBuilder channelShow = new StringBuilder();
        List<ChannelBean> channelSelectedList = new ArrayList<>();
        for (ChannelBean bean : adapterChannel.getListChannel()) {
            if (bean.isSelect()) {
                channelSelectedList.add(bean);
                channelShow.append(bean.getTitle());
                channelShow.append("/");
            }
        }
        getSp().putString("mgz_channel", JSON.toJSONString(channelSelectedList));
        String channelStr = "";
        if (channelShow.length() > 0) {
            // Removes the trailing "/" that the loop adds after the last title.
            channelShow.deleteCharAt(channelShow.length() - 1);
            channelStr = channelShow.toString();
        }
        return channelStr;
    }
}
