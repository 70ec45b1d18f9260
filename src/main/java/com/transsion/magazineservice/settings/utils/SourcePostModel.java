/*
 * Builds analytics event records for wallpaper shows and call-to-action clicks from a per-source
 * JSON config held by MappingRepository, and either posts each one at once or queues it for a
 * batch upload. The four add methods parse the source's config and turn its template for that
 * event kind into a flat string map through modifyData. They append the serialized map to
 * mMapSourceEvent under the source name and event key. End events look back through the queued
 * start events with the same mode and wallpaper id to compute a duration. postSourceShow later
 * drains the queue one source at a time into the repository's sender and posts it, and
 * restoreEvents or refreshCode put the batch back when a post fails.
 */
package com.transsion.magazineservice.settings.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.SourceSender;
import com.transsion.jsonMapping.bean.MappingConfigPostBean;
import com.transsion.jsonMapping.bean.RequestBean;
import com.transsion.lockscreen.common.LogUtils;
import com.transsion.magazineservice.DeviceInfo;
import com.transsion.magazineservice.data.MappingRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the queued events and cached request beans are process-wide state
 * shared by every caller, held in plain HashMaps.
 */
public class SourcePostModel {

    private static final String TAG = "SourcePostModel";

    /**
     * Written into the configured mode field and compared when matching end events to start
     * events: isBinge true picks BINGE and false picks DEFAULT.
     */
    private static final String MODE_DEFAULT = "DEFAULT";
    private static final String MODE_BINGE = "BINGE";

    /**
     * Event kinds passed to modifyData: SHOW writes "show" into the configured type field, and any
     * other value, CLICK included, writes "click".
     */
    private static final int EVENT_TYPE_SHOW = 0;
    private static final int EVENT_TYPE_CLICK = 1;

    /**
     * Source name that postAloneSource and postSourceShow skip, so events for it are never posted
     * from this class even if they are queued.
     */
    private static final String SOURCELOCAL = "local";

    /**
     * Request beans cached by source name and created lazily on first post. Once a source has a
     * bean, later posts reuse it and do not reread requestUrl or the other request fields from the
     * config.
     */
    private static Map<String, MappingConfigPostBean> mapSourcePostBean;

    /**
     * Pending events: source name maps to event key (sourcePostShowStart, sourcePostShowEnd,
     * sourcePostCtaStart, sourcePostCtaEnd), which maps to a list of JSON object strings, one per
     * event, in the order they were added.
     */
    private static Map<String, Map<String, List<String>>> mMapSourceEvent = new HashMap<>(16);


    /**
     * Queues one show-start event for the source, or posts it at once when the config sets
     * sourcePostAlone. It returns silently when the name is empty, no config is stored, the config
     * is not valid JSON, or it has no show-start template. The from argument is only used on the
     * posting path. Repeated calls append repeated entries, since nothing is deduplicated.
     */
    public static void addShowStartEvent(String from, String wpId, String sourceName, String sessionId, String networkType, boolean isBinge) {
        if (TextUtils.isEmpty(sourceName)) {
            return;
        }
        // The config is a JSON object string whose keys hold the template for each event kind and
        // the names of the template fields that receive runtime values.
        String sourcePost = MappingRepository.getInstance().getConfig(sourceName);
        if (TextUtils.isEmpty(sourcePost)) {
            return;
        }
        // A parse failure is only printed; jsonPost stays null and the null check below ends the
        // call.
        JSONObject jsonPost = null;
        try {
            jsonPost = new JSONObject(sourcePost);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonPost == null) {
            return;
        }
        // A missing key gives no template, which ends the call before anything is queued.
        String sourcePostShowStart = jsonPost.optString("sourcePostShowStart");

        if (TextUtils.isEmpty(sourcePostShowStart)) {
            return;
        }
        // Alone mode sends a single-event request and skips the queue, so no start entry is left
        // for a later end event to match.
        if (jsonPost.optBoolean("sourcePostAlone")) {
            postAloneSource(from, wpId, sourceName, sessionId, networkType, isBinge, EVENT_TYPE_SHOW);
            return;
        }
        // Missing levels are created here and written back with put below, so the first event for
        // a source creates both the inner map and the list.
        Map<String, List<String>> mapEvent = mMapSourceEvent.get(sourceName);
        if (mapEvent == null) {
            mapEvent = new HashMap<>();
        }
        List<String> showStart = mapEvent.get("sourcePostShowStart");
        if (showStart == null) {
            showStart = new ArrayList<>();
        }
        // eventTime 0 tells modifyData to write no duration for a start event.
        Map<String, String> dataShowStart = modifyData(wpId, sessionId, networkType, isBinge, jsonPost, sourcePostShowStart, EVENT_TYPE_SHOW, 0);
        LogUtils.log(TAG, "showStart: " + JSON.toJSONString(dataShowStart));
        // Stored as a JSON string rather than a map; the end methods parse these strings back to
        // find a matching start time.
        showStart.add(JSON.toJSONString(dataShowStart));
        mapEvent.put("sourcePostShowStart", showStart);
        mMapSourceEvent.put(sourceName, mapEvent);
    }

