/*
 * Shows a login form with phone and password fields, plus links to password recovery and to WeChat
 * sign-in, and routes every click through onClick. A phone login first checks the number locally,
 * then posts it with the password. On a 200 result it caches the returned user with the typed
 * password attached and finishes the hosting activity. The WeChat path only sends an authorization
 * request through a shared API handle kept in AppConst.wxapi.
 */
package com.dorvivia.wmpt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.activity.FindPasswordActivity;
import com.dorvivia.wmpt.model.User;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.StringUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.UserInfoCache;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
	private View mParent;
	private EditText edt_phone;
	private EditText edt_password;
	private TextView tv_login;
	private TextView tv_find_password;
	private View login_weixin;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParent = inflater.inflate(R.layout.fragment_login, container, false);
		initView();
		return mParent;
	}
	private void initView() {
		edt_phone = mParent.findViewById(R.id.edt_phone);
		edt_password = mParent.findViewById(R.id.edt_password);
		tv_login = mParent.findViewById(R.id.tv_login);
		tv_find_password = mParent.findViewById(R.id.tv_find_password);
		login_weixin = mParent.findViewById(R.id.login_weixin);
		tv_login.setOnClickListener(this);
		tv_find_password.setOnClickListener(this);
		login_weixin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.tv_login:
			login();
			break;
		case R.id.tv_find_password:
			getContext().startActivity(new Intent(getContext(),FindPasswordActivity.class));
			break;
		case R.id.login_weixin:
			weixinLogin();
			break;
		default:
			break;
		}
	}
	
	private void login() {
		String phone = edt_phone.getText().toString();
		// The whole input must match: 1 or 861, then 3, 5, 7 or 8, then nine digits. For example,
		// 13812345678 passes, while 12812345678 fails at its second digit and gets the
		// invalid-number toast.
		if(phone.matches("(1|861)(3|5|7|8)\\d{9}$*")){
			// Final so the response callback can attach it to the returned user.
			final String password = edt_password.getText().toString();
			if(StringUtils.isEmpty(password)){
				T.showShort(getContext(), "密码不能为空");
			}else{
				String url = "https://www.shop.example/gjsdk/user/login";
				postAsync(url, new HttpUtils.ResultCallback<ResultData<User>>() {

					@Override
					public void onError(int statusCode, Throwable throwable) {
						T.showShort(getContext(), "error");
					}

					@Override
					public void onResponse(ResultData<User> response) {
						// Only code 200 counts as success; any other code shows the server's own
						// message instead.
						if(response.getCode()==200){
							T.showShort(getContext(), "登录成功");
							// The typed password is put on the user before caching, and then the
							// context is cast to an Activity and finished, so this fragment needs
							// an activity host.
							response.getData().setPassword(password);
							UserInfoCache.saveUser(response.getData());
							((Activity)getContext()).finish();
						}else{
							T.showShort(getContext(), response.getMsg());
						}
					}
				}, new String[]{"phone",phone},new String[]{"password", password});
			}
		} else {
			T.showShort(getContext(), "请输入正确的手机号码");
		}
	}
	
	protected void weixinLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// The handle is created and registered on the first call only and is reused afterwards,
		// since it lives in a static field.
		if(AppConst.wxapi == null){
			AppConst.wxapi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
			AppConst.wxapi.registerApp("YOUR_WX_APP_ID");
		}
		AppConst.wxapi.sendReq(req);
	}
}
