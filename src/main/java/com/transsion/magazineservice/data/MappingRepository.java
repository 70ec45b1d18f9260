/*
 * Loads the label-to-config table from a raw JSON resource once, keeping each config both as a
 * RequestBean keyed by LabelBean and as raw JSON text keyed by label name. A request goes to
 * MappingCenter after the "{postIds}" placeholder in its request text is filled from Storage, a
 * preferences file that savePostIds writes. Response parsing is passed straight to MappingCenter
 * with the same bean.
 */
package com.transsion.magazineservice.data;

import base.lib.core.AppContext;
import base.lib.core.store.SpHelper;

import com.alibaba.fastjson.JSON;
import com.transsion.jsonMapping.MappingCenter;
import com.transsion.jsonMapping.bean.LabelBean;
import com.transsion.jsonMapping.bean.RequestBean;
import com.transsion.jsonMapping.log.MappingLog;
import com.transsion.magazineservice.xos.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mapping configs that ship with the app (res/raw/mapping_configs.json: label -> config) and
 * the requests made through them.
 */
public class MappingRepository {
    private static MappingRepository sInstance;
    /**
     * LinkedHashMap keeps labels in the order the JSON object's keys were iterated.
     */
    private final Map<LabelBean, RequestBean> mConfigs = new LinkedHashMap<>();
    private final Map<String, String> mConfigJson = new LinkedHashMap<>();
    private final Storage mStorage = new Storage();

    /**
     * Built lazily on first use; synchronized so concurrent first calls create only one
     * repository.
     */
    public static synchronized MappingRepository getInstance() {
        if (sInstance == null) {
            sInstance = new MappingRepository();
        }
        return sInstance;
    }

    private MappingRepository() {
        // An IO or org.json failure is logged, leaving both maps with only the entries read before
        // it, possibly none.
        try (InputStream in = AppContext.get().getResources().openRawResource(R.raw.mapping_configs)) {
            JSONObject labels = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> it = labels.keys(); it.hasNext(); ) {
                String name = it.next();
                // Each label's value must be a JSON object; getJSONObject throws otherwise, which
                // ends the loop.
                String config = labels.getJSONObject(name).toString();
                // The same config text is parsed by fastjson into a RequestBean here and kept
                // verbatim for getConfig below.
                mConfigs.put(new LabelBean(name), JSON.parseObject(config, RequestBean.class));
                mConfigJson.put(name, config);
            }
        } catch (IOException | JSONException e) {
            MappingLog.error("mapping configs unreadable: " + e);
        }
    }

    public Map<LabelBean, RequestBean> getMappingConfigs() {
        return mConfigs;
    }

    public String getConfig(String name) {
        // Null for a label name the file did not contain.
        return mConfigJson.get(name);
    }

    public Storage getStorage() {
        return mStorage;
    }

    /**
     * Sends the request the bean describes; "{postIds}" in its requestStr becomes the saved post ids.
     */
    public void request(String tag, RequestBean bean, MappingCenter.MappingCallback callback) {
        if (bean == null) {
            MappingLog.error("request " + tag + ": no config");
            return;
        }
        // Example: requestStr {"ids":{postIds}} with saved ids [1,2] becomes {"ids":[1,2]}; with
        // nothing saved it becomes {"ids":[]}. A null requestStr sends an empty body.
        String body = bean.getRequestStr() == null ? "" : bean.getRequestStr().replace("{postIds}", mStorage.getPostIds());
        MappingCenter.getInstance().request(tag, bean, body, callback);
    }

    public List<Map<String, Object>> parseItems(String api, RequestBean bean, String response) {
        return MappingCenter.getInstance().parseItems(api, bean, response);
    }

    public static class Storage {
        private SpHelper getSp() {
            return SpHelper.getInstance("MappingStorage");
        }

        public void savePostIds(String ids) {
            getSp().putString("post_ids", ids);
        }

        String getPostIds() {
            // The "[]" default makes the placeholder an empty JSON array before any ids are saved.
            return getSp().getString("post_ids", "[]");
        }
    }
}
