/*
 * Serializable data holder for an app id, channel id, invitation id and resume URL, so instances
 * can pass through Java serialization.
 */
package com.brivenia.common.net.bean;

import java.io.Serializable;

public class BeanInvitationMianshi implements Serializable{

    public String appId = "";
    public String channelId = "";
    public int invitationId = 0;
    public String resumeUrl = "";

    public BeanInvitationMianshi() {
    }
}
