/*
 * Fetches a user's profile by uid through the inherited request call, sending a GET with a single
 * "uid" parameter; a null or empty uid sends nothing and only logs.
 */
package com.sina.weibo;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

public class UserInfoAPI extends AbsOpenAPI {

	private static final String TAG = UserInfoAPI.class.getName();

	private final String INTERFACE_URL = "https://api.weibo.com/2/users/show.json";

	/**
	 * 构造函数
	 * @param token 授权信息
	 */
	public UserInfoAPI(Oauth2AccessToken token) {
		super(token);
	}
	
	/**
	 * 根据uid获取用户信息
	 *
	 * @param uid 	用户ID
	 * @param listener request listener
	 */
	public void getUserInfo(String uid, RequestListener listener) {
		// When uid is null or empty the listener gets no callback at all, so callers must not wait
		// on one.
		if(!TextUtils.isEmpty(uid)){
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("uid", uid);
			request(INTERFACE_URL, parameters, "GET", listener);
		}else{
			LogUtil.d(TAG, "getUserInfo args error!");
		}
	}
}
