/*
 * Builds explicit intents for activities in the magazine service package and starts them. There
 * are two launch styles. The in-app openers call context.startActivity directly and set fromApp to
 * true. The system-UI openers add NEW_TASK and CLEAR_TASK, set fromApp to false and launch through
 * IntentLauncher with a request code. Wallpaper or widget metadata (id, group, source, beacon
 * lists, web URL) is copied into extras. DeepLinkUtil decides whether a given URL is kept or
 * replaced by the wallpaper's own magazine URL.
 */
package app.magazine.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;

import debug.LogUtil;
import launch.IntentLauncher;

import java.util.ArrayList;

public abstract class IntentUtil {
    private static final String TAG = "IntentUtil";
	private static final String PKG_NAME = "com.transsion.magazineservice.xos";

    public static void openWallpaper(Context context, int requestCode) {
        Intent intent = new Intent()
				  	    .setClassName(PKG_NAME, "com.transsion.magazineservice.wallpaper.MgzWallpaperActivity")
				        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentLauncher.startActivity(context, intent, requestCode);
    }
    
    public static void openExplore(Context context, int position, OnlineWp wallpaper, String webUrl) {
		Intent intent = new Intent()
				  	    .setClassName(PKG_NAME, "com.transsion.magazineservice.wallpaper.ExploreActivity");
        // The position is sent as a String, so 3 becomes "3" and has to be read back as a string
        // extra.
        intent.putExtra("position", "" + position);
        intent.putExtra("fromApp", true);
        // Without a wallpaper only position and fromApp are sent; no webUrl extra is added even
        // when a webUrl was passed in.
        if (wallpaper != null) {
            intent.putExtra("wpId", wallpaper.getMagazine_id());
            intent.putExtra("groupId", wallpaper.getGroupId());
            intent.putExtra("wpSource", wallpaper.getSource());
            // These casts need the beacon lists to be ArrayList instances at runtime, or a
            // ClassCastException is thrown before the launch.
            intent.putParcelableArrayListExtra("clickStartBeacons", (ArrayList<? extends Parcelable>) wallpaper.getClickStartBeacons());
            intent.putParcelableArrayListExtra("clickEndBeacons", (ArrayList<? extends Parcelable>) wallpaper.getClickEndBeacons());
            // The caller's URL is kept only if DeepLinkUtil accepts it as a web URL; otherwise the
            // wallpaper's magazine URL replaces it.
            if (!DeepLinkUtil.isWebUrl(webUrl)) {
                webUrl = wallpaper.getMagazine_url();
            }
            intent.putExtra("webUrl", webUrl);
        }
        context.startActivity(intent);
	}
	
