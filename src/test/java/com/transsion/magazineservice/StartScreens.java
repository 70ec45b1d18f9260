/*
 * Each test builds one screen through start(), which makes the intent explicit and drains the main
 * looper, then calls shot() to draw the window and print where the image went, whether the
 * activity is finishing and what it started next. setUp brings up the loopback content server and
 * discards the static ChannelUtil before every test. Several tests drive taps between shots and
 * print stored preferences or server state instead of asserting, so their output is read by hand.
 */
package com.transsion.magazineservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.lib.core.store.SpHelper;

import com.android.keyguard.KeyguardHostView;
import com.android.systemui.SwipeLeftSwitchReceiver;
import com.android.systemui.statusbar.policy.DateView;
import com.transsion.lockscreen.custom.RibbonLinearLayout;
import com.transsion.magazineservice.settings.DetailStartPageActivity;
import com.transsion.magazineservice.settings.PrivacyAgreeActivity;
import com.transsion.magazineservice.settings.SwipeLeftSwitchActivity;
import com.transsion.magazineservice.settings.adapter.AdapterAboutUs;
import com.transsion.magazineservice.settings.utils.ChannelUtil;
import com.transsion.magazineservice.unlock.RequestUnlockActivity;
import com.transsion.magazineservice.wallpaper.ExploreActivity;
import com.transsion.magazineservice.xos.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts each screen in Robolectric by the intent its callers send,
 * with the content server on loopback, and writes a PNG of its window under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {
    /**
     * The same host and port appear in the channel image urls seeded below.
     */
    private static final String URL = "http://127.0.0.1:8765/privacy.html";

    @Before
    public void setUp() throws Exception {
        // Repeated calls are no-ops after the first, so the server runs once for the whole run.
        TestServer.start();
        TestServer.resetChannelUtil();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass turns the extras-only intent into an explicit one for cls; setup() takes the
        // activity through resume and makes it visible.
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // Drains tasks posted during startup, such as view posts, before the caller looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void shot(Activity activity, String name) throws Exception {
        // About one second in all, twenty rounds of 50 ms, each draining work that background
        // threads posted to the main looper meanwhile.
        for (int i = 0; i < 20; i++) {  // lets Glide's image loads land
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        // Clamped to at least 1×1 because createBitmap rejects a zero width or height, which a
        // decor view never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens relative to the working directory of the test run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Takes the next intent started from this activity, showing where a tap led; null when
        // nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("screen " + name + ": " + file + (activity.isFinishing() ? ", finished" : "")
                + (next != null ? ", started " + next : ""));
    }

    @Test
    public void privacyAgree() throws Exception {
        shot(start(PrivacyAgreeActivity.class, new Intent().putExtra("web_url", URL)), "privacy_agree");
    }

    @Test
    public void explore() throws Exception {
        ExploreActivity activity = start(ExploreActivity.class, new Intent().putExtra("web_url", URL));
        shot(activity, "explore");
        // Prints the url the WebView last loaded, expected to match the web_url extra.
        System.out.println("explore loaded " + shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void detailStartPage() throws Exception {
        // app_step 0 opens on the consent panel; the taps below follow the same path as
        // consentStartPickAndSave, with a shot at each stage.
        DetailStartPageActivity activity = start(DetailStartPageActivity.class, new Intent().putExtra("app_step", 0));
        shot(activity, "detail_start_consent");
        // Waits for ChannelUtil's channel request to end so the channel grid has data when it
        // opens.
        TestServer.idleUntil(() -> !ChannelUtil.instance().isRequest());
        activity.findViewById(R.id.tv_agree).performClick();
        shot(activity, "detail_start_element");
        activity.findViewById(R.id.rl_start).performClick();
        shot(activity, "detail_start_channels");
        RecyclerView grid = activity.findViewById(R.id.rv_channel);
        // Positions 0 and 2 must both be bound on screen, or findViewHolderForAdapterPosition
        // returns null.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shot(activity, "detail_start_selected");
        activity.findViewById(R.id.tv_select_num).performClick();
        // The save reaches the content server from another thread, so the looper is pumped until
        // lastSelection is set.
        TestServer.idleUntil(() -> ContentServer.lastSelection != null);
        System.out.println("saved " + SpHelper.getInstance("MgzSettingsActivity").getString("mgz_channel", "")
                + ", result " + shadowOf(activity).getResultCode() + ", server got " + ContentServer.lastSelection);
    }

    @Test
    public void detailStartPageFromSettings() throws Exception {
        SpHelper sp = SpHelper.getInstance("MgzSettingsActivity");
        // Seeds a stored channel list and one saved choice, so the screen opened from settings has
        // channels to show and one to tick.
        sp.putString("mgz_channel_list", "[{\"id\":\"1\",\"title\":\"News\",\"imgUrl\":\"http://127.0.0.1:8765/img/news.png\"},"
                + "{\"id\":\"2\",\"title\":\"Sports\",\"imgUrl\":\"http://127.0.0.1:8765/img/sports.png\"}]");
        sp.putString("mgz_channel", "[{\"id\":\"2\",\"title\":\"Sports\"}]");
        DetailStartPageActivity activity = start(DetailStartPageActivity.class, new Intent().putExtra("isFromSet", true));
        shot(activity, "detail_start_from_settings");
    }

    @Test
    public void swipeLeftSwitch() throws Exception {
        // Registers the receiver for the switch broadcast before the screen starts, so the
        // broadcast sent on a tap is received in this run.
        SwipeLeftSwitchReceiver.register(RuntimeEnvironment.getApplication());
        SwipeLeftSwitchActivity activity = start(SwipeLeftSwitchActivity.class, new Intent());
        shot(activity, "swipe_left_off");
        // Tapping the row flips the switch; the second shot records the on state.
        activity.findViewById(R.id.rl_left_swipe).performClick();
        shot(activity, "swipe_left_on");
    }

    @Test
    public void requestUnlock() throws Exception {
        shot(start(RequestUnlockActivity.class, new Intent().putExtra("web_url", URL)), "request_unlock");
    }

    /** The system UI's part: a window with its keyguard and date views, and the ribbon bound to it. */
    @Test
    public void ribbon() throws Exception {
        // A bare Activity only hosts hand-built views here; no app screen is started.
        Activity activity = start(Activity.class, new Intent());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        KeyguardHostView keyguard = new KeyguardHostView(activity);
        DateView date = new DateView(activity);
        RibbonLinearLayout ribbon = new RibbonLinearLayout(activity);
        TextView word = new TextView(activity);
        word.setText("Ribbon");
        // The child gives the ribbon something to draw in the shot.
        ribbon.addView(word);
        root.addView(keyguard);
        root.addView(date);
        root.addView(ribbon);
        activity.setContentView(root);
        ribbon.setCanShow(true);
        // Bound to itself, as in RibbonLinearLayoutTest.
        ribbon.bindToView(ribbon);
        shadowOf(Looper.getMainLooper()).idle();
        // Expected GONE while the keyguard view shows, as the unit test asserts.
        System.out.println("ribbon while the keyguard view shows: " + visibility(ribbon));
        keyguard.setVisibility(View.GONE);
        date.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ribbon once the keyguard and date views are hidden: " + visibility(ribbon));
        shot(activity, "ribbon");
        ribbon.setLockStatus(3);
        // Asks for a fresh layout so the global-layout listeners run with the new lock status when
        // the looper is idled.
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ribbon with lock status 3: " + visibility(ribbon));
    }

    private static String visibility(View view) {
        // Any state other than VISIBLE, INVISIBLE included, prints as GONE.
        return view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
    }

    /** A list's part: a horizontal RecyclerView with the about-us adapter. */
    @Test
    public void aboutUs() throws Exception {
        Activity activity = start(Activity.class, new Intent());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new AdapterAboutUs(activity));
        activity.setContentView(list);
        shot(activity, "about_us");
        int withImage = 0;
        // Counts only children currently laid out, so items past the screen width are left out;
        // the adapter's own count is printed beside it.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.iv_screenshot)).getDrawable() != null) {
                withImage++;
            }
        }
        System.out.println("about_us: " + withImage + " of the " + list.getChildCount() + " items on screen bound an image ("
                + list.getAdapter().getItemCount() + " in the adapter)");
    }
}
