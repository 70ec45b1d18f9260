/*
 * Drives DetailStartPageActivity through its consent, element and channel panels with Robolectric
 * and checks what it writes to the MgzSettingsActivity preferences, which panel shows, the result
 * code it finishes with and the channel ids the loopback content server receives. Every test
 * starts with the server up and no ChannelUtil left from before, so any loading state comes from
 * the test itself.
 */
package com.transsion.magazineservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.lib.core.store.SpHelper;

import com.transsion.magazineservice.TestServer;
import com.transsion.magazineservice.settings.utils.ChannelUtil;
import com.transsion.magazineservice.xos.R;

import contentserver.ContentServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailStartPageActivityTest {
    /**
     * Three channels with ids 1 to 3 and images on the loopback server, seeded as the stored
     * channel list.
     */
    private static final String CHANNELS = "[{\"id\":\"1\",\"title\":\"News\",\"imgUrl\":\"http://127.0.0.1:8765/img/news.png\"},"
            + "{\"id\":\"2\",\"title\":\"Sports\",\"imgUrl\":\"http://127.0.0.1:8765/img/sports.png\"},"
            + "{\"id\":\"3\",\"title\":\"Travel\",\"imgUrl\":\"http://127.0.0.1:8765/img/travel.png\"}]";
    /**
     * The preferences file the screen's state is checked in; a new helper per test object.
     */
    private final SpHelper sp = SpHelper.getInstance("MgzSettingsActivity");

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.resetChannelUtil();
    }

    private static DetailStartPageActivity start(Intent intent) {
        // The intent carries only extras; setClass makes it explicit for the activity.
        intent.setClass(RuntimeEnvironment.getApplication(), DetailStartPageActivity.class);
        return Robolectric.buildActivity(DetailStartPageActivity.class, intent).setup().get();
    }

    private static void click(DetailStartPageActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Advances 100 ms of main-looper time so work the tap posted within that time has run
        // before asserting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void tapChannel(DetailStartPageActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.rv_channel);
        // Clicks the item view, which the adapter wires to its item-click listener; the position
        // must be bound on screen or the holder is null.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int visibility(DetailStartPageActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static boolean shown(DetailStartPageActivity activity, int id) {
        // isShown also needs every ancestor visible, unlike visibility() which looks at the view
        // alone.
        return activity.findViewById(id).isShown();
    }

    private static String text(DetailStartPageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void consentStartPickAndSave() throws Exception {
        // app_step 0 opens on the consent panel with the element panel hidden.
        DetailStartPageActivity activity = start(new Intent().putExtra("app_step", 0));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_privacy));
        assertEquals(View.GONE, visibility(activity, R.id.rl_element));
        // The channel list is fetched from the content server at start; the test waits until it is
        // stored and then expects the loading flag cleared.
        TestServer.idleUntil(() -> !sp.getString("mgz_channel_list", "").isEmpty());
        assertFalse(ChannelUtil.instance().isRequest());

        // Agreeing moves to step 1, records that privacy was shown and opens the element panel.
        click(activity, R.id.tv_agree);
        assertEquals(1, sp.getInt("app_step"));
        assertTrue(sp.getBoolean("mgz_show_privacy", false));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rl_element));
        assertTrue(shown(activity, R.id.tv_skip));

        // Start moves to step 2, opens the channel grid and records that it was shown.
        click(activity, R.id.rl_start);
        assertEquals(2, sp.getInt("app_step"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.fl_channel));
        assertTrue(sp.getBoolean("mgz_channel_show", false));
        assertTrue(shown(activity, R.id.tv_skip));
        // The six channels come from the server's answer; CHANNELS is not used in this test.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_channel)).getAdapter().getItemCount());

        tapChannel(activity, 0);
        tapChannel(activity, 2);
        // Ticking positions 0 and 2 makes the label "Save (2)" and swaps the skip button for the
        // save button.
        assertEquals("Save (2)", text(activity, R.id.tv_select_num));
        assertTrue(shown(activity, R.id.tv_select_num));
        assertFalse(shown(activity, R.id.tv_skip));

        // Cleared so the wait below sees only this save's upload.
        ContentServer.lastSelection = null;
        click(activity, R.id.tv_select_num);
        assertTrue(activity.isFinishing());
        assertEquals(0x1000, shadowOf(activity).getResultCode());
        assertTrue(sp.getString("mgz_channel", "").contains("\"title\":\"Travel\""));
        TestServer.idleUntil(() -> ContentServer.lastSelection != null);
        // Positions 0 and 2 of the server list are channel ids 1 and 3.
        assertEquals("{\"channelIds\": [1,3]}", ContentServer.lastSelection);
    }

    @Test
    public void refuseAndBackCloseTheTask() {
        // Refusing on the consent panel and pressing back at step 1 both end the activity.
        DetailStartPageActivity refused = start(new Intent().putExtra("app_step", 1));
        click(refused, R.id.tv_refuse);
        assertTrue(refused.isFinishing());

        DetailStartPageActivity back = start(new Intent().putExtra("app_step", 1));
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void startWhileLoadingShowsTheSpinnerForTwoSecondsFirst() throws Exception {
        sp.putBoolean("mgz_show_privacy", true);
        DetailStartPageActivity activity = start(new Intent().putExtra("app_step", 1));
        // Starts a channel request by hand so Start is tapped while loading, which shows the
        // spinner instead of the grid.
        ChannelUtil.instance().forReqChannelByConfig();
        activity.findViewById(R.id.rl_start).performClick();
        assertEquals(View.VISIBLE, visibility(activity, R.id.os_loading));

        TestServer.idleUntil(() -> !ChannelUtil.instance().isRequest());
        assertEquals(View.VISIBLE, visibility(activity, R.id.os_loading));
        // The spinner outlasts the request and goes only after two seconds of looper time, then
        // the grid shows and the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, visibility(activity, R.id.os_loading));
        assertEquals(View.VISIBLE, visibility(activity, R.id.fl_channel));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startFinishesWithoutChannelsWithSavedOnesOrOnceShown() {
        sp.putBoolean("mgz_show_privacy", true);
        // Three cases where Start ends the activity instead of showing the grid: no stored channel
        // list, a saved selection present, or the grid already shown once.
        DetailStartPageActivity empty = start(new Intent().putExtra("app_step", 1));
        click(empty, R.id.rl_start);
        assertTrue(empty.isFinishing());
        assertEquals(0x1000, shadowOf(empty).getResultCode());

        sp.putString("mgz_channel_list", CHANNELS);
        sp.putString("mgz_channel", "[{\"id\":\"2\"}]");
        DetailStartPageActivity saved = start(new Intent().putExtra("app_step", 1));
        click(saved, R.id.rl_start);
        assertTrue(saved.isFinishing());
        // With a saved selection the screen finishes without marking the grid as shown.
        assertFalse(sp.getBoolean("mgz_channel_show", false));

        // No selection now, but the grid is marked as shown, the third case.
        sp.remove("mgz_channel");
        sp.putBoolean("mgz_channel_show", true);
        DetailStartPageActivity shownOnce = start(new Intent().putExtra("app_step", 1));
        click(shownOnce, R.id.rl_start);
        assertTrue(shownOnce.isFinishing());
    }

    @Test
    public void skipOnTheElementPanelFinishes() {
        // Without privacy marked as shown, agree opens the element panel, whose skip ends the
        // activity with 0x1000.
        DetailStartPageActivity activity = start(new Intent().putExtra("app_step", 1));
        click(activity, R.id.tv_agree);
        assertTrue(shown(activity, R.id.tv_skip));
        click(activity, R.id.tv_skip);
        assertTrue(activity.isFinishing());
        assertEquals(0x1000, shadowOf(activity).getResultCode());
    }

    @Test
    public void fromSettingsTicksSavedChannelsAndReturnsTheNewTitles() throws Exception {
        // A stored list plus one saved choice, id 2; isFromSet opens the grid with that channel
        // ticked.
        sp.putString("mgz_channel_list", CHANNELS);
        sp.putString("mgz_channel", "[{\"id\":\"2\",\"title\":\"Sports\"}]");
        DetailStartPageActivity activity = start(new Intent().putExtra("isFromSet", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shown(activity, R.id.tv_skip));
        RecyclerView grid = activity.findViewById(R.id.rv_channel);
        // Position 1 is id 2, Sports, so it starts selected while News does not.
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.isSelected());
        View news = grid.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(news.isSelected());
        assertEquals("News", ((TextView) news.findViewById(R.id.tv_channel_title)).getText().toString());
        ImageView image = news.findViewById(R.id.iv_channel);
        // The image is fetched over loopback by Glide on another thread, so the looper is pumped
        // until a drawable is set.
        TestServer.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // Unticking Sports shows "Save" with no count; ticking it again restores the saved state,
        // with skip shown and save hidden.
        tapChannel(activity, 1);
        assertEquals("Save", text(activity, R.id.tv_select_num));
        assertTrue(shown(activity, R.id.tv_select_num));
        tapChannel(activity, 1);
        assertTrue(shown(activity, R.id.tv_skip));
        assertFalse(shown(activity, R.id.tv_select_num));

        tapChannel(activity, 0);
        assertEquals("Save (2)", text(activity, R.id.tv_select_num));
        // The post ids in MappingStorage are already updated by the tap, before saving: News and
        // Sports give "[1,2]".
        assertEquals("[1,2]", SpHelper.getInstance("MappingStorage").getString("post_ids", ""));
        ContentServer.lastSelection = null;
        click(activity, R.id.tv_select_num);
        // From settings the result code is 0x03 and channelText holds the chosen titles joined by
        // "/", in list order.
        assertEquals(0x03, shadowOf(activity).getResultCode());
        assertEquals("News/Sports", shadowOf(activity).getResultIntent().getStringExtra("channelText"));
        TestServer.idleUntil(() -> ContentServer.lastSelection != null);
        // The server receives ids 1 and 2.
        assertEquals("{\"channelIds\": [1,2]}", ContentServer.lastSelection);
    }
}
