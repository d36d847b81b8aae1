/*
 * Sends feedback text as the content parameter. An entry that is empty after trimming is refused
 * with a prompt before any request is made. On success a thank-you toast is shown and the screen
 * closes. If the server refuses, its message is shown and the text stays for another try.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.StringUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.view.Topbar;

/**
 * Sends the user's feedback text to the server.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private Topbar topbar;
	private EditText edt_feedback;
	private TextView tv_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		edt_feedback = findViewById(R.id.edt_feedback);
		tv_send = findViewById(R.id.tv_send);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}
		});
		tv_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_send:
				send();
				break;
		}
	}

	private void send() {
		// Because of the trim, input made only of whitespace counts as empty.
		String content = edt_feedback.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			T.showShort(this, "请输入反馈内容");
			return;
		}
		postAsync("https://www.shop.example/gjsdk/feedback/insert", new HttpUtils.ResultCallback<ResultData>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				T.showShort(FeedbackActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData response) {
				// The outcome depends on getSuccess here, while FindPasswordActivity checks for
				// code 200 instead.
				if (response.getSuccess()) {
					T.showShort(FeedbackActivity.this, "感谢您的反馈");
					finish();
				} else {
					T.showShort(FeedbackActivity.this, response.getMsg());
				}
			}
		}, new String[]{"content", content});
	}
}
