/*
 * Plain data holder whose public fields default to empty strings and zero.
 */
package com.brivenia.common.net.bean;

public class BeanAgora {

    public String appId = "";
    public String channelKey = "";
    public String roomName = "";
    public int uid = 0;

    public BeanAgora() {
    }

}
