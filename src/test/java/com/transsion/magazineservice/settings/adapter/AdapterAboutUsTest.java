/*
 * Checks that the about-us adapter reports five items. It also checks that each item, once
 * scrolled into view in a horizontal list, ends up with a drawable in its screenshot ImageView.
 * Image loading can finish off the main thread, so the test alternates real sleeps with advancing
 * the main looper until the result is posted back.
 */
package com.transsion.magazineservice.settings.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.magazineservice.xos.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterAboutUsTest {
    @Test
    public void bindsTheFiveImagesThroughGlide() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new AdapterAboutUs(activity));
        // Attaching the list as content gives it a window and a size, so the layout manager lays
        // out and binds item views.
        activity.setContentView(list);
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(i);
            // Waits up to about 500 ms of wall time per item: 20 rounds of a 25 ms sleep for
            // background work, each followed by 20 ms of main-looper time to deliver its result.
            for (int wait = 0; wait < 20; wait++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            // A null holder would mean the item was never laid out, and a null drawable that its
            // image never arrived.
            ImageView image = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_screenshot);
            assertNotNull("item " + i, image.getDrawable());
        }
    }
}
