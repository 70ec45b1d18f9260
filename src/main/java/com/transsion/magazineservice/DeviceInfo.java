/*
 * Reads locale and version details: the country of the first configured locale, the default
 * locale's language and the installed versionName.
 */
package com.transsion.magazineservice;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class DeviceInfo {
    public static String getCountry(Context context) {
        // Takes the configuration's first locale, which can differ from the Locale.getDefault()
        // used for the language.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
