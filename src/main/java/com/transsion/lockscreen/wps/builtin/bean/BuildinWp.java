/*
 * Built-in magazine wallpaper bean whose identity is its wid: equals and getId both rely on it
 * alone, while toString also prints the description and inherited fields.
 */
package com.transsion.lockscreen.wps.builtin.bean;

import android.text.TextUtils;

import com.transsion.lockscreen.common.JsonField;
import com.transsion.lockscreen.common.bean.MgzWallpaper;

/**
 * 内置magazine壁纸
 */
public class BuildinWp extends MgzWallpaper {

    /**
     * The only field compared in equals and the value returned as the id.
     */
    @JsonField
    public String wid; // wallpaper id

    @JsonField
    public String description;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof BuildinWp) {
            BuildinWp wallpaper = (BuildinWp) obj;
            // Two instances with a null wid compare equal, because TextUtils.equals treats two
            // nulls as equal.
            return TextUtils.equals(wid, wallpaper.wid);
        }

        return false;
    }

    @Override
    public String getId() {
        return wid;
    }

    @Override
    public String toString() {
        return "BuildinWp{" +
                "wid='" + wid + '\'' +
                ", description='" + description + '\'' +
                ", needDownload=" + needDownload +
                ", type=" + type +
                ", wallpaperPath='" + wallpaperPath + '\'' +
                '}';
    }
}
