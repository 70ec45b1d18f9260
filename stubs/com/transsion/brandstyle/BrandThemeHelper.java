// Stand-in for the brand-style library's theme helper (outside code): picks the theme by Build.BRAND.
package com.transsion.brandstyle;

import android.app.Activity;
import android.os.Build;

import java.util.Locale;

public class BrandThemeHelper {
    /**
     * Sets the HiOS theme on TECNO devices, the itel theme on itel ones, else the XOS theme.
     */
    public static void applyTheme(Activity activity, int hiosTheme, int xosTheme, int itelTheme, boolean flag) {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        activity.setTheme(brand.contains("tecno") ? hiosTheme : brand.contains("itel") ? itelTheme : xosTheme);
    }
}
