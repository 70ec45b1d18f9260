// Stand-in for the JSON mapping library (outside code): sends the request that a RequestBean
// describes over HTTP off the main thread, answers on the main thread, and maps a JSON answer to
// items by the bean's responseStr: {"list": "a.b", "field": "sourceKey", ...}, where "list" is the
// dotted path of the array and each other key names an item field and the key it is read from.
package com.transsion.jsonMapping;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.transsion.jsonMapping.bean.AdapterBean;
import com.transsion.jsonMapping.bean.RequestBean;
import com.transsion.jsonMapping.log.MappingLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappingCenter {

    /** A request's outcome; what a caller leaves out does nothing. */
    public interface MappingCallback {
        default void onPreRequest(String tag, int adapterSeq, String url) {}

        default void onSuccess(RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {}

        default void onFail(String tag, String url, int code, String msg, String response) {}

        default void onFail(RequestBean requestBean, @NonNull AdapterBean adapter) {}

        default void onAttachedRequestSuccess(int adapterSeq, RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {}

        default void onAttachedRequestFail(int adapterSeq, RequestBean requestBean, @NonNull AdapterBean adapter, String tag) {}
    }

    private static final MappingCenter INSTANCE = new MappingCenter();

    public static MappingCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the bean's request with the given body; a 2xx answer reaches onAttachedRequestSuccess,
     * any other answer or a failed connection onAttachedRequestFail.
     */
    public void request(String tag, RequestBean bean, String body, MappingCallback callback) {
        callback.onPreRequest(tag, 0, bean.getRequestUrl());
        Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            int code;
            String response;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(bean.getRequestUrl()).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                String type = bean.getRequestType() == null || bean.getRequestType().isEmpty() ? "GET" : bean.getRequestType();
                conn.setRequestMethod(type);
                if (bean.getRequestHeader() != null && !bean.getRequestHeader().isEmpty()) {
                    JSONObject headers = new JSONObject(bean.getRequestHeader());
                    for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                        String name = it.next();
                        conn.setRequestProperty(name, headers.getString(name));
                    }
                }
                if ("POST".equalsIgnoreCase(type)) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = conn.getResponseCode();
                try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException | JSONException e) {
                code = -1;
                response = e.toString();
                MappingLog.error("request " + tag + " failed: " + e);
            }
            AdapterBean adapter = new AdapterBean(bean.getRequestUrl(), response);
            boolean ok = code >= 200 && code < 300;
            main.post(() -> {
                if (ok) {
                    callback.onAttachedRequestSuccess(0, bean, adapter, tag);
                } else {
                    callback.onAttachedRequestFail(0, bean, adapter, tag);
                }
            });
        }, "mapping-" + tag);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The items of a JSON answer, mapped by the bean's responseStr; null when either is unreadable.
     */
    public List<Map<String, Object>> parseItems(String api, RequestBean bean, String response) {
        try {
            JSONObject mapping = new JSONObject(bean.getResponseStr());
            Object node = new JSONObject(response);
            for (String key : mapping.optString("list").split("\\.")) {
                node = key.isEmpty() ? node : ((JSONObject) node).get(key);
            }
            JSONArray array = (JSONArray) node;
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject source = array.getJSONObject(i);
                Map<String, Object> item = new HashMap<>();
                for (Iterator<String> it = mapping.keys(); it.hasNext(); ) {
                    String field = it.next();
                    if (!"list".equals(field) && source.has(mapping.getString(field))) {
                        item.put(field, source.get(mapping.getString(field)));
                    }
                }
                items.add(item);
            }
            return items;
        } catch (JSONException | ClassCastException e) {
            MappingLog.error("parseItems " + api + ": " + e);
            return null;
        }
    }
}
