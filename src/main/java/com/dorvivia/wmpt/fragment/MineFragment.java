/*
 * Builds the profile tab: a header with an avatar and a login label, and rows that each open their
 * own activity. onResume fills the header from AppConst.uid and the cached user, so a change made
 * in a screen opened from here shows when the user comes back. Every click goes from onClick to
 * click. There the avatar and the label share one branch, which opens the login/register screen
 * when uid is 0 and the account screen otherwise.
 */
package com.dorvivia.wmpt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.wmpt.App;
import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.R;
import com.dorvivia.wmpt.activity.AboutActivity;
import com.dorvivia.wmpt.activity.AccountActivity;
import com.dorvivia.wmpt.activity.AddressActivity;
import com.dorvivia.wmpt.activity.CouponActivity;
import com.dorvivia.wmpt.activity.FeedbackActivity;
import com.dorvivia.wmpt.activity.LoginRegisterActivity;
import com.dorvivia.wmpt.activity.MessageActivity;
import com.dorvivia.wmpt.activity.SettingsActivity;
import com.dorvivia.wmpt.model.User;
import com.dorvivia.wmpt.utils.UserInfoCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class MineFragment extends BaseFragment implements View.OnClickListener{
	private View mParent;
	private LinearLayout layout_msg;
	private LinearLayout layout_address;
	private LinearLayout layout_coupon;
	private LinearLayout layout_feedback;
	private LinearLayout layout_settings;
	private LinearLayout layout_about;
	private CircleImageView iv_head;
	private TextView tv_login;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParent = inflater.inflate(R.layout.fragment_mine,container,false);
		initView();
		return mParent;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Filling the header here rather than in onCreateView repaints it each time the tab
		// resumes, for example right after the login activity finishes.
		setData();
	}
	private void setData(){
		// A uid of 0 is treated as logged out; any other value shows the cached phone and avatar.
		if(AppConst.uid != 0){
			User user = UserInfoCache.getUser();
			// If uid is set but no user is cached, the header keeps whatever it showed before.
			if(user != null){
				// For example, a cached phone 13800000000 is shown as "13800000000  >", with two
				// spaces before the arrow.
				tv_login.setText(user.getPhone()+"  >");
				// Loads the avatar from the user's image URL using the shared App.options display
				// settings.
				ImageLoader.getInstance().displayImage(user.getImgUrl(), iv_head, App.options);
			}
		}else{
			tv_login.setText("登录/注册");
			// When logged out, the avatar falls back to the launcher icon.
			iv_head.setImageResource(R.mipmap.ic_launcher);
		}
	}
	
	private void initView() {
		iv_head = mParent.findViewById(R.id.iv_head);
		tv_login = mParent.findViewById(R.id.tv_login);
		layout_msg = mParent.findViewById(R.id.layout_msg);
		layout_address = mParent.findViewById(R.id.layout_address);
		layout_coupon = mParent.findViewById(R.id.layout_coupon);
		layout_feedback = mParent.findViewById(R.id.layout_feedback);
		layout_settings = mParent.findViewById(R.id.layout_settings);
		layout_about = mParent.findViewById(R.id.layout_about);
		iv_head.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		layout_msg.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		layout_coupon.setOnClickListener(this);
		layout_feedback.setOnClickListener(this);
		layout_settings.setOnClickListener(this);
		layout_about.setOnClickListener(this);
	}
	
	public void click(View view){
		switch (view.getId()) {
		// There is no break here, so tapping the avatar falls through to the same branch as the
		// login label.
		case R.id.iv_head:
		case R.id.tv_login:
			if(AppConst.uid==0){
				getContext().startActivity(new Intent(getContext(),LoginRegisterActivity.class));
			}else{
				getContext().startActivity(new Intent(getContext(),AccountActivity.class));
			}
			break;
		case R.id.layout_msg:
			getContext().startActivity(new Intent(getContext(),MessageActivity.class));
			break;
		case R.id.layout_address:
			getContext().startActivity(new Intent(getContext(),AddressActivity.class));
			break;
		case R.id.layout_coupon:
			getContext().startActivity(new Intent(getContext(),CouponActivity.class));
			break;
		case R.id.layout_feedback:
			getContext().startActivity(new Intent(getContext(),FeedbackActivity.class));
			break;
		case R.id.layout_settings:
			getContext().startActivity(new Intent(getContext(),SettingsActivity.class));
			break;
		case R.id.layout_about:
			getContext().startActivity(new Intent(getContext(),AboutActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Routing for all clicks lives in click.
		click(v);
	}
	
}
