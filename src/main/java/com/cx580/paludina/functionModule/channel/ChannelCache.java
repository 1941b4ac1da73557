/*
 * Keeps one shared, static list of channels and refreshes it from the server through
 * ChannelListTask. A caller gets the cached list at once when it is non-empty, then again after
 * the reload finishes. The loading flag is set when the task starts and cleared after the
 * callback, so a call made during a load returns without any callback.
 */
package com.cx580.paludina.functionModule.channel;

import com.drarinor.applib.callback.Callback;
import com.drarinor.applib.callback.ListData;
import com.drarinor.applib.callback.LoadCallback;
import com.drarinor.applib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelCache {
    public static List<Channel> channels = new ArrayList<>();
    private static boolean loading = false;

    public static void loadChannels(final Callback<List<Channel>> callback) {

        if (loading)
            return;

        if (channels.size() > 0) {
            callback.onResult(channels);
        }

        new ChannelListTask(new LoadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                loading = true;
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);

                try {
                    ListData<Channel> listData = (ListData<Channel>) data;
                    // A failed load leaves the old list in place, so callers still get the last
                    // good channels.
                    if (listData.loaded) {
                        channels.clear();
                        channels.addAll(listData.items);
                    }
                } catch (Exception e) {
                    LogUtils.logError("", e);
                }

                callback.onResult(channels);
                loading = false;
            }
        }).execute();
    }
}