    /**
     * Same flow as addShowStartEvent for the show-end template, with a duration taken from a
     * queued show-start event that has the same mode and wallpaper id. The alone path posts with
     * no start time, so that request carries no duration.
     */
    public static void addShowEndEvent(String from, String wpId, String sourceName, String sessionId, String networkType, boolean isBinge) {
        if (TextUtils.isEmpty(sourceName)) {
            return;
        }
        String sourcePost = MappingRepository.getInstance().getConfig(sourceName);
        if (TextUtils.isEmpty(sourcePost)) {
            return;
        }
        JSONObject jsonPost = null;
        try {
            jsonPost = new JSONObject(sourcePost);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonPost == null) {
            return;
        }

        String sourcePostShowEnd = jsonPost.optString("sourcePostShowEnd");

        if (TextUtils.isEmpty(sourcePostShowEnd)) {
            return;
        }
        if (jsonPost.optBoolean("sourcePostAlone")) {
            postAloneSource(from, wpId, sourceName, sessionId, networkType, isBinge, EVENT_TYPE_SHOW);
            return;
        }
        Map<String, List<String>> mapEvent = mMapSourceEvent.get(sourceName);
        if (mapEvent == null) {
            mapEvent = new HashMap<>();
        }
        List<String> showEnd = mapEvent.get("sourcePostShowEnd");
        if (showEnd == null) {
            showEnd = new ArrayList<>();
        }
        // Start time of the latest matching show-start event, used for the duration
        long showStartTime = 0;
        // Matched start events are not removed, so several end events for the same wallpaper all
        // measure from the same start until postSourceShow drains the queue.
        List<String> showStart = mapEvent.get("sourcePostShowStart");
        if (showStart != null) {
            // Scans from the last added entry toward the first.
            for (int i = showStart.size() - 1; i >= 0; i--) {
                Map<String, String> dataShowStart = JSON.parseObject(showStart.get(i), new TypeReference<HashMap<String, String>>() {
                });
                // These config values name the fields inside the stored start event; they are the
                // same keys modifyData used when it wrote that event.
                String postBeanModeKey = jsonPost.optString("sourcePostBeanMode");
                String postBeanWpIdKey = jsonPost.optString("sourcePostBeanWpId");
                String postBeanTimeKey = jsonPost.optString("sourcePostBeanTime");
                // Example: isBinge true matches a stored mode value of BINGE with the same wpId,
                // while a DEFAULT entry for the same wallpaper is skipped.
                boolean isRightMode = TextUtils.equals(isBinge ? MODE_BINGE : MODE_DEFAULT, dataShowStart.get(postBeanModeKey));
                boolean isRightWpId = TextUtils.equals(wpId, dataShowStart.get(postBeanWpIdKey));
                if (isRightMode && isRightWpId) {
                    String time = dataShowStart.get(postBeanTimeKey);
                    if (!TextUtils.isEmpty(time)) {
                        // A stored time that is not a decimal number makes Long.parseLong throw
                        // NumberFormatException out of this method.
                        showStartTime = Long.parseLong(time);
                    }
                    // Stops at the first match even if its time was empty, which leaves
                    // showStartTime at 0 and so writes no duration.
                    break;
                }
            }
        }
        // Example: a matching start with stored time 10000 and a current time of 12500 give a
        // duration field of 2500.
        Map<String, String> dataShowEnd = modifyData(wpId, sessionId, networkType, isBinge, jsonPost, sourcePostShowEnd, EVENT_TYPE_SHOW, showStartTime);
        LogUtils.log(TAG, "showEnd: " + JSON.toJSONString(dataShowEnd));
        showEnd.add(JSON.toJSONString(dataShowEnd));
        mapEvent.put("sourcePostShowEnd", showEnd);
        mMapSourceEvent.put(sourceName, mapEvent);
    }

