/*
 * Starts the explore screen with a page address. It checks that the WebView loads exactly that
 * address, and that the progress bar inside it hides at 100 percent and shows again for a lower
 * value.
 */
package com.transsion.magazineservice.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.transsion.magazineservice.xos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExploreActivityTest {
    @Test
    public void loadsTheGivenPageWithAProgressBarUntilDone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExploreActivity.class)
                .putExtra("web_url", "http://127.0.0.1:8765/privacy.html");
        ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8765/privacy.html", shadowOf(webView).getLastLoadedUrl());
        // The bar is expected as the WebView's first child, so a layout that moves it breaks this
        // lookup.
        View bar = webView.getChildAt(0);
        // Calls the chrome client's progress callback directly, since Robolectric's WebView loads
        // no real page. 100 means done, and 40 means a load in progress.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
