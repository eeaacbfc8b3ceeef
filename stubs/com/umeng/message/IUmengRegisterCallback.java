// Stand-in for Umeng push's IUmengRegisterCallback (a push service, not served by any registry):
// the answer to PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
