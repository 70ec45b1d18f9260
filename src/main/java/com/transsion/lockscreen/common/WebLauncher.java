/*
 * Opens a web address in an app that can browse it and reports whether an activity was started.
 */
package com.transsion.lockscreen.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class WebLauncher {
    /**
     * Opens the url in a browser. False when the url is empty or nothing can open it.
     */
    public static boolean openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Limits the match to activities that declare they can be opened from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A non-activity context can only start an activity in a new task; an activity context
        // keeps the browser in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtil.error("WebLauncher", "openUrl: " + e);
            return false;
        }
    }
}
