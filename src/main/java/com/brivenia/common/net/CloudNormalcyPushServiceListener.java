/*
 * Base listener with empty bodies; subclasses override only the pushes they need, others do
 * nothing.
 */
package com.brivenia.common.net;

import info.sep.modules.app.normalcy.rpc.CloudNormalcyPushApp;

public class CloudNormalcyPushServiceListener {

    public void normalcyStateChange(CloudNormalcyPushApp.NormalcyAppChangeStateReq request) {
    }

    public void normalcyEndInterview(CloudNormalcyPushApp.NormalcyInterviewReq request){
    }

}
