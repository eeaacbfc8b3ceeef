/*
 * Base listener whose every method is empty; subclasses override only the notices they need, and
 * CloudPushAppServiceImpl calls each method on every registered instance.
 */
package com.brivenia.common.net;

import info.sep.modules.app.zph.rpc.CloudPushApp;
import info.sep.modules.app.zph.rpc.CloudZphApp;

public class CloudPushAppServiceListener {
    public void leaveQueueNotice(CloudPushApp.QueueReq request){}

    public void enterQueueNotice(CloudPushApp.QueueReq request){}

    public void offlineNotice(){}

    public void interview(CloudZphApp.InterviewRequest request){}

    public void endInterview(CloudPushApp.EndInterviewRequest request){}
}
