/*
 * Shows a thin page-load progress bar on top of a WebView. The constructor adds a horizontal
 * ProgressBar as a child and installs ProgressChromeClient, whose progress callbacks fill the bar
 * and hide it at 100. onScrollChanged moves the bar to the scroll offset, so it stays at the top
 * of the visible area.
 */
package com.transsion.magazineservice.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.content.res.AppCompatResources;

import com.transsion.magazineservice.xos.R;

public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 4);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setProgressDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_web_status));
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // WebView is an AbsoluteLayout, and addView converted the LinearLayout params into
        // AbsoluteLayout params, so this cast holds. Setting x and y to the scroll offset keeps
        // the bar from scrolling away with the page.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)progressBar.getLayoutParams();
        layoutParams.x = scrollX;
        layoutParams.y = scrollY;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // At 100 the bar is hidden; any lower value, as when a new page starts loading, shows
            // it again before its progress is updated.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }
    }

}
