/*
 * Singleton that drives the login flow. login checks the session state and opens either the
 * auto-login or the manual login screen. onLoginSuccess records the session, fetches user switches
 * and app info, may show the password and bulletin dialogs, and starts the online and order-retry
 * timers. The handler field is created only in login and is used by the screen launchers, the
 * anti-addiction dialog, logout and showBulletins, so login must run before any of those.
 * loginInProgress blocks a second login while a launch is queued, and forceLogin carries the
 * caller's choice on to onLoginSuccess.
 */
package com.lanrenia.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lanrenia.sdk.SdkError;
import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.data.CacheHelper;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.db.OrderDao;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.AppInfoBean;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.net.bean.PayH5OrderBean;
import com.lanrenia.sdk.net.bean.StatusBean;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ActivityUtils;
import com.lanrenia.sdk.util2.ResourceUtils;
import com.lanrenia.sdk.util2.crypto.CryptoUtils;

import java.util.List;

public class LoginHelper {
	private static volatile LoginHelper instance;
	private Handler handler;
	/**
	 * Set when a login screen launch is queued and cleared inside the posted runnable; logout also
	 * clears it.
	 */
	private boolean loginInProgress = false;
	/**
	 * Holds the forceLogin value of the last accepted login call; onLoginSuccess skips the
	 * anti-addiction dialog when it is true.
	 */
	private boolean forceLogin = false;
	// 累计当前在线时长(秒)
	int onlineCount = 0;
	// 夜间防沉迷提示是否已弹出
	boolean nightTipShown;

	private LoginHelper() {
	}

