// Stand-in for the ad SDK's config (ad service, not rebuilt): ads are off.
package com.transsion.magazineservice.config;

import android.content.Context;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isBlocked(Context context) {
        return true;
    }
}
