// Stand-in for the WeChat SDK: no WeChat app here, so sendReq returns false and pays nothing.
// handleIntent reads the response from the intent's extras and hands it to handler.onResp:
//   "_wxapi_command_type" (int): 1 sign-in -> SendAuth.Resp, 2 send message -> SendMessageToWX.Resp,
//                                5 pay -> BaseResp; absent or other: returns false, no callback
//   "_wxapi_baseresp_errcode" (int, default 0 = ERR_OK): the response's errCode
//   "_wxapi_sendauth_resp_token" (String): SendAuth.Resp.code
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored, and every call gets a new WXApi.
        return new WXApi();
    }

    private static class WXApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Unlike WeChat's SDK, which hands the request to the WeChat app, this delivers
            // nothing and returns false.
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            switch (intent.getIntExtra("_wxapi_command_type", 0)) {
                case 1:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    resp = auth;
                    break;
                case 2:
                    resp = new SendMessageToWX.Resp();
                    break;
                case 5:
                    resp = new BaseResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
