/*
 * Decodes wallpaper bitmaps from three kinds of path: content URIs opened through the content
 * resolver, "IN_APP:" paths mapped to app resources, and any other path treated as a file.
 * decodeBitmap dispatches on the prefix, and readBounds uses the same dispatch with
 * inJustDecodeBounds set so it learns only the image size. decodeAndReuse puts them together. It
 * measures the image, keeps options.inBitmap only if canReuseBitmap says the image fits, decodes,
 * and then stores the result back in options.inBitmap, so one Options object carries the reusable
 * bitmap from call to call. Decode failures are logged and returned as null rather than thrown.
 */
package app.magazine.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.lockscreen.common.bean.MgzWallpaper;

import debug.LogUtil;
import debug.TraceUtil;

public abstract class BitmapUtil {
   public static volatile byte[] tempStorage = new byte[16 * 1024];
 
   /**
   *   returns true if bitmap is large enough to hold an image with the described bounds
   */
   public  static boolean canReuseBitmap(Bitmap bitmap, BitmapFactory.Options options) { 
      if (bitmap != null && options != null) { 
         // The required size is width × height × bytes per pixel of the decode config: a 1080×1920
         // image with RGB_565 needs 1080*1920*2 = 4,147,200 bytes. That is compared with the
         // bitmap's full allocation, not its current size. Bounds from readBounds keep the default
         // ARGB_8888 config, so they count 4 bytes per pixel. If the bounds were never filled
         // (both 0), the product is 0 and any non-null bitmap passes.
         int datalen = options.outWidth * options.outHeight * bytesPerPixel(options.inPreferredConfig); 
         return datalen <= bitmap.getAllocationByteCount(); 
      } 
      
      // A null bitmap or null options means no reuse, which makes decodeAndReuse clear inBitmap.
      return false; 
   }

   /**
    *   Returns true if any argument needed to decode is missing.
    */
   public static boolean isInvalidRequest(Context context, String pathName, BitmapFactory.Options options) { 
      // The decode entry points return null at once when this is true, so a null context, an empty
      // path or null options never reach BitmapFactory.
      return context == null || TextUtils.isEmpty(pathName) || options == null; 
   } 
   
   private static void closeQuietly(ParcelFileDescriptor parcelFileDescriptor) { 
   
      if (parcelFileDescriptor != null) { 
         // Close failures are only logged, so this can be called from finally blocks without
         // replacing the decode result with an exception.
         try { 
            parcelFileDescriptor.close(); 
         } catch (Throwable th) { 
            Log.e("BitmapUtil", "closeParcelFileDescriptor", th); 
         } 
      } 
   }
   
   public static BitmapFactory.Options readBounds(Context context, String pathName) { 
      // A fresh Options object is used each time, so the size probe never changes the caller's
      // decode options.
      BitmapFactory.Options options = new BitmapFactory.Options();
		// Just decode image size
      options.outWidth = 0;
		options.outHeight = 0;
      // With inJustDecodeBounds set, the decoders only fill outWidth and outHeight and return no
      // bitmap. The zeros above stay in place when the source cannot be read, for example a
      // content URI without read permission.
      options.inJustDecodeBounds = true; 
      try { 
         // This is the same prefix dispatch as decodeBitmap, but a content URI that fails both
         // checks is only logged, which leaves the size at 0×0.
         if (isContentUri(pathName)) { 
            if (isMagazineServiceInstalled()) { 
               prefetchFromUri(context, pathName, options); 
            } else if (hasUriPermission(context, pathName)) { 
               prefetchFromUri(context, pathName, options); 
            } else { 
               LogUtil.d("BitmapUtil", "isHasPermission： false"); 
            } 

         } else if (isInAppPath(pathName)) { 
            decodeFromResource(context, pathName, options); 
         } else { 
            decodeFromFile(pathName, options); 
         } 

      } catch (Exception e) { 
         // Any exception is swallowed, so callers always get an Options object back.
         e.printStackTrace(); 
      } 
      
      return options;
   } 
   
		
   public static BitmapFactory.Options createReusableOptions() { 
      // inMutable lets the decoded bitmap serve later as inBitmap. inSampleSize 2 halves each
      // side, so a 1080×1920 source decodes to 540×960, and RGB_565 stores 2 bytes per pixel.
      BitmapFactory.Options options = new BitmapFactory.Options(); 
      options.inMutable = true; 
      options.inSampleSize = 2; 
      options.inPreferredConfig = Bitmap.Config.RGB_565; 
      return options; 
   }
   
