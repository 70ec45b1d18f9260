/*
 * Hosts a background ImageView and manages its bitmap across window attach, detach and visibility
 * changes. On attach it registers an app-state listener and creates a handler. It then either
 * decodes a bitmap for its own key, when neither the parent's background nor the image view has a
 * drawable, or publishes an existing mutable bitmap as BitmapUtils.sharedBitmap. Showing the view
 * decodes the keyed drawable again, and hiding it schedules a recycle 5 seconds later. Detach
 * notifies the listener, unregisters, cancels pending handler work and drops the shared bitmap and
 * decode-buffer references; backgroundView comes from onFinishInflate, so inflation must happen
 * before these callbacks.
 */
package com.transsion.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.transsion.lockscreen.common.AppStateChangedListener;
import com.transsion.lockscreen.common.BitmapUtils;
import com.transsion.lockscreen.common.Logger;
import com.transsion.lockscreen.drawable.BitmapKeyDrawable;
import com.transsion.lockscreen.drawable.KeyedDrawable;
import com.transsion.lockscreen.wallpaper.key.ImageKeys;

public class LsHost extends FrameLayout {

    /**
     * Invoked first thing in onDetachedFromWindow, before the superclass detach and before any
     * cleanup.
     */
    public interface AttachOrDetachListener {
        /**
         * on detached runnable
         */
        void onDetach();
    }

    /**
     * Looked up by ViewIds.mgz_bg in onFinishInflate and then used without null checks in the
     * attach and visibility callbacks.
     */
    ImageView backgroundView;

    /**
     * decode bitmap options
     */
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Key for the first decode on attach; it is stored inside the BitmapKeyDrawable, so later
     * visibility changes decode by the same key.
     */
    private String imageKey = ImageKeys.newKey();

    private final AppStateChangedListener appStateListener = new LsHostAppStateListener(this);

    /**
     * A new handler is made on every attach and nulled on detach; it carries the delayed recycle
     * tasks.
     */
    private HostHandler handler;
    private AttachOrDetachListener attachOrDetachListener;

    public LsHost(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info("LsHost", "onAttachedToWindow()");
        appStateListener.register(getContext());
        // The no-argument Handler constructor binds it to the looper of the thread running attach.
        handler = new HostHandler();

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            Drawable background = ((ViewGroup)parent).getBackground();
            Drawable foreground = backgroundView.getDrawable();
            // Decodes only when the parent background and the image drawable are both absent;
            // otherwise an existing bitmap is reused.
            if (background == null && foreground == null) {
                Bitmap bitmap = BitmapUtils.decode(getContext(), imageKey, decodeOptions);
                if (bitmap != null) {
                    backgroundView.setImageDrawable(new BitmapKeyDrawable(bitmap, imageKey));
                } else {
                    Log.e("LsHost", "onAttachedToWindow img decode failed.");
                }
            } else if (background instanceof BitmapDrawable) {
                Bitmap shared = ((BitmapDrawable) background).getBitmap();
                if (shared.isMutable()) {
                    BitmapUtils.sharedBitmap = shared;
                }
            } else if (foreground instanceof BitmapKeyDrawable) {
                Bitmap shared = ((BitmapKeyDrawable) foreground).getBitmap();
                if (shared.isMutable()) {
                    BitmapUtils.sharedBitmap = shared;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attachOrDetachListener.onDetach();
        super.onDetachedFromWindow();
        appStateListener.unregister(getContext());
        Log.d("LsHost", "onDetachedFromWindow()");
        if (handler != null) {
            // A null token removes every pending callback and message, so a queued DelayedRecycle
            // cannot run after detach.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Dropping sharedBitmap, inBitmap and inTempStorage releases these references when the
        // host leaves the window.
        BitmapUtils.sharedBitmap = null;
        decodeOptions.inBitmap = null;
        decodeOptions.inTempStorage = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.info("LsHost", "onFinishInflate()");
        backgroundView = findViewById(ViewIds.mgz_bg);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        Drawable drawable = backgroundView.getDrawable();
        Logger.info("LsHost", "onVisibilityAggregated(isVisible) isVisible:" + isVisible + " drawable:" + drawable);
        if (isVisible) {
            // Cancelling first means hiding and showing again within 5 seconds keeps the bitmap,
            // because the pending recycle never fires.
            handler.removeCallbacksAndMessages(null);
            if (drawable != null && drawable instanceof KeyedDrawable) {
                String key = ((KeyedDrawable)drawable).key;
                Logger.info("LsHost", "onVisibilityAggregated(isVisible) decode:" + key);
                Bitmap bitmap = BitmapUtils.decode(getContext(), key, decodeOptions);
                // If the decode fails, the current drawable stays in place.
                if (bitmap != null) {
                    backgroundView.setImageDrawable(new BitmapKeyDrawable(bitmap, key));
                }
            }
        } else {
            if (drawable != null) {
                // Recycles only a BitmapKeyDrawable that is not a KeyedDrawable, and replaces any
                // earlier task; for example, hiding at time t runs the recycle at t+5000 ms unless
                // the view is shown or detached first.
                if (!(drawable instanceof KeyedDrawable) && drawable instanceof BitmapKeyDrawable) {
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new DelayedRecycle(this, drawable), 5000L);
                }
            } else {
                Logger.warn("LsHost", "onVisibilityAggregated(isVisible) drawable is null");
            }
        }
    }

    public void setAttachOrDetachListener(AttachOrDetachListener listener) {
        attachOrDetachListener = listener;
    }

    /**
     * handleMessage only defers to super, so the handler serves just to queue posted runnables.
     */
    public static class HostHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }


    public LsHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LsHost(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor funnels into this one.
     */
    public LsHost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
