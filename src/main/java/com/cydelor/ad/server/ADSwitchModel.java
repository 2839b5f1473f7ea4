/*
 * Plain holder of a channel id and its isOpen flag, one per entry of the switch list.
 */
package com.cydelor.ad.server;

/**
 * Server switch of one ad channel.
 */
public class ADSwitchModel {
    public int channelId;
    public int isOpen;

    @Override
    public String toString() {
        return "ADSwitchModel{channelId=" + channelId + ", isOpen=" + isOpen + "}";
    }
}
