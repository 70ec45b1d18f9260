/*
 * Exposes device and OS checks as constants computed once, when the class is loaded, from
 * Build.VERSION.SDK_INT and from system properties read through SystemPropertyUtil. Product
 * versions are matched as exact strings, while the two methods split the dot-separated tranos
 * version each time they are called.
 */
package app.magazine.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

public abstract class OsVersion {
    /**
     * "" is the fallback passed in for a missing property, so an unset property matches no version
     * string below.
     */
    public static final String osProductVersion = SystemPropertyUtil.get("ro.os_product.version", "");

    public static final String tranOsVersion = SystemPropertyUtil.get("ro.tranos.version", "");

    /**
     * Membership is exact and case-sensitive, so a value like "xos6.0.2" or "XOS6.0" is not
     * supported.
     */
    private static final HashSet<String> supportedXosVersions = new HashSet<>(Arrays.asList("xos6.0", "hios6.0", "xos6.0.1", "hios6.0.1", "xos6.1.0", "hios6.1.0", "xos6.2.0", "hios6.2.0"));

    /**
     * This one matches API 29 exactly, unlike the following flags, which are true at their level
     * and above; isAboveAndroid14 starts at API 35.
     */
    public static final boolean isAndroid10 = Build.VERSION.SDK_INT == 29;

    public static final boolean isAndroid11 = Build.VERSION.SDK_INT >= 30;

    public static final boolean isAndroid12 = Build.VERSION.SDK_INT >= 31;

    public static final boolean isAndroid13 = Build.VERSION.SDK_INT >= 33;

    public static final boolean isAndroid14 = Build.VERSION.SDK_INT >= 34;

    public static final boolean isAboveAndroid14 = Build.VERSION.SDK_INT > 34;

    public static final boolean isAndroid16 = Build.VERSION.SDK_INT >= 36;

    public static final boolean isSupportedXosVersion = supportedXosVersions.contains(osProductVersion);

    public static final boolean isXos7 = TextUtils.equals(tranOsVersion, "xos7.0.0") || TextUtils.equals(tranOsVersion, "hios7.0.0");

    public static final boolean isXos75 = TextUtils.equals(tranOsVersion, "xos7.5.0") || TextUtils.equals(tranOsVersion, "hios7.5.0");

    public static final boolean isXos76 = TextUtils.equals(tranOsVersion, "xos7.6.0") || TextUtils.equals(tranOsVersion, "hios7.6.0");

    public static final boolean isXos10 = TextUtils.equals(tranOsVersion, "xos10.0.0") || TextUtils.equals(tranOsVersion, "hios10.0.0");

    public static final boolean isXos12 = TextUtils.equals(tranOsVersion, "hios12.0.0") || TextUtils.equals(tranOsVersion, "xos12.0.0");

    /**
     * Each feature flag is true only when the property reads exactly "1"; "0" is the fallback
     * passed in.
     */
    public static final boolean supportsColorFade = TextUtils.equals(SystemPropertyUtil.get("ro.product.transsion.colorfade.support", "0"), "1");
    public static final boolean supportsDreamAnimation = TextUtils.equals(SystemPropertyUtil.get("ro.product.trandreamanimation.support", "0"), "1");
    public static final boolean supportsLocalWallpaper = TextUtils.equals(SystemPropertyUtil.get("ro.os.default_local_wallpaper_support", "0"), "1");
    public static final boolean isEnabled = true;

    public static boolean isOs5OnAndroid14() {
        if (Build.VERSION.SDK_INT == 34) {
            if (!TextUtils.isEmpty(tranOsVersion)) {
                // The dot is escaped because split takes a regular expression. "hios7.5.0" gives
                // three parts with "5" in the middle, so it returns true on API 34; a version with
                // two or four parts returns false.
                String[] split = tranOsVersion.split("\\.");
                if (split.length == 3) {
                    return TextUtils.equals("5", split[1]);
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public static boolean isOs1OnAndroid15() {
        if (Build.VERSION.SDK_INT == 35) {
            if (!TextUtils.isEmpty(tranOsVersion)) {
                // This uses the same parsing as isOs5OnAndroid14, but requires API 35 and a middle
                // part of "1".
                String[] split = tranOsVersion.split("\\.");
                if (split.length == 3) {
                    return TextUtils.equals("1", split[1]);
                }
                return false;
            }
            return false;
        }
        return false;
    }
}