    /**
     * Queues or posts a call-to-action start event, with the same checks and flow as
     * addShowStartEvent but using the cta-start template and EVENT_TYPE_CLICK, so the type field
     * reads click.
     */
    public static void addCtaStartEvent(String from, String wpId, String sourceName, String sessionId, String networkType, boolean isBinge) {
        if (TextUtils.isEmpty(sourceName)) {
            return;
        }
        String sourcePost = MappingRepository.getInstance().getConfig(sourceName);
        if (TextUtils.isEmpty(sourcePost)) {
            return;
        }
        JSONObject jsonPost = null;
        try {
            jsonPost = new JSONObject(sourcePost);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonPost == null) {
            return;
        }
        String sourcePostCtaStart = jsonPost.optString("sourcePostCtaStart");

        if (TextUtils.isEmpty(sourcePostCtaStart)) {
            return;
        }
        if (jsonPost.optBoolean("sourcePostAlone")) {
            postAloneSource(from, wpId, sourceName, sessionId, networkType, isBinge, EVENT_TYPE_CLICK);
            return;
        }
        Map<String, List<String>> mapEvent = mMapSourceEvent.get(sourceName);
        if (mapEvent == null) {
            mapEvent = new HashMap<>();
        }
        List<String> ctaStart = mapEvent.get("sourcePostCtaStart");
        if (ctaStart == null) {
            ctaStart = new ArrayList<>();
        }
        Map<String, String> dataCtaStart = modifyData(wpId, sessionId, networkType, isBinge, jsonPost, sourcePostCtaStart, EVENT_TYPE_CLICK, 0);
        LogUtils.log(TAG, "ctaStart: " + JSON.toJSONString(dataCtaStart));
        ctaStart.add(JSON.toJSONString(dataCtaStart));
        mapEvent.put("sourcePostCtaStart", ctaStart);
        mMapSourceEvent.put(sourceName, mapEvent);
    }

