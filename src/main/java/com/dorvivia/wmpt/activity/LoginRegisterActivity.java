/*
 * Hosts LoginFragment and RegisterFragment under two tabs that share one container. A tab switch
 * recolours both labels and calls selectContent. selectContent hides the current fragment, then
 * shows the target if it was added before or adds it on first use. Each fragment is therefore
 * created once and keeps its state across switches. The openId extra is read into a static field
 * before the first tab is chosen.
 */
package com.dorvivia.wmpt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.fragment.LoginFragment;
import com.dorvivia.wmpt.fragment.RegisterFragment;
import com.dorvivia.wmpt.view.Topbar;

/**
 * Login and register tabs. The fragments finish this activity on success.
 */
public class LoginRegisterActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * WeChat openid from the "openId" extra, null without it; RegisterFragment sends it as appOpenId.
	 */
	public static String openId;

	private Topbar topbar;
	private TextView tv_tab_login;
	private TextView tv_tab_register;

	private LoginFragment loginFragment;
	private RegisterFragment registerFragment;
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		// Assigned on every launch, so a launch without the extra resets it to null.
		openId = getIntent().getStringExtra("openId");
		initView();
		loginFragment = new LoginFragment();
		registerFragment = new RegisterFragment();
		// With a WeChat openid the user still has to register the phone.
		click(openId == null ? tv_tab_login : tv_tab_register);
	}

	private void initView() {
		topbar = findViewById(R.id.topbar);
		tv_tab_login = findViewById(R.id.tv_tab_login);
		tv_tab_register = findViewById(R.id.tv_tab_register);
		tv_tab_login.setOnClickListener(this);
		tv_tab_register.setOnClickListener(this);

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

	private void selectContent(Fragment to) {
		// Choosing the visible tab again does nothing, which also avoids adding the same fragment
		// twice.
		if (currentFragment == to) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		if (to.isAdded()) {
			transaction.show(to).commit();
		} else {
			transaction.add(R.id.login_register_content, to).commit();
		}
		// commit only schedules the transaction, so this field changes before the fragments are
		// actually swapped.
		currentFragment = to;
	}

	/**
	 * Public so onCreate can choose the first tab; any other view id is ignored.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.tv_tab_login:
			tv_tab_login.setTextColor(getResources().getColor(R.color.main));
			tv_tab_register.setTextColor(getResources().getColor(R.color.text1));
			selectContent(loginFragment);
			break;
		case R.id.tv_tab_register:
			tv_tab_login.setTextColor(getResources().getColor(R.color.text1));
			tv_tab_register.setTextColor(getResources().getColor(R.color.main));
			selectContent(registerFragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		click(v);
	}
}
