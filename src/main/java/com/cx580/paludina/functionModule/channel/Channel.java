/*
 * Serializable channel record whose fields default to empty strings; a status of "1" marks the
 * channel as an open store.
 */
package com.cx580.paludina.functionModule.channel;

import java.io.Serializable;

public class Channel implements Serializable {

    public String channelId = "";
    public String channelKey = "";
    public String channelName = "";
    public String channelDesc = "";
    public String status = "";

    public boolean isOpenStore() {
        return "1".equals(status);
    }
}
