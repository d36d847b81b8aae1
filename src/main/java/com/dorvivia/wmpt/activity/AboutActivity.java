/*
 * Shows the app version, read through Common.getVerName and prefixed with 版本. The top bar's left
 * button closes the screen and its right button does nothing.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.utils.Common;
import com.dorvivia.wmpt.view.Topbar;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {
	private Topbar topbar;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initView has to run before the text is set, because it is what looks up tv_version.
		initView();
		tv_version.setText("版本 " + Common.getVerName(this));
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		tv_version = findViewById(R.id.tv_version);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}
		});
	}
}
