// Stand-in for the ad SDK's data manager (ad service, not rebuilt): refresh does nothing.
package com.transsion.magazineservice.data;

public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
    }
}
