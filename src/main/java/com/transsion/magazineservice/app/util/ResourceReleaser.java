package com.transsion.magazineservice.app.util;

import base.lib.core.AppContext;

import com.bumptech.glide.Glide;

public class ResourceReleaser {
    /**
     * Frees the images that the screens' grids left in Glide's memory cache.
     */
    public static void release() {
        Glide.get(AppContext.get()).clearMemory();
    }
}
