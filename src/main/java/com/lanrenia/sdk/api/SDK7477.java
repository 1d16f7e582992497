/*
 * Public entry point of the SDK: a lazily built singleton whose methods each forward their
 * arguments unchanged to one shared SdkDelegate, a DefaultSdkDelegate made on the first
 * getInstance call. It holds no other state, so behaviour and ordering rules live in the delegate.
 */
package com.lanrenia.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrenia.sdk.api.bean.AppInitParams;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.InitParams;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.delegate.DefaultSdkDelegate;
import com.lanrenia.sdk.delegate.SdkDelegate;

/**
 * SDK7477
 */
public class SDK7477 {

	// sdk 的版本号
	public static final int VERSION_CODE = 3124;
	// sdk 的版本名称
	public static final String VERSION_NAME = "3.1.24";

	private static SDK7477 INSTANCE = null;
	/**
	 * Static and set only inside getInstance, so any call on an instance obtained there reaches a
	 * delegate.
	 */
	private static SdkDelegate sdk;

	/**
	 * 获取SDK7477实例的方法。
	 * 
	 * @return SDK7477
	 */
	public static SDK7477 getInstance() {
		// Double-checked locking: the outer test skips the lock once the instance exists, the
		// inner one stops two threads from each creating one.
		if (INSTANCE == null) {
			synchronized (SDK7477.class) {
				if (INSTANCE == null) {
					INSTANCE = new SDK7477();
					if (sdk == null) {
						sdk = new DefaultSdkDelegate();
					}
				}
			}
		}
		return INSTANCE;
	}

	private SDK7477() {
	}

	public void exit(Context context) {
		sdk.showExitDialog(context);
	}

	/**
	 * 初始化SDK的方法
	 * 
	 * @param context 上下文
	 * @param params  初始化参数
	 */
	public void init(Context context, InitParams params) {
		// init goes to the delegate's initSdk, while onApplicationCreate goes to the delegate's
		// init method; the names do not line up.
		sdk.initSdk(context, params);
	}

	/**
	 * 登陆验证的方法
	 * 
	 * @param context 上下文
	 */
	public void login(Activity context) {
		// Login opens the delegate's user centre rather than calling a method named login.
		sdk.openUserCenter(context);
	}

	/**
	 * 注销的函数
	 * 
	 * @param context 上下文
	 */
	public void logout(Context context) {
		sdk.logout(context);
	}

	/**
	 * 广点通注册
	 * 
	 * @param app
	 * @param params
	 */
	public void onApplicationCreate(Application app, AppInitParams params) {
		sdk.init(app, params);
	}

	/**
	 * activity OnCreate 执行该方法
	 * 
	 * @param activity 上下文
	 */
	public void onCreate(Context activity, Bundle savedInstanceState) {
		sdk.onActivityCreate(activity, savedInstanceState);
	}

	public void onDestroy(Context activity) {
		sdk.onDestroy(activity);
	}

	public void onPause(Context activity) {
		sdk.onPause(activity);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		sdk.onPermissionResult(requestCode, permissions, grantResults);
	}

	public void onResume(Context activity) {
		sdk.onResume(activity);
	}

	/**
	 * 支付的方法
	 * 
	 * @param activity 上下文
	 * @param info     游戏角色相关信息
	 * @param params   支付订单相关信息
	 */
	public void pay(Context activity, GameRoleInfo info, OrderInfo params) {
		sdk.pay(activity, info, params);
	}

	public void reportRoleData(Context context, GameRoleInfo info) {
		sdk.reportRoleInfo(context, info);
	}
}
