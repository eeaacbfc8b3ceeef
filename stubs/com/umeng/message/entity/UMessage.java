// Stand-in for Umeng push's UMessage (a push service, not served by any registry): a pushed
// message with the custom key/value pairs its sender put in extra.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public Map<String, String> extra = new HashMap<>();
}
