// Stand-in for the WeChat SDK: response to a shared message (no WeChat app here).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static class Resp extends BaseResp {
    }
}
