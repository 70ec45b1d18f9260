/*
 * Hands the application context to AppContext on start, for every AppContext.get() caller.
 */
package com.transsion.magazineservice;

import android.app.Application;

import base.lib.core.AppContext;

public class MagazineApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
