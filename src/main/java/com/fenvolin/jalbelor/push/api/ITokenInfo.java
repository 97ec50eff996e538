/*
 * One push channel's name and token, plus string constants naming the supported push channels.
 */
package com.fenvolin.jalbelor.push.api;

public interface ITokenInfo {
    String CHANNEL_GETUI = "GETUI";
    String CHANNEL_MEIZU = "MZ";
    String CHANNEL_XINGE = "XINGE";
    String CHANNEL_XIAOMI = "XIAOMI";
    String CHANNEL_HW = "HW";

    String getPushChannelName();

    String getToken();
}