	/**
	 * 显示 防沉迷系统 Fragment
	 * 
	 * @param context
	 *            Activity上下文
	 */
	private void showTeenagerDialog(final Context context) {

		// Only users with the addiction switch on who are not yet real-name verified see this screen.
		if (SessionManager.getInstance().getConfig().getAddiction_switch()
				&& !SessionManager.getInstance().getUserInfo().isRealName()) {
			// Posts through the handler created by the last login call, so this path depends on
			// login having run.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, SDKActivity.class);
					intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
					intent.putExtra("KEY_CANCELABLE", false);
					intent.putExtra("KEY_FRAGMENT_TAG",
							"TeenagerFragmet");
					if (!(context instanceof Activity)
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					ActivityUtils.startActivityWithTransition(context, intent,
							ResourceUtils.getAnimResId("sdk7477_fade_in"),
							ResourceUtils.getAnimResId("sdk7477_fade_out"));
				}
			});
		}
	}

	/**
	 * 显示设置登录密码 Fragment
	 * 
	 * @param context
	 *            Activity上下文
	 */
	private void showSetPasswordIfNeeded(final Context context) {
		// When ifSetPwd is false, the password screen is started first; the bulletin request below
		// runs in either case.
		if (!SessionManager.getInstance().getUserInfo().ifSetPwd()) {
			Intent intent = new Intent(context, SDKActivity.class);
			intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_FRAGMENT_TAG", "ChangePByPFragment");
			if (!(context instanceof Activity)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ActivityUtils.startActivityWithTransition(context, intent, ResourceUtils.getAnimResId("sdk7477_fade_in"),ResourceUtils.getAnimResId("sdk7477_fade_out"));
		}
		// 公告弹窗
		showBulletins(context);
	}

	/**
	 * 启动自动登录 Fragment
	 * 
	 * @param context
	 *            Activity上下文
	 */
	private void startAutoLogin(final Context context) {
		// Set before the delayed post, so a login call during the delay is rejected as in
		// progress.
		loginInProgress = true;
		// isCocosRuntime looks the class up on every call; in a Cocos runtime the launch waits
		// 3000 ms instead of 1 ms.
		long delay = isCocosRuntime() ? 3000 : 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, SDKActivity.class);
				intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
				intent.putExtra("KEY_CANCELABLE", false);
				intent.putExtra("KEY_FRAGMENT_TAG",
						"AutoLoginFragment");
				if (!(context instanceof Activity)
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				ActivityUtils.startActivityWithTransition(context, intent,
						ResourceUtils.getAnimResId("sdk7477_fade_in"),
						ResourceUtils.getAnimResId("sdk7477_fade_out"));
				// Cleared only after the start call returns, so the guard covers the whole delay.
				loginInProgress = false;
			}
		}, delay);
	}

	/**
	 * 启动登录 Fragment
	 * 
	 * @param context
	 *            Activity上下文
	 */
	private void startLoginFragment(final Context context) {
		// Same guard as in startAutoLogin; logout also reaches this method.
		loginInProgress = true;
		long delay = isCocosRuntime() ? 3000 : 1;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, SDKActivity.class);
				intent.putExtra("KEY_THEME", BaseActivity.THEME_DIALOG);
				intent.putExtra("KEY_CANCELABLE", false);
				intent.putExtra("KEY_FRAGMENT_TAG", "LoginFragment");
				if (!(context instanceof Activity)
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				ActivityUtils.startActivityWithTransition(context, intent,
						ResourceUtils.getAnimResId("sdk7477_fade_in"),
						ResourceUtils.getAnimResId("sdk7477_fade_out"));
				loginInProgress = false;
			}
		}, delay);
	}

	public static LoginHelper getInstance() {
		if (instance == null) {
			synchronized (LoginHelper.class) {
				if (instance == null) {
					instance = new LoginHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 判断当前是否为Cocos运行环境
	 */
	private boolean isCocosRuntime() {
		// The lookup succeeding means the Cocos activity class is on the classpath; any exception,
		// not only ClassNotFoundException, counts as not Cocos and is logged.
		try {
			Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
			return true;
		} catch (Exception e) {
			SdkError error = new SdkError(
					SdkError.ErrorType.NOT_COCOS_CLASS);
			LogUtils.logInfo(error.getMessage() + "->" + e.getMessage());
			return false;
		}
	}

	/**
	 * 用户注销
	 */
	public void logout(Activity activity) {
		// Cleared so that a later login call is not rejected; startLoginFragment below sets it
		// again until its launch runs.
		loginInProgress = false;
		// 记录注销状态
		AnalysisHelper.getInstance().onLogout(
				SessionManager.getInstance().getUserInfo().getUid(),
				SessionManager.getInstance().getUserInfo().getUsername());
		SessionManager.getInstance().setLoggedIn(false);
		// Reuses the handler from the last login call and, unlike login, skips the initialization
		// and already-logged-in checks.
		startLoginFragment(activity);
		PrefsUtils.putString(activity, "CASH_READED_IDS", "");
		PrefsUtils.putString(activity, "NOTICE_READED_IDS", "");
	}

	/**
	 * 拉取用户游戏开关信息
	 */
	private void fetchUserSwitches(final Context context, String auth, String uid) {
		ServerApi.getInstance().initApp(context, auth, uid, new ResponseListener() {
			@Override
			public void onSuccess(Object o) {
				// The response arrives as an encrypted string; it is decrypted with the app key
				// and then mapped by Gson to StatusBean.
				String response = (String) o;
				Gson gson = new Gson();
				StatusBean statusBean = gson.fromJson(CryptoUtils.decrypt(getAppKey(context),response), StatusBean.class);
				LogUtils.logInfo("用户开关信息-->" + statusBean.toString());
				SessionManager.getInstance().setStatusInfo(statusBean);
			}

			@Override
			public void onError(String error) {
				LogUtils.logError(error);
			}

		});
	}

	/**
	 * 获取应用信息
	 */
	private void fetchAppInfo(Context context, String auth) {
		ServerApi.getInstance().getAppInfo(context, auth,
				new ResponseListener<AppInfoBean>() {
					@Override
					public void onSuccess(AppInfoBean response) {
						SessionManager.getInstance().setAppInfo(response);
					}

					@Override
					public void onError(String error) {
						LogUtils.logInfo("get appinfo-->onFailure: " + error);
					}
				});
	}

	/**
	 * The decryption key is the first 16 characters of the stored app key.
	 */
	private String getAppKey(Context context) {
		return PrefsUtils.getString(context, "7477_appkey",
				"").substring(0, 16);
	}

	public void loginNormal(Activity activity) {
		login(activity, false);
	}

	/**
	 * 用户登录
	 */
	public void login(final Activity activity, boolean forceLogin) {
		// When a user is already logged in, the call is only logged as a repeat, with no notifier
		// callback.
		if (SessionManager.getInstance().isLogin()) {
			SdkError error = new SdkError(SdkError.ErrorType.LOGIN_REPEAT);
			LogUtils.logError(error.getErrorMsg() + " -- errcode ="
					+ error.getErrorCode());
			return;
		}

		// A launch is already queued, so this call is logged and dropped.
		if (loginInProgress) {
			SdkError error = new SdkError(SdkError.ErrorType.LOGIN_ING);
			LogUtils.logError(error.getErrorMsg() + " -- errcode:"
					+ error.getErrorCode());
			return;
		}
		// Stored only once the checks above pass, so a rejected call keeps the flag that
		// onLoginSuccess reads later.
		this.forceLogin = forceLogin;
		// The username is cleared before the flow starts; onLoginSuccess sets it again from the
		// result.
		SessionManager.getInstance().setUsername("");
		// Each accepted call makes a new main-looper handler that replaces the one the launchers
		// and showBulletins post to.
		handler = new Handler(Looper.getMainLooper());
		if (SessionManager.getInstance().isInitialized()) { // 判断sdk是否初始化完成
			// A forced login always opens the manual screen, even when auto-login is stored.
			if (forceLogin) {
				startLoginFragment(activity);
			} else {
				boolean isAutoLogin = PrefsUtils.getBoolean(
						activity, "IS_AUTO_LOGIN", false);
				if (isAutoLogin) { // 自动登录
					startAutoLogin(activity);
				} else { // 手动登录
					startLoginFragment(activity);
				}
			}
		} else {
			// If the SDK is not initialized, the failure goes to the init notifier, not to the
			// login notifier.
			SdkError error = new SdkError(
					SdkError.ErrorType.LOGIN_INIT_ERROR);
			LogUtils.logError(error.getMessage());
			SDK7477Notifier.getInstance().getInitNotifier().onFailed(error);
		}
	}

	/**
	 * 设置登录用户信息
	 */
	public void onLoginSuccess(final Context context, LoginResult result) {
		// The login notifier is called before the session fields below are set.
		SDK7477Notifier.getInstance().getLoginNotifier().onSuccess(result);
		SessionManager.getInstance().setLoggedIn(true);
		SessionManager.getInstance().setUsername(result.getUsername());
		SessionManager.getInstance().saveAuth(result.getAuth());
		PrefsUtils.putBoolean(context, "IS_ALREADY_REGISTER", true);
		// 添加自动登录
		CacheHelper.put("AUTO_LOGIN_INFO", result);

		// 拉取用户开关信息
		fetchUserSwitches(context, result.getAuth(), result.getUid());

		// 拉取应用信息
		fetchAppInfo(context, result.getAuth());

		// This call also requests bulletins after the optional password screen.
		showSetPasswordIfNeeded(context);

		// 显示防沉迷提示
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The field is read when the runnable runs one second later, so a forced login
				// skips the dialog.
				if (!forceLogin) {
					showTeenagerDialog(context);
				}
			}
		}, 1000);

		// 启动在线计时器线程
		new Thread(new OnlineTimeRunner(this, context)).start();
		// 启动成功订单提交线程
		new Thread(new OrderRetryRunner(this, context)).start();

	}

	/**
	 * 将H5订单提交到服务端
	 */
	public void submitPayOrder(final Context context, final PayH5OrderBean payOrder) {
		// A null order is ignored without a callback.
		if (payOrder == null) {
			return;
		} else {
			ServerApi.getInstance().reportPayLog(context,
					payOrder.getUid(), payOrder.getUsername(),
					payOrder.getOrderId(), payOrder.getPayMoney(),
					new ResponseListener<String>() {
						@Override
						public void onSuccess(String response) {
							// Once the server accepts the report, the order is removed from the
							// local table so the retry timer does not send it again.
							OrderDao.getInstance(context).deleteOrder(payOrder);

							// Cached REPORT_THIRD order info is preferred; without it, a minimal
							// OrderInfo is built from the H5 order, with the amount parsed from
							// the pay money string.
							OrderInfo orderInfo = CacheHelper.get("REPORT_THIRD");
							if (orderInfo == null) {
								orderInfo = new OrderInfo();
								orderInfo.setProductName("");
								orderInfo.setProductID(payOrder.getOrderId());
								orderInfo.setCurrencyCode("CN");
								orderInfo.setAmount(Double.parseDouble(payOrder.getPayMoney()));
							}
							AnalysisHelper.getInstance().onPaymentSuccess(context,
									SessionManager.getInstance().getUserInfo().getUid(),
									SessionManager.getInstance().getUserInfo().getUsername(), orderInfo, new GameRoleInfo(),true);
						}

						@Override
						public void onError(String errMessage) {
							// Each failure adds one to the order's times counter, and at 14 or
							// more the order is dropped. Example: an order at 13 fails, becomes 14
							// and is updated; the next retry pass then deletes it without sending.
							if (payOrder.getTimes() >= 14) {
								OrderDao.getInstance(context).deleteOrder(payOrder);
							} else {
								payOrder.setTimes(payOrder.getTimes() + 1);
								OrderDao.getInstance(context).updateOrder(payOrder);
							}
						}
					});
		}
	}

	/**
	 * 显示角标公告
	 */
	public void showBulletins(final Context context) {
			// Requests bulletins with the session token; a failed request is ignored.
			ServerApi.getInstance().getUserNotice(context,
					SessionManager.getInstance().getToken(),
					new ResponseListener<List<BulletinBean>>() {
						@Override
						public void onSuccess(final List<BulletinBean> list) {
							// Posts through the handler, so login must have run first.
							if (list != null && !list.isEmpty()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (list != null) {
											for (BulletinBean bulletinBean : list) {
												// Each bulletin is marked type 0x02 and gets its own
												// start call, in list order.
												bulletinBean.BulletinType = 0x02;
												Intent intent = new Intent(
														context,
														SDKActivity.class);
												intent.putExtra(
														"KEY_THEME",
														BaseActivity.THEME_DIALOG);
												intent.putExtra(
														"KEY_CANCELABLE",
														false);
												intent.putExtra(
														"KEY_FRAGMENT_TAG",
														"BulletinFragment");
												intent.putExtra("DATAS",
														bulletinBean);
												if (!(context instanceof Activity)
														&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												}
												ActivityUtils
														.startActivityWithTransition(
																context,
																intent,
																ResourceUtils
																		.getAnimResId("sdk7477_fade_in"),
																ResourceUtils
																		.getAnimResId("sdk7477_fade_out"));
											}
										}
									}
								});
							}
						}

						@Override
						public void onError(String error) {
						}
					});
	}
}
