// Stand-in for the WeChat SDK: a response built by IWXAPI.handleIntent from the intent's extras.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /**
     * Only errCode here. WeChat's BaseResp also carries errStr, transaction and openId.
     */
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