    /**
     * Queues or posts a call-to-action end event, with a duration measured from a queued cta-start
     * event of the same mode and wallpaper id.
     */
    public static void addCtaEndEvent(String from, String wpId, String sourceName, String sessionId, String networkType, boolean isBinge) {
        if (TextUtils.isEmpty(sourceName)) {
            return;
        }
        String sourcePost = MappingRepository.getInstance().getConfig(sourceName);
        if (TextUtils.isEmpty(sourcePost)) {
            return;
        }
        JSONObject jsonPost = null;
        try {
            jsonPost = new JSONObject(sourcePost);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonPost == null) {
            return;
        }

        String sourcePostCtaEnd = jsonPost.optString("sourcePostCtaEnd");

        if (TextUtils.isEmpty(sourcePostCtaEnd)) {
            return;
        }
        // Alone mode posts with EVENT_TYPE_CLICK and no start time, so no duration is sent.
        if (jsonPost.optBoolean("sourcePostAlone")) {
            postAloneSource(from, wpId, sourceName, sessionId, networkType, isBinge, EVENT_TYPE_CLICK);
            return;
        }
        Map<String, List<String>> mapEvent = mMapSourceEvent.get(sourceName);
        if (mapEvent == null) {
            mapEvent = new HashMap<>();
        }
        List<String> ctaEnd = mapEvent.get("sourcePostCtaEnd");
        if (ctaEnd == null) {
            ctaEnd = new ArrayList<>();
        }
        // Start time of a matching cta-start event, used for the duration
        long ctaStartTime = 0;
        List<String> ctaStart = mapEvent.get("sourcePostCtaStart");
        if (ctaStart != null) {
            // This loop has no break, so each match overwrites ctaStartTime, and the value kept
            // comes from the match nearest index 0 that has a non-empty time. Example: matches at
            // indexes 4 and 1 with times 900 and 300 leave 300.
            for (int i = ctaStart.size() - 1; i >= 0; i--) {
                Map<String, String> dataCtaStart = JSON.parseObject(ctaStart.get(i), new TypeReference<HashMap<String, String>>() {
                });
                String postBeanModeKey = jsonPost.optString("sourcePostBeanMode");
                String postBeanWpIdKey = jsonPost.optString("sourcePostBeanWpId");
                String postBeanTimeKey = jsonPost.optString("sourcePostBeanTime");
                boolean isRightMode = TextUtils.equals(isBinge ? MODE_BINGE : MODE_DEFAULT, dataCtaStart.get(postBeanModeKey));
                boolean isRightWpId = TextUtils.equals(wpId, dataCtaStart.get(postBeanWpIdKey));
                if (isRightMode && isRightWpId) {
                    String time = dataCtaStart.get(postBeanTimeKey);
                    if (!TextUtils.isEmpty(time)) {
                        ctaStartTime = Long.parseLong(time);
                    }
                }
            }
        }
        Map<String, String> dataCtaEnd = modifyData(wpId, sessionId, networkType, isBinge, jsonPost, sourcePostCtaEnd, EVENT_TYPE_CLICK, ctaStartTime);
        LogUtils.log(TAG, "ctaEnd: " + JSON.toJSONString(dataCtaEnd));
        ctaEnd.add(JSON.toJSONString(dataCtaEnd));
        mapEvent.put("sourcePostCtaEnd", ctaEnd);
        mMapSourceEvent.put(sourceName, mapEvent);
    }