    public static void openWebFromSysUi(Context context, Bundle oldShowWpData, int requestCode, boolean twa) {
        // A null bundle launches nothing.
        if (oldShowWpData != null) {
			String deepLinksKey = "deepLinks";
			ArrayList<String> deepLinksList = oldShowWpData.getStringArrayList(deepLinksKey);
            
            String webUrl = DeepLinkUtil.pickDeepLink(context, deepLinksList);
            // The target depends on this flag: twa, or a link that DeepLinkUtil says needs
            // unlocking, sends the intent to UnlockActivity, and anything else goes to
            // ExploreActivity.
            boolean toUnlock = twa || DeepLinkUtil.requiresUnlock(webUrl);
            LogUtil.d(TAG, "startWebActivityFromSysUi toUnlock: " + toUnlock);

            Intent intent = new Intent()
                      .setClassName(PKG_NAME, "com.transsion.magazineservice.wallpaper." + (toUnlock ? "UnlockActivity" : "ExploreActivity"))
                      .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("position", "" + 0);
            intent.putExtra("fromApp", false);
            
            LogUtil.d(TAG, "oldShowWpData.toString(): " + oldShowWpData.toString());
            // Missing keys become empty strings, so these string extras are never null.
            String wpId = oldShowWpData.getString("magazine_id", "");
            String groupId = oldShowWpData.getString("groupId", "");
            String wpSource = oldShowWpData.getString("source", "");
            String wpSourceReport = oldShowWpData.getString("sourceReport", "");
            String firebaseId = oldShowWpData.getString(OnlineWp.key_firebaseId, "");
            // This is the same fallback as openExplore, but it reads the bundle's magazine_url,
            // which is empty when absent.
            if (!DeepLinkUtil.isWebUrl(webUrl)) {
                webUrl = oldShowWpData.getString("magazine_url", "");
            }
            boolean isFirstArticle = oldShowWpData.getBoolean("needShowFirstArticleTips", false);
            ArrayList<? extends Parcelable> startList = oldShowWpData.getParcelableArrayList("clickStartBeacons");
            ArrayList<? extends Parcelable> endList = oldShowWpData.getParcelableArrayList("clickEndBeacons");
            intent.putExtra("wpId", wpId);
            intent.putExtra("groupId", groupId);
            intent.putExtra("wpSource", wpSource);
            intent.putExtra("wpSourceReport", wpSourceReport);
            intent.putExtra("wpFirebaseId", firebaseId);
            intent.putExtra("webUrl", webUrl);
            intent.putExtra("twa", twa);
            // The full deep-link list is forwarded unchanged alongside the single chosen webUrl.
            intent.putStringArrayListExtra(deepLinksKey, deepLinksList);
            intent.putParcelableArrayListExtra("clickStartBeacons", startList);
            intent.putParcelableArrayListExtra("clickEndBeacons", endList);
            intent.putExtra("needShowFirstArticleTips", isFirstArticle);
            
            IntentLauncher.startActivity(context, intent, requestCode);
        }
        
	}
	
	public static void startExplore(Context context, Intent intent) {
        // Overwrites the target of the caller's own intent. Any launch failure, such as a missing
        // activity, is caught and ignored.
        intent.setClassName("com.transsion.magazineservice.xos", "com.transsion.magazineservice.wallpaper.ExploreActivity");
		try {
            context.startActivity(intent);
        } catch (Throwable th) {
        
        }
	}
	
    public static void openWidget(Context context, WidgetBean widgetBean) {
        // A missing bean or empty link returns before any intent is built.
        if (widgetBean == null || TextUtils.isEmpty(widgetBean.getLink())) {
			LogUtil.d(TAG, "startWidgetActivity: widgetBean or link is empty");
			return;
		}
        String link = widgetBean.getLink();
		LogUtil.d(TAG, "startWidgetActivity: link=" + link);
		
		Intent intent = new Intent()
				  	    .setClassName(PKG_NAME, "com.transsion.magazineservice.wallpaper.ExploreActivity");
		
		intent.putExtra("fromApp", true);
        intent.putExtra("webUrl", link);
        // Widget launches reuse the wallpaper extra names: the trace id goes in wpId and the
        // source name in wpSource, with fromWidget set to true.
        intent.putExtra("wpId", widgetBean.getTraceId());
		intent.putExtra("wpSource", widgetBean.getSourceName());
        intent.putExtra("fromWidget", true);
        context.startActivity(intent);
	}
	
    public static void openWidgetFromSysUi(Context context, WidgetBean widgetBean, int requestCode) {
        if (widgetBean == null || TextUtils.isEmpty(widgetBean.getLink())) {
			LogUtil.d(TAG, "startWidgetActivityFromSysUi: widgetBean or link is empty");
			return;
		}
		LogUtil.d(TAG, "startWidgetActivityFromSysUi: link=" + widgetBean.getLink());
		
		// Sends the same extras as openWidget, but in a new cleared task with fromApp false,
		// launched through IntentLauncher with the request code.
		Intent intent = new Intent()
				  	    .setClassName(PKG_NAME, "com.transsion.magazineservice.wallpaper.ExploreActivity")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("fromApp", false);
		intent.putExtra("webUrl", widgetBean.getLink());
		intent.putExtra("wpId", widgetBean.getTraceId());
		intent.putExtra("wpSource", widgetBean.getSourceName());
        intent.putExtra("fromWidget", true);
        IntentLauncher.startActivity(context, intent, requestCode);
	}
}
