package com.dorvivia.wmpt.activity;

import android.app.Activity;

import com.dorvivia.wmpt.utils.HttpUtils;

/**
 * Base for plain activities. The request helpers pass this activity as the context for HttpUtils.
 */
public class BaseActivity extends Activity {
	protected void getAsync(String url, HttpUtils.ResultCallback callback, String[]... params) {
		HttpUtils.getAsync(this, url, callback, params);
	}

	protected void postAsync(String url, HttpUtils.ResultCallback callback, String[]... params) {
		HttpUtils.postAsync(this, url, callback, params);
	}

	protected void getAsyncByObj(String url, HttpUtils.ResultCallback callback, Object obj) {
		HttpUtils.getAsyncByObj(this, url, callback, obj);
	}

	protected void postAsyncByObj(String url, HttpUtils.ResultCallback callback, Object obj) {
		HttpUtils.postAsyncByObj(this, url, callback, obj);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending requests of the screens going away (this one when it finishes);
		// other screens' requests go on.
		HttpUtils.cancelAll();
	}
}
