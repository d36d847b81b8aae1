package com.dorvivia.wmpt;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * App-wide state. uid is the logged-in user's id, 0 while nobody is logged in.
 */
public class AppConst {
	public static long uid;
	public static String APP_ID;
	public static String API_KEY;
	/**
	 * This is created and registered in App.onCreate.
	 */
	public static IWXAPI wxapi;
	public static String weixin_code;
	public static String weixin_access_token;
}
