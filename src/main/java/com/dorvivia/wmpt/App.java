/*
 * Sets up process-wide state when the app starts. It loads the user cache, builds the shared image
 * options and gives them to the image loader as defaults. It then derives AppConst.uid from the
 * cached user, registers the WeChat API and, unless notifications are off, registers for push.
 * UserInfoCache.init runs first because both the uid and the push account read the cached user.
 */
package com.dorvivia.wmpt;

import android.app.Application;

import com.dorvivia.wmpt.model.User;
import com.dorvivia.wmpt.utils.UserInfoCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class App extends Application {
	public static DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		UserInfoCache.init(this);
		// One placeholder image covers loading, an empty URI and a failed load, and images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default)
				.showImageForEmptyUri(R.mipmap.img_default).showImageOnFail(R.mipmap.img_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		User user = UserInfoCache.getUser();
		AppConst.uid = user == null ? 0 : user.getId();
		AppConst.wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		AppConst.wxapi.registerApp("YOUR_WX_APP_ID");
		// Push is on unless turned off in SettingsActivity, which registers the same way.
		if (getSharedPreferences("config", MODE_PRIVATE).getInt("notify", 1) == 1) {
			// The user's phone is the push account; without a cached user a fixed account string
			// is used instead.
			XGPushManager.registerPush(this, user != null ? user.getPhone() : "123456789");
		}
	}
}
