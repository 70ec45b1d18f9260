/*
 * Runs the channel loader against the server that TestServer starts, resetting ChannelUtil's
 * singleton before each test. A load sets isRequest() to true, and tests wait on the main looper
 * until it turns false. They then read the mgz_channel_list JSON from the settings store: the full
 * list on success, the old list kept on a server error, and the entry removed when the config
 * lacks channel_select. A selection post sends the saved IDs once and clears
 * MGZ_NEED_POST_CHANNEL, and a second post right after must send nothing.
 */
package com.transsion.magazineservice.settings.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import base.lib.core.store.SpHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.transsion.magazineservice.TestServer;
import com.transsion.magazineservice.data.MappingRepository;
import com.transsion.magazineservice.settings.adapter.ChannelBean;

import contentserver.ContentServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Against the content server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {
    private final SpHelper sp = SpHelper.getInstance("MgzSettingsActivity");

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // The singleton holds state such as the request flag across tests, so it is reset before
        // each one.
        TestServer.resetChannelUtil();
    }

    @Test
    public void loadFillsTheChannelListWithTheServersChannelsThatHaveImages() throws Exception {
        ChannelUtil.instance().forReqChannelByConfig();
        // The flag is set synchronously when the load starts, before any answer can arrive.
        assertTrue(ChannelUtil.instance().isRequest());
        TestServer.idleUntil(() -> !ChannelUtil.instance().isRequest());

        List<ChannelBean> list = new Gson().fromJson(sp.getString("mgz_channel_list", ""), new TypeToken<List<ChannelBean>>() {}.getType());
        // Exactly these six IDs in this order, with title and image address mapped from the
        // server's answer.
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), list.stream().map(ChannelBean::getId).collect(Collectors.toList()));
        assertEquals("News", list.get(0).getTitle());
        assertEquals("http://127.0.0.1:8765/img/news.png", list.get(0).getImgUrl());
    }

    @Test
    public void configWithoutChannelSelectClearsTheList() {
        sp.putString("mgz_channel_list", "[{\"id\":\"1\"}]");
        // Given an empty config object, the call returns false without starting a request and
        // removes the stored list at once, so no wait is needed.
        assertFalse(ChannelUtil.instance().requestAndParseChannel("tag", "{}"));
        assertFalse(ChannelUtil.instance().isRequest());
        assertNull(sp.getString("mgz_channel_list", null));
    }

    @Test
    public void serverErrorEndsTheLoadAndKeepsTheList() throws Exception {
        sp.putString("mgz_channel_list", "[{\"id\":\"1\"}]");
        // Points the channel request at a path the server does not serve, so the answer is a
        // non-2xx status and takes the failure route.
        String config = "{\"channel_select\":{\"requestUrl\":\"http://127.0.0.1:8765/missing.json\",\"requestType\":\"GET\"}}";
        // true means a request was started, not that it succeeded.
        assertTrue(ChannelUtil.instance().requestAndParseChannel("tag", config));
        TestServer.idleUntil(() -> !ChannelUtil.instance().isRequest());

        assertFalse(ChannelUtil.instance().isRequest());
        assertEquals("[{\"id\":\"1\"}]", sp.getString("mgz_channel_list", ""));
    }

    @Test
    public void postSendsTheSelectionOncePerInterval() throws Exception {
        // Saved as a JSON array string. The body the server records must embed it verbatim under
        // channelIds.
        MappingRepository.getInstance().getStorage().savePostIds("[2,5]");
        sp.putBoolean("MGZ_NEED_POST_CHANNEL", true);
        ContentServer.lastSelection = null;
        ChannelUtil.instance().postSelectChannel("tag");
        // The read defaults to true, so the wait continues until the post's handling writes false.
        TestServer.idleUntil(() -> !sp.getBoolean("MGZ_NEED_POST_CHANNEL", true));

        assertEquals("{\"channelIds\": [2,5]}", ContentServer.lastSelection);
        assertFalse(sp.getBoolean("MGZ_NEED_POST_CHANNEL", true));

        ContentServer.lastSelection = null;
        sp.putBoolean("MGZ_NEED_POST_CHANNEL", true);
        ChannelUtil.instance().postSelectChannel("tag");
        // A condition that never holds makes idleUntil spend its whole wait, so a post sent by
        // mistake would have time to reach the server.
        TestServer.idleUntil(() -> false);
        assertNull(ContentServer.lastSelection);
        assertTrue(sp.getBoolean("MGZ_NEED_POST_CHANNEL", false));
    }
}
