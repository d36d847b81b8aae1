/*
 * Shows the cached user's avatar, phone and sex, edits the sex in a dialog, and logs out. getSex
 * gives an index into SEX_TEXT: 0 for 保密, 1 for 男 and 2 for 女. A chosen sex is posted to the
 * server. On success the returned user, with the local password copied in, replaces both the field
 * and the cache, and the label is redrawn. Logging out clears the cache and closes the screen.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.model.User;
import com.dorvivia.wmpt.model.vo.ResultData;
import com.dorvivia.wmpt.utils.HttpUtils;
import com.dorvivia.wmpt.utils.T;
import com.dorvivia.wmpt.utils.UserInfoCache;
import com.dorvivia.wmpt.view.EditSexDialog;
import com.dorvivia.wmpt.view.NetworkImageView;
import com.dorvivia.wmpt.view.Topbar;

/**
 * Shows the logged-in user; edits the sex and logs out.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Indexed by the sex code, so only the codes 0 to 2 map to a label.
	 */
	private static final String[] SEX_TEXT = {"保密", "男", "女"};

	private Topbar topbar;
	private NetworkImageView niv_head;
	private TextView tv_phone;
	private View layout_sex;
	private TextView tv_sex;
	private TextView tv_logout;

	/**
	 * Read from UserInfoCache in onCreate and replaced by the server's copy after each successful
	 * update.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		user = UserInfoCache.getUser();
		initView();
		niv_head.setImageUrl(user.getImgUrl());
		tv_phone.setText(user.getPhone());
		tv_sex.setText(SEX_TEXT[getSex()]);
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		niv_head = findViewById(R.id.niv_head);
		tv_phone = findViewById(R.id.tv_phone);
		layout_sex = findViewById(R.id.layout_sex);
		tv_sex = findViewById(R.id.tv_sex);
		tv_logout = findViewById(R.id.tv_logout);

		topbar.setTopbarOnClickListener(new Topbar.TopbarOnClickListener() {
			@Override
			public void leftOnClick() {
				finish();
			}

			@Override
			public void rightOnClick() {

			}
		});
		layout_sex.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
	}

	// A null sex counts as unset.
	private int getSex() {
		return user.getSex() == null ? 0 : user.getSex();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_sex:
				// The dialog opens on the current sex, and its onEdit callback hands the new
				// choice to updateSex.
				EditSexDialog dialog = new EditSexDialog(this, R.style.ChooseAddressDialog, getSex());
				dialog.setOnEditListener(new EditSexDialog.OnEditListener() {
					@Override
					public void onEdit(int sex) {
						updateSex(sex);
					}
				});
				dialog.show();
				break;
			case R.id.tv_logout:
				// Only the local cache is cleared here before the screen closes.
				UserInfoCache.clear();
				finish();
				break;
		}
	}

	private void updateSex(int sex) {
		// Only the sex parameter is sent; on an error or a refusal, the label and the cached user
		// keep their old values.
		postAsync("https://www.shop.example/gjsdk/user/update", new HttpUtils.ResultCallback<ResultData<User>>() {
			@Override
			public void onError(int statusCode, Throwable error) {
				T.showShort(AccountActivity.this, "error");
			}

			@Override
			public void onResponse(ResultData<User> response) {
				if (response.getSuccess()) {
					// The saved user keeps the password entered at login.
					response.getData().setPassword(user.getPassword());
					user = response.getData();
					UserInfoCache.saveUser(user);
					tv_sex.setText(SEX_TEXT[getSex()]);
				} else {
					T.showShort(AccountActivity.this, response.getMsg());
				}
			}
		}, new String[]{"sex", String.valueOf(sex)});
	}
}
