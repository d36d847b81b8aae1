/*
 * Receives the WeChat SDK's callback intent and handles the result of a login authorization or a
 * share. On a granted login it exchanges the returned code for an access token over HTTP, then
 * opens the login screen with the openid. The code and token are kept in static AppConst fields
 * shared with other code.
 */
package com.dorvivia.wmpt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.L;
import com.dorvivia.wmpt.utils.T;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches the intent to onReq or onResp on this activity; without it
        // neither callback runs.
        AppConst.wxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        L.e("onReq");
        this.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        L.e("onResp");
        // A cancelled auth request returns to the login screen, a denial does nothing, and a
        // granted auth stores the code and starts the token exchange; any other error code is only
        // logged.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL://取消
                if (resp instanceof SendAuth.Resp) {
                    startActivity(new Intent(this, LoginRegisterActivity.class));
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_OK://用户同意
                if (resp instanceof SendAuth.Resp) {
                    AppConst.weixin_code = ((SendAuth.Resp) resp).code;
                    toSysLogin();
                } else if (resp instanceof SendMessageToWX.Resp) {
                    L.e("分享成功!");
                }
                break;
            default:
                L.e("微信登录失败，请稍候重试！");
                break;
        }
        // finish runs on every path, even while the token request from toSysLogin is still
        // pending, since that request reports back through a callback.
        this.finish();
    }

    /**
     * 获取 Access_token
     */
    protected void toSysLogin() {
        String url = "https://api.weixin.qq.com";
        String path = "/sns/oauth2/access_token";
        url += path;
        // The query carries the app credentials, the code stored by onResp and grant_type
        // authorization_code, so this must run after weixin_code is set.
        url += "?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&code=";
        url += AppConst.weixin_code;
        url += "&grant_type=authorization_code";
        HttpUtils.getAsync(WXEntryActivity.this, url, new HttpUtils.ResultCallback<Map<String, String>>() {
            @Override
            public void onError(int statusCode, Throwable e) {
                T.showShort(WXEntryActivity.this, "error");
            }

            @Override
            public void onResponse(Map<String, String> response) {
                // The token goes into shared state and the openid is passed to
                // LoginRegisterActivity as the "openId" extra.
                AppConst.weixin_access_token = response.get("access_token");
                Intent intent = new Intent();
                intent.setClass(WXEntryActivity.this, LoginRegisterActivity.class);
                intent.putExtra("openId", response.get("openid"));
                WXEntryActivity.this.startActivity(intent);
            }
        });
    }
}
