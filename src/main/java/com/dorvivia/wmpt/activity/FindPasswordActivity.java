/*
 * Resets a password in two steps. getCode asks the server to send a code to a phone number that
 * matches the pattern. submit posts the phone, code and new password once every check passes.
 * While a code is pending, the code button is disabled and a Timer counts down from 60.
 * MyTimerTask runs on the timer thread and only sends messages; mHandler applies them on the main
 * thread. Message 100 shows the seconds and counts down by one, and message 0 resets time and
 * enables the button again. onDestroy cancels the timer so it stops ticking once the screen is
 * gone.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.view.Topbar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sets a new password with a code sent to the phone; checks and countdown as in RegisterFragment.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
	private Topbar topbar;
	private EditText edt_phone;
	private EditText edt_code;
	private TextView tv_get_code;
	private EditText edt_password;
	private EditText edt_password_second;
	private TextView tv_submit;
	/**
	 * A new timer is made for each successful code request, and the previous one is cancelled
	 * first so only the latest countdown ticks.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		edt_phone = findViewById(R.id.edt_phone);
		edt_code = findViewById(R.id.edt_code);
		tv_get_code = findViewById(R.id.tv_get_code);
		edt_password = findViewById(R.id.edt_password);
		edt_password_second = findViewById(R.id.edt_password_second);
		tv_submit = findViewById(R.id.tv_submit);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}
		});
		tv_get_code.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_get_code:
				getCode();
				break;
			case R.id.tv_submit:
				submit();
				break;
		}
	}

	private void getCode() {
		String phone = edt_phone.getText().toString();
		if (!phone.matches("(1|861)(3|5|7|8)\\d{9}$*")) {
			T.showShort(this, "请输入正确的手机号码");
			return;
		}

		// The button stays disabled until the countdown ends or the request fails; both paths send
		// message 0.
		tv_get_code.setEnabled(false);
		postAsync("https://www.shop.example/gjsdk/user/code4findPassword", new HttpUtils.ResultCallback<ResultData>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				T.showShort(FindPasswordActivity.this, "error");
				mHandler.sendEmptyMessage(0);
			}

			@Override
			public void onResponse(ResultData response) {
				// Success is judged by code 200 here, not by getSuccess.
				if (response.getCode() == 200) {
					time = 60;
					if (mTimer != null) {
						mTimer.cancel();
					}
					mTimer = new Timer();
					// The first tick comes after 500 ms and then one comes each second. Starting
					// at 60, the button shows 60s down to 1s, and the next tick finds time at 0
					// and resets it.
					mTimer.schedule(new MyTimerTask(), 500, 1000);
				} else {
					T.showShort(FindPasswordActivity.this, response.getMsg());
					mHandler.sendEmptyMessage(0);
				}
			}
		}, new String[]{"phone", phone});
	}

	private void submit() {
		String phone = edt_phone.getText().toString();
		if (!phone.matches("(1|861)(3|5|7|8)\\d{9}$*")) {
			T.showShort(this, "请输入正确的手机号码");
			return;
		}

		String code = edt_code.getText().toString();
		// Only the length is checked, so any code of 6 or more characters is sent.
		if (code.length() < 6) {
			T.showShort(this, "请输入正确的验证码");
			return;
		}

		String password = edt_password.getText().toString();
		String password2 = edt_password_second.getText().toString();

		// Example: abc123 passes, while abc12 (five characters) and abc_123 (underscore) fail.
		if (!password.matches("^[0-9a-zA-Z]{6,15}$")) {
			T.showShort(this, "格式必须为6-15位的字母数字组合");
			return;
		}

		// This check runs after the format check, so two mismatched passwords in a bad format
		// report the format first.
		if (!password.equals(password2)) {
			T.showShort(this, "两次输入不一致,请检查");
			return;
		}

		postAsync("https://www.shop.example/gjsdk/user/updatePassword", new HttpUtils.ResultCallback<ResultData>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				T.showShort(FindPasswordActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData response) {
				if (response.getCode() == 200) {
					T.showShort(FindPasswordActivity.this, "密码修改成功");
					finish();
				} else {
					T.showShort(FindPasswordActivity.this, response.getMsg());
				}
			}
		}, new String[]{"phone", phone}, new String[]{"code", code}, new String[]{"password", password});
	}

	/**
	 * Seconds left in the countdown; 0 means no countdown is running.
	 */
	private int time = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					// Post-decrement: the label shows the current value, and only then does time
					// drop by one.
					tv_get_code.setText(time-- + "s");
					break;
				case 0:
					time = 0;
					tv_get_code.setText("获取");
					tv_get_code.setEnabled(true);
					break;
			}
		}
	};

	// Ticks every second; at 0 it stops and enables the code button again.
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (time <= 0) {
				mTimer.cancel();
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(100);
			}
		}
	}
}
