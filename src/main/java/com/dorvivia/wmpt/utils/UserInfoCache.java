package com.dorvivia.wmpt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvivia.wmpt.AppConst;
import com.dorvivia.wmpt.model.User;

/**
 * The logged-in user, kept as JSON in SharedPreferences; init is called by App.
 */
public class UserInfoCache {
    private static final String KEY_USER = "user";
    /**
     * Null until init runs, so a call to any other method before that throws NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static User getUser() {
        // No saved user reads as null, which the callers take as logged out.
        String json = sp.getString(KEY_USER, null);
        return json == null ? null : JacksonUtils.fromJson(json, User.class);
    }

    /** Saves the user and makes its id AppConst.uid. */
    public static void saveUser(User user) {
        // apply updates the in-memory preferences at once and the disk in the background, so
        // getUser sees the user right away.
        sp.edit().putString(KEY_USER, JacksonUtils.toJson(user)).apply();
        AppConst.uid = user.getId();
    }

    /** Logout: forgets the user and its session cookie, and sets AppConst.uid to 0. */
    public static void clear() {
        sp.edit().remove(KEY_USER).apply();
        HttpUtils.clearCookies();
        AppConst.uid = 0;
    }
}