   /**
   * Gets a bitmap from a local source. 
   * Returns null if the path failed to get a bitmap.
   */
   public static Bitmap decodeBitmap( Context context, String pathName, BitmapFactory.Options options) {
      if (isInvalidRequest(context, pathName, options)) { 
         return null; 
      } 
      if (isContentUri(pathName)) { 
         Bitmap bitmap = null; 
         // A content URI is opened only when this check or a read-URI-permission grant allows it;
         // otherwise null is returned without touching the URI.
         if (isMagazineServiceInstalled() || hasUriPermission(context, pathName)) { 
            try { 
               // A trace section brackets each decode path, and endSection sits in finally so the
               // section closes even when the decode throws.
               TraceUtil.TraceSection.beginSection("decodeBitmapDescriptor"); 
               bitmap = decodeFromUri(context, pathName, options); 
            } finally { 
               TraceUtil.TraceSection.endSection();
            } 
         } 
         return bitmap; 
      } else if (isInAppPath(pathName)) { 
         try { 
            TraceUtil.TraceSection.beginSection("decodeBitmapResource"); 
            return decodeFromResource(context, pathName, options); 
         } finally { 
            TraceUtil.TraceSection.endSection();
         } 
      } else { 
         try { 
            TraceUtil.TraceSection.beginSection("decodeBitmapFile"); 
            return decodeFromFile(pathName, options); 
         } finally { 
            TraceUtil.TraceSection.endSection();
         } 
      } 
   }
   