    /**
     * Builds one event map by parsing the template JSON into a string map, then adding or
     * overwriting each field whose name the config supplies. Template fields that no config key
     * names pass through unchanged, and a config key that is absent or empty skips its field. The
     * map is freshly parsed on every call.
     */
    private static Map<String, String> modifyData(String wpId, String sessionId, String networkType, boolean isBinge,
                                                  JSONObject jsonPost, String sourcePost, int eventType, long eventTime) {
        Map<String, String> dataPost = JSON.parseObject(sourcePost, new TypeReference<HashMap<String, String>>() {
        });
        String postBeanNetworkTypeKey = jsonPost.optString("sourcePostBeanNetworkType");
        if (!TextUtils.isEmpty(postBeanNetworkTypeKey)) {
            dataPost.put(postBeanNetworkTypeKey, networkType);
        }
        String postBeanWpIdKey = jsonPost.optString("sourcePostBeanWpId");
        if (!TextUtils.isEmpty(postBeanWpIdKey)) {
            dataPost.put(postBeanWpIdKey, wpId);
        }
        String postBeanSessionIdKey = jsonPost.optString("sourcePostBeanSessionId");
        if (!TextUtils.isEmpty(postBeanSessionIdKey)) {
            dataPost.put(postBeanSessionIdKey, sessionId);
        }
        String postBeanModeKey = jsonPost.optString("sourcePostBeanMode");
        if (!TextUtils.isEmpty(postBeanModeKey)) {
            dataPost.put(postBeanModeKey, isBinge ? MODE_BINGE : MODE_DEFAULT);
        }
        // The Gaid and UserId fields both receive DeviceInfo.getId(), so a config naming both
        // sends the same value twice.
        String postBeanGaidKey = jsonPost.optString("sourcePostBeanGaid");
        if (!TextUtils.isEmpty(postBeanGaidKey)) {
            dataPost.put(postBeanGaidKey, DeviceInfo.getId());
        }
        String postBeanUserIdKey = jsonPost.optString("sourcePostBeanUserId");
        if (!TextUtils.isEmpty(postBeanUserIdKey)) {
            dataPost.put(postBeanUserIdKey, DeviceInfo.getId());
        }

        String postBeanTypeKey = jsonPost.optString("sourcePostBeanType");
        if (!TextUtils.isEmpty(postBeanTypeKey)) {
            dataPost.put(postBeanTypeKey, (eventType == EVENT_TYPE_SHOW) ? "show" : "click");
        }

        // One timestamp feeds the impression id, the time field and the duration, so all three
        // agree within one event.
        long localTime = System.currentTimeMillis();

        String postBeanImpressionIdKey = jsonPost.optString("sourcePostBeanImpressionId");
        if (!TextUtils.isEmpty(postBeanImpressionIdKey)) {
            // Example: an id of abc and a time of 5000 give abc5000, by plain string concatenation
            // with no separator.
            dataPost.put(postBeanImpressionIdKey, DeviceInfo.getId() + localTime);
        }

        // The end methods read this same field back from stored start events to get the start
        // time.
        String postBeanTimeKey = jsonPost.optString("sourcePostBeanTime");
        if (!TextUtils.isEmpty(postBeanTimeKey)) {
            dataPost.put(postBeanTimeKey, localTime + "");
        }

        // Example: eventTime 1000 and localTime 4000 write 3000 milliseconds. With eventTime 0 the
        // field is left out, or keeps its template value if the template has one.
        String postBeanDurationKey = jsonPost.optString("sourcePostBeanDuration");
        if (!TextUtils.isEmpty(postBeanDurationKey) && eventTime != 0) {
            dataPost.put(postBeanDurationKey, (localTime - eventTime) + "");
        }

        return dataPost;
    }

