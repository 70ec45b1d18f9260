package com.transsion.magazineservice.net.http.api;

import base.lib.core.AppContext;

import com.transsion.magazineservice.xos.R;

public class UrlConfig {
    /**
     * The privacy page's address, from the privacy_url setting.
     */
    public static String getPrivacyUrl() {
        return AppContext.get().getString(R.string.privacy_url);
    }
}