   /**
    * Decodes with default options and closes the descriptor in finally, so the caller hands over
    * the descriptor and must not use it after this returns.
    */
   public static Bitmap decodeFromDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
      if (parcelFileDescriptor == null) {
         return null;
      }
      try {
         return BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
      } catch (Throwable th) {
         Log.e("BitmapUtil", "decodeBitmapWithFactory", th);
         return null;
      } finally {
         closeQuietly(parcelFileDescriptor);
      }
   }

   private static Bitmap decodeFromUri(Context context, String pathName, BitmapFactory.Options options) {
      ParcelFileDescriptor parcelFileDescriptor = null;
      try { 
         // The URI is opened read-only and closed in finally once BitmapFactory has read it; every
         // failure path ends at the null return below.
         parcelFileDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(pathName), "r");
         if (parcelFileDescriptor != null) {
            return BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
         } else {
            Log.d("BitmapUtil", "decodeBitmapWithDescriptor parcelFileDescriptor is null");
         }
      } catch (Throwable th) {
         Log.e("BitmapUtil", "decodeBitmapWithDescriptor", th);
      } finally {
         closeQuietly(parcelFileDescriptor);
      }
      return null;
   }

   private static Bitmap decodeFromFile(String pathName, BitmapFactory.Options options) {
      try {
         // Any Throwable, including OutOfMemoryError, is logged and turned into null.
         return BitmapFactory.decodeFile(pathName, options);
      } catch (Throwable th) {
         Log.e("BitmapUtil", "decodeBitmapWithFactory", th);
         return null;
      }
   }
   
   public static Bitmap decodeAndReuse(Context context, String pathName, BitmapFactory.Options options) {
      if (isInvalidRequest(context, pathName, options)) {
         return null;
      }
      LogUtil.LogScope logScope = LogUtil.beginScope("BitmapUtil");
   		// Read the bounds of the image to decode
      BitmapFactory.Options bounds = readBounds(context, pathName);

      // This is the caller's candidate for reuse. It is cleared below when the measured image
      // would not fit, so BitmapFactory allocates a new bitmap instead.
      Bitmap reuseBitmap = options.inBitmap;

   		// Test if reuseBitmap is large enough to hold the decoded image
      if (!canReuseBitmap(reuseBitmap, bounds)) {
         options.inBitmap = null;
      } else {
         LogUtil.d("BitmapUtil", "can in use:" + reuseBitmap);
      }
      Bitmap bitmap = null;
      try {
         // The caller's own options are used, so their inSampleSize and inPreferredConfig apply,
         // and inBitmap applies only if it was kept above.
         bitmap = decodeBitmap( context,  pathName, options);
      } catch (Exception e) {
         e.printStackTrace();
      }
      LogUtil.endScope(logScope);
      
      // When no reusable bitmap was set, the fresh result becomes the next call's inBitmap, while
      // a kept bitmap stays in place. A null result leaves inBitmap null.
      if (null == options.inBitmap) {
         options.inBitmap = bitmap;
      }
      return bitmap;
   }     
   
				
	private static Bitmap decodeFromResource(Context context, String pathName, BitmapFactory.Options options) {
		try {
			// The whole path, prefix included, is passed to MgzWallpaper.getBuiltinResId to get
			// the resource id.
			return BitmapFactory.decodeResource(context.getResources(), MgzWallpaper.getBuiltinResId(pathName), options);
		} catch (Throwable th) {
			Log.e("BitmapUtil", "decodeResBitmapWithFactory", th);
			return null;
		}
	}

   private static int bytesPerPixel(Bitmap.Config config) { 
      if (config == Bitmap.Config.ARGB_8888) { 
         // 4 bytes
         return 4; 
      } 
      if (config == Bitmap.Config.RGB_565) { 
         // 2 bytes
         return 2; 
      } 
      if (config == Bitmap.Config.ARGB_4444) { 
         // 2 bytes
         return 2; 
      } 
      if (config == Bitmap.Config.ALPHA_8) { 
         // 1 bytes
         return 1; 
      } 
   
      // Any config not matched above, including null, counts as 1 byte per pixel.
      return 1; 
   }

    /**
	 * 判断指定上下文是否有 指定图片的访问权限
	 *
	 * @param context 上下文
	 * @param path  图片路径
	 * @return 上下文对加载图片是否有访问权限
	 */
	public static boolean hasUriPermission(Context context, String path) {
	
		boolean flag = false;
		// An empty path gives false. Without an application context, the check runs on the given
		// context and any exception leaves false. Otherwise the application's package name can
		// give true before the read-URI-permission check runs.
		if (!TextUtils.isEmpty(path)) {
			Context appContext = context.getApplicationContext();
			if (appContext == null) {
				try {
					int result = context.checkCallingOrSelfUriPermission(Uri.parse(path), Intent.FLAG_GRANT_READ_URI_PERMISSION);
					flag = (result == PackageManager.PERMISSION_GRANTED);
				} catch (Throwable th) {
					th.printStackTrace();
				}
			} else {
				String packageName = appContext.getPackageName();
				// checkCallingOrSelfUriPermission accepts a grant held either by the calling
				// process or by this app itself.
				flag = "com.transsion.magazineservice.xos".equals(packageName)
						|| (appContext.checkCallingOrSelfUriPermission(Uri.parse(path), Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED);
			}
		}
		LogUtil.d("BitmapUtil", "hasPathPermission:" + flag + " context:" + context.getClass().getName() + " path:" + path);
		return flag;
	}

    
   public static boolean isAssetPath(String pathName) {
      return !TextUtils.isEmpty(pathName) && pathName.startsWith("ASSETS:"); 
   }

   /**
    * Path starting with "IN_APP:" is a resource
    */
   public static boolean isInAppPath(String pathName) {
      // The prefix match is case-sensitive, so a path such as "in_app:x" is not a resource path
      // and falls through to file decoding.
      return !TextUtils.isEmpty(pathName) && pathName.startsWith("IN_APP:"); 
   }

   public static boolean isContentUri(String pathName) {
      // Any string starting with "content:" counts, whether or not "//" follows.
      return !TextUtils.isEmpty(pathName) && pathName.startsWith("content:");
   }
   
   /**
    * Compares this build's magazine service package name with the base one.
    */
   public static boolean isMagazineServiceInstalled() {
      String thaWallpaperPkg = "com.transsion.magazineservice.xos";
      String hitelWallpaperPkg = "com.transsion.magazineservice";
      return TextUtils.equals(thaWallpaperPkg, hitelWallpaperPkg);
   }
   
   private static void prefetchFromUri(Context context, String pathName, BitmapFactory.Options options) {
      // The returned bitmap is discarded. readBounds calls this with inJustDecodeBounds set, so
      // only the size fields written into options matter.
      decodeFromUri(context, pathName, options);
   } 

}