    /**
     * Posts a single event at once instead of queueing it, using the source's sourcePostRequest
     * settings and its cached bean. The body comes from modifyData applied to the bean's request
     * template with no duration. The callbacks only log, so this method does not retry or queue a
     * failed post.
     */
    public static void postAloneSource(String from, String wpId, String sourceName, String sessionId, String networkType, boolean isBinge, int eventType) {
        // sourceName must not be null here, since equals is called on it; the add methods reject
        // empty names before calling.
        if (sourceName.equals(SOURCELOCAL)) {
            return;
        }
        // The config is read again rather than passed in, so a config replaced between the add
        // call and this one is the one used.
        String sourcePost = MappingRepository.getInstance().getConfig(sourceName);
        JSONObject jsonPost = null;
        try {
            jsonPost = new JSONObject(sourcePost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mapSourcePostBean == null) {
            mapSourcePostBean = new HashMap<>();
        }
        // Without a sourcePostRequest object nothing is posted, though the bean map has already
        // been created.
        JSONObject postJson = jsonPost.optJSONObject("sourcePostRequest");
        if (postJson == null) {
            return;
        }
        // A cached bean keeps the request settings that were read when it was first built.
        MappingConfigPostBean mappingConfigPostBean = mapSourcePostBean.get(sourceName);
        if (mappingConfigPostBean == null) {
            mappingConfigPostBean = new MappingConfigPostBean();
            mappingConfigPostBean.setRequestUrl(postJson.optString("requestUrl"));
            mappingConfigPostBean.setRequestType(postJson.optString("requestType"));
            mappingConfigPostBean.setRequestSource(postJson.optString("requestSource"));
            mappingConfigPostBean.setRequestHeader(postJson.optString("requestHeader"));
            mappingConfigPostBean.setResponseStr(postJson.optString("responseStr"));
            mapSourcePostBean.put(sourceName, mappingConfigPostBean);
        }

        Map<String, String> dataPost = modifyData(wpId, sessionId, networkType, isBinge, jsonPost, mappingConfigPostBean.getRequestTemplate(), eventType, 0);
        String postJsonData = JSON.toJSONString(dataPost);
        // requestStr on the cached bean is overwritten on every call, so it holds the latest
        // single event.
        mappingConfigPostBean.setRequestStr(postJsonData);
        // from is passed as the post tag.
        MappingRepository.getInstance().postData(from, mappingConfigPostBean, new MappingCenter.MappingCallback() {
            @Override
            public void onPreRequest(String requestUrl, int requestCode, String requestStr) {

            }

            @Override
            public void onSuccess(MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String result) {
                LogUtils.log(TAG, "上报成功");
            }

            @Override
            public void onAttachedRequestSuccess(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {
                LogUtils.log(TAG, "上报成功");
            }

            @Override
            public void onAttachedRequestFail(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {
                LogUtils.log(TAG, "上报失败");
            }

            @Override
            public void onFail(MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean) {
                LogUtils.log(TAG, "上报失败");
            }

            @Override
            public void onFail(String msg, String requestStr, int httpCode, String mappingUrl, String method) {
                LogUtils.log(TAG, "上报失败");
            }
        });


    }

    /**
     * Sends every queued source's events in one request per source, then restores them on any
     * failure.
     */
    public static void postSourceShow(String tag) {
        // Each source is handled on its own. A source whose config is missing or unparsable, or
        // has no sourcePostRequest, is skipped before the clear, so its queued events stay in
        // place.
        for (Map.Entry<String, Map<String, List<String>>> entry : mMapSourceEvent.entrySet()) {
            final String sourceName = entry.getKey();
            if (sourceName == null || SOURCELOCAL.equals(sourceName)) {
                continue;
            }
            // Declared outside the try so that the null check after it can skip sources whose
            // config failed to parse.
            String sourcePost = null;
            JSONObject jsonPost = null;
            try {
                sourcePost = MappingRepository.getInstance().getConfig(sourceName);
                if (TextUtils.isEmpty(sourcePost)) {
                    continue;
                }
                jsonPost = new JSONObject(sourcePost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonPost == null) {
                continue;
            }
            if (mapSourcePostBean == null) {
                mapSourcePostBean = new HashMap<>();
            }
            JSONObject postJson = jsonPost.optJSONObject("sourcePostRequest");
            if (postJson == null) {
                continue;
            }
            // A newly built bean here also takes requestStr from the config, which postAloneSource
            // does not do.
            MappingConfigPostBean mappingConfigPostBean = mapSourcePostBean.get(sourceName);
            if (mappingConfigPostBean == null) {
                mappingConfigPostBean = new MappingConfigPostBean();
                mappingConfigPostBean.setRequestUrl(postJson.optString("requestUrl"));
                mappingConfigPostBean.setRequestType(postJson.optString("requestType"));
                mappingConfigPostBean.setRequestSource(postJson.optString("requestSource"));
                mappingConfigPostBean.setRequestHeader(postJson.optString("requestHeader"));
                mappingConfigPostBean.setResponseStr(postJson.optString("responseStr"));
                mappingConfigPostBean.setRequestStr(postJson.optString("requestStr"));
                mapSourcePostBean.put(sourceName, mappingConfigPostBean);
            }
            // The sender's setters are called below only for event kinds this config defines;
            // other kinds are not touched by this pass.
            SourceSender sourceSend = MappingRepository.getInstance().getSender();
            final Map<String, List<String>> mapSourceEvent = entry.getValue();
            // The copy is shallow and holds the same list objects, and the clear below removes
            // only the keys from the live map, so the copy keeps the lists. Events added while the
            // post is in flight go into fresh lists in the live map, because the add methods find
            // their key missing.
            final Map<String, List<String>> mapSourceEventClone = new HashMap<>(mapSourceEvent);
            mapSourceEvent.clear();
            boolean hasEvents = false;
            // Each defined kind is sent as its list's toString, which joins the stored JSON object
            // strings with commas inside brackets. Example: stored events {"a":"1"} and {"a":"2"}
            // become [{"a":"1"}, {"a":"2"}]. A defined kind with no events is sent as [].
            if (!TextUtils.isEmpty(jsonPost.optString("sourcePostShowStart"))) {
                List<String> showStart = mapSourceEventClone.get("sourcePostShowStart");
                if (showStart != null && !showStart.isEmpty()) {
                    hasEvents = true;
                    sourceSend.setShowStart(showStart.toString());
                } else {
                    sourceSend.setShowStart("[]");
                }
            }
            if (!TextUtils.isEmpty(jsonPost.optString("sourcePostShowEnd"))) {
                List<String> showEnd = mapSourceEventClone.get("sourcePostShowEnd");
                if (showEnd != null && !showEnd.isEmpty()) {
                    hasEvents = true;
                    sourceSend.setShowEnd(showEnd.toString());
                } else {
                    sourceSend.setShowEnd("[]");
                }
            }
            if (!TextUtils.isEmpty(jsonPost.optString("sourcePostCtaStart"))) {
                List<String> ctaStart = mapSourceEventClone.get("sourcePostCtaStart");
                if (ctaStart != null && !ctaStart.isEmpty()) {
                    hasEvents = true;
                    sourceSend.setCtaStart(ctaStart.toString());
                } else {
                    sourceSend.setCtaStart("[]");
                }
            }
            if (!TextUtils.isEmpty(jsonPost.optString("sourcePostCtaEnd"))) {
                List<String> ctaEnd = mapSourceEventClone.get("sourcePostCtaEnd");
                if (ctaEnd != null && !ctaEnd.isEmpty()) {
                    hasEvents = true;
                    sourceSend.setCtaEnd(ctaEnd.toString());
                } else {
                    sourceSend.setCtaEnd("[]");
                }
            }
            // If no defined kind has events, no request is made, and the copy is dropped along
            // with the cleared entries.
            if (!hasEvents) {
                continue;
            }
            // A response code equal to this configured value triggers one config refresh and a
            // retry. Any other failure puts the events back in the queue.
            final String errorCode = jsonPost.optString("sourcePostErrorCode");
            // tag is used as the post tag and again for any config refresh.
            MappingRepository.getInstance().postData(tag, mappingConfigPostBean, new MappingCenter.MappingCallback() {
                @Override
                public void onPreRequest(String requestUrl, int requestCode, String requestStr) {

                }

                @Override
                public void onSuccess(MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String result) {
                    LogUtils.log(TAG, "上报成功");
                }

                @Override
                public void onAttachedRequestSuccess(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {
                    LogUtils.log(TAG, "上报成功");
                    // Only an attached success empties the copy. Plain onSuccess leaves the events
                    // out of the live queue.
                    mapSourceEventClone.clear();
                }

                @Override
                public void onAttachedRequestFail(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {
                    LogUtils.log(TAG, "上报失败3");
                    // The code is turned into a string for comparison with the configured value.
                    // Example: a code of 401 becomes "401" and matches a configured "401".
                    String errorResult = requestBean.getCode() + "";
                    if (errorResult.equals(errorCode)) {
                        refreshCode(tag, sourceName, mappingConfigPostBean, mapSourceEvent, mapSourceEventClone);
                    } else {
                        // Put the unsent events back so they are posted next time
                        restoreEvents(mapSourceEvent, mapSourceEventClone);
                    }
                }

                @Override
                public void onFail(MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean) {
                    LogUtils.log(TAG, "上报失败2");
                    restoreEvents(mapSourceEvent, mapSourceEventClone);
                }

                @Override
                public void onFail(String msg, String requestStr, int httpCode, String mappingUrl, String method) {
                    LogUtils.log(TAG, "上报失败1");
                    restoreEvents(mapSourceEvent, mapSourceEventClone);
                }
            });
        }
    }

    /**
     * Puts the events of a failed batch back into the live per-source map. Restored events are
     * appended after any events queued since the clear. The newest-first scan in addShowEndEvent
     * therefore sees them as newer than they are.
     */
    private static void restoreEvents(Map<String, List<String>> mapSourceEvent, Map<String, List<String>> mapSourceEventClone) {
        // A null live map makes this a no-op. When a key is missing from the live map, the copy's
        // own list object is put in rather than a new list, so the two maps then share that list.
        if (mapSourceEvent != null) {
            for (Map.Entry<String, List<String>> entry : mapSourceEventClone.entrySet()) {
                if (mapSourceEvent.containsKey(entry.getKey())) {
                    mapSourceEvent.get(entry.getKey()).addAll(entry.getValue());
                } else {
                    mapSourceEvent.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Requests a fresh config for the source, then retries the post once. A failed refresh or retry
     * only restores the events and does not refresh again, so the retry cannot loop.
     */
    private static void refreshCode(String tag, String sourceName, MappingConfigPostBean mappingConfigPostBean, Map<String, List<String>> mapSourceEvent, Map<String, List<String>> mapSourceEventClone) {
        // The retry posts the same bean object that was built before the refresh; this code copies
        // nothing from the refreshed config into it.
        MappingRepository.getInstance().requestConfig(tag, sourceName, new MappingCenter.MappingCallback() {
            @Override
            public void onPreRequest(String requestUrl, int requestCode, String requestStr) {

            }

            // The refreshed bean passed in is not used; its arrival only triggers the retry.
            @Override
            public void onSuccess(MappingConfigPostBean refreshedBean, @NonNull RequestBean requestBean, String result) {
                // Retry the post once the config has been refreshed
                MappingRepository.getInstance().postData(tag, mappingConfigPostBean, new MappingCenter.MappingCallback() {
                    @Override
                    public void onPreRequest(String requestUrl, int requestCode, String requestStr) {

                    }

                    @Override
                    public void onSuccess(MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String result) {
                        LogUtils.log(TAG, "上报成功");
                    }

                    // A success on the retry empties the copy, just as the first attempt does.
                    @Override
                    public void onAttachedRequestSuccess(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {
                        LogUtils.log(TAG, "上报成功");
                        mapSourceEventClone.clear();
                    }

                    @Override
                    public void onAttachedRequestFail(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {
                        LogUtils.log(TAG, "上报失败3");
                        restoreEvents(mapSourceEvent, mapSourceEventClone);
                    }

                    @Override
                    public void onFail(MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean) {
                        LogUtils.log(TAG, "上报失败2");
                        restoreEvents(mapSourceEvent, mapSourceEventClone);
                    }

                    @Override
                    public void onFail(String msg, String requestStr, int httpCode, String mappingUrl, String method) {
                        restoreEvents(mapSourceEvent, mapSourceEventClone);
                    }
                });
            }

            // Nothing happens on this callback; the retry is only started from onSuccess.
            @Override
            public void onAttachedRequestSuccess(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {

            }

            @Override
            public void onAttachedRequestFail(int requestCode, MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean, String from) {
                // Each failure of the config request restores the batch without retrying the post.
                restoreEvents(mapSourceEvent, mapSourceEventClone);
            }

            @Override
            public void onFail(MappingConfigPostBean mappingConfigPostBean, @NonNull RequestBean requestBean) {
                restoreEvents(mapSourceEvent, mapSourceEventClone);
            }

            @Override
            public void onFail(String msg, String requestStr, int httpCode, String mappingUrl, String method) {
                restoreEvents(mapSourceEvent, mapSourceEventClone);
            }
        });
    }
}
