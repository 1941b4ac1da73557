/*
 * Checks that loading channels through the test backend passes two channels to the callback and
 * leaves the same two in the static ChannelCache.channels list.
 */
package com.cx580.paludina.functionModule.channel;

import com.cx580.paludina.functionModule.store.Ui;
import com.cx580.paludina.testing.TestBackend;
import com.drarinor.applib.callback.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The channel list is loaded with service.channel.list and kept for later callers. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCacheTest {

    @Before
    public void setUp() {
        TestBackend.start();
        TestBackend.login();
        // The cache is static and outlives a single test, so it is emptied first. A list left over
        // from an earlier test would change the count.
        ChannelCache.channels.clear();
    }

    @Test
    public void channelsAreLoadedAndCached() {
        final List<List<Channel>> answers = new ArrayList<>();
        ChannelCache.loadChannels(new Callback<List<Channel>>() {
            @Override
            public void onResult(List<Channel> channels) {
                // The answer is copied, so a later change to the list passed in cannot alter what
                // the assertions read.
                answers.add(new ArrayList<>(channels));
            }
        });
        // Waits until the callback has run exactly once.
        Ui.waitFor(() -> answers.size() == 1);
        assertEquals(2, answers.get(0).size());
        assertEquals(2, ChannelCache.channels.size());
    }
}
