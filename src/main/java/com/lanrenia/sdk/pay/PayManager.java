/*
 * Singleton that runs in-app payments through three paths and reports each outcome to one
 * PayCallback. Ipaynow payments go through the plugin's result listener. Alipay runs PayTask on a
 * worker thread and posts back to the UI thread. Web and WeChat H5 payments open SDKActivity,
 * whose outcome returns as a broadcast to the shared PayResultReceiver. init must run before
 * payWithIpaynow and startWebPay, since it creates the plugin and registers the receiver they use.
 * Each pay call overwrites the stored callback, so only the latest request hears results.
 */
package com.lanrenia.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.net.bean.PayBean;
import com.lanrenia.sdk.ui.SDKActivity;
import com.lanrenia.sdk.ui.base.BaseActivity;
import com.lanrenia.sdk.util2.CommonUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.util2.ToastUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager{

	/**
	 * Volatile so the double-checked locking in getInstance never publishes a partly built object.
	 */
	private static volatile PayManager instance;

	private PreSignMessageUtil preSignUtil;
	private IpaynowPlugin ipaynowPlugin;
	/**
	 * Static, so one registration is shared by all callers; null means no receiver is currently
	 * registered.
	 */
	private static PayResultReceiver resultReceiver;
	private PayCallback callback;

	private PayManager() {
		preSignUtil = new PreSignMessageUtil();
	}

	public interface PayCallback {
		void onSuccess(String msg);

		void onFailure(String msg);

		void onCancel(String msg);
	}

	/**
	 * Clearing the field lets a later init or registerResultReceiver register a fresh receiver
	 * instead of being skipped by their null check.
	 */
	public void unregisterResultReceiver(Activity context) {
		if (resultReceiver != null) {
			context.unregisterReceiver(resultReceiver);
			resultReceiver = null;
			LogUtils.logDebug("unregisterReceiver");
		}
	}

	/**
	 * Same registration as init without the plugin setup; the null check keeps at most one
	 * receiver registered at a time.
	 */
	public void registerResultReceiver(Activity context) {
		if (resultReceiver == null) {
			resultReceiver = new PayResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lanrenia.pay.action");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			context.registerReceiver(resultReceiver, filter);

			LogUtils.logInfo("registerReceiver");
		}
	}

	public static PayManager getInstance() {
		if (instance == null) {
			synchronized (PayManager.class) {
				if (instance == null) {
					instance = new PayManager();
				}
			}
		}
		return instance;

	}

	/**
	 * Requires init to have set ipaynowPlugin. Response codes map as follows: "00" success, "02"
	 * cancel, "01" failure with error code and message, "03" failure with message, anything else
	 * failure marked unknown.
	 */
	public void payWithIpaynow(Context context, String tradeNo, PayCallback callback) {
		this.callback = callback;
		String newTradeNo=tradeNo;
		// 商户保留信息MHTRESERVED 需要编码处理
		if (!TextUtils.isEmpty(preSignUtil.mhtReserved) && tradeNo.contains(preSignUtil.mhtReserved)) {
			// Every occurrence of mhtReserved in tradeNo is swapped for its URL-encoded form; if
			// it is empty or absent, tradeNo is passed unchanged.
			newTradeNo = tradeNo.replace(preSignUtil.mhtReserved, CommonUtils.urlEncode(preSignUtil.mhtReserved));
		}
		ipaynowPlugin.setCallResultReceiver(new ReceivePayResult() {
			@Override
			public void onIpaynowTransResult(ResponseParams responseParams) {
				String respCode = responseParams.respCode;
				String errorCode = responseParams.errorCode;
				String respMsg = responseParams.respMsg;

				if (PayManager.this.callback != null) {
					if (respCode.equals("00")) {
						PayManager.this.callback.onSuccess("");
					} else if (respCode.equals("02")) {
						PayManager.this.callback.onCancel("");
					} else if (respCode.equals("01")) {
						PayManager.this.callback.onFailure("错误码:" + errorCode + "原因:" + respMsg);
					} else if (respCode.equals("03")) {
						PayManager.this.callback.onFailure("原因:" + respMsg);
					} else {
						// 其他状态
						PayManager.this.callback.onFailure("支付结果未知,respCode=" + respCode + ",respMsg=" + respMsg);
					}
				}
			}
		}).pay(newTradeNo);

	}
	public void init(Activity context) {
		ipaynowPlugin = IpaynowPlugin.getInstance().init(context);
		if (resultReceiver == null) {
			resultReceiver = new PayResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.lanrenia.pay.action");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			context.registerReceiver(resultReceiver, filter);

			LogUtils.logInfo("注册网页支付广播");
		}
	}
	/**
	 * Relies on resultReceiver already being registered by init or registerResultReceiver, because
	 * the callback is handed to it directly. The page's outcome later arrives there as a
	 * broadcast.
	 */
	public void startWebPay(Activity context,String url,PayCallback callback) {
		this.callback=callback;
		resultReceiver.setCallback(callback);
		Intent intent = new Intent(context, SDKActivity.class);
		intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
		intent.putExtra("KEY_CANCELABLE", false);
		intent.putExtra("KEY_FRAGMENT_TAG", "WebFragment");
		Bundle bundle = new Bundle();
		bundle.putString("KEY_FRAGMENT_WEB_URL", url);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * Only logs the returned intent; no payment callback is fired from here.
	 */
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		if (data == null) {
			return;
		}

		LogUtils.logDebug(data.toString());
	}

	/**
	 * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread, and every
	 * outcome is posted back with runOnUiThread so callbacks run on the main thread. Any status
	 * other than "9000" or "6001" is reported as a failure with the raw status as the message.
	 */
	public void payWithAlipay(final Activity activity, final String payInfo, final PayCallback callback) {
		this.callback = callback;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);
				PayResult payResult = new PayResult(result);
				LogUtils.logDebug("resultInfo-->" + payResult.toString());
				LogUtils.logDebug("resultInfo-->" + payResult.getMemo());
				final String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (PayManager.this.callback != null) {
								PayManager.this.callback.onSuccess("支付成功");

							}
						}
					});

				} else if ("6001".equals(resultStatus)) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (PayManager.this.callback != null) {
								PayManager.this.callback.onCancel("用户取消");

							}
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (PayManager.this.callback != null) {
								PayManager.this.callback.onFailure(resultStatus);

							}

						}
					});
				}
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	/**
	 * Scans every installed package for the WeChat package name; returns true on the first match,
	 * false if the list is null or holds no match.
	 */
	public static boolean isWechatInstalled(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0); // 获取手机里面所有已安装的包
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				if (installedPackages.get(i).packageName.equals("com.tencent.mm")) { // 对比包名
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Proceeds only when WeChat is installed; otherwise it toasts and finishes mActivity.
	 * orderinfo must be JSON holding pay_referer and pay_url. These, with the order id, amount,
	 * order info and role info, go to WechatH5PayFragment, and then mActivity is finished.
	 */
	public void payWithWechatH5(Activity mActivity, PayBean  bean, OrderInfo info, GameRoleInfo roleInfo) {
		// Toasts use the application context so they can still show after mActivity is finished.
		Context mContext=mActivity.getApplication().getApplicationContext();
		if (isWechatInstalled(mActivity)) {
			Intent intent = new Intent(mActivity, SDKActivity.class);
			intent.putExtra("KEY_THEME", BaseActivity.THEME_FULL_SCREEN);
			intent.putExtra("KEY_CANCELABLE", false);
			intent.putExtra("KEY_FRAGMENT_TAG", "WechatH5PayFragment");
			Bundle bundle = new Bundle();
			String orderinfo = bean.getOrderinfo();
			try {
				JSONObject jsonObject = new JSONObject(orderinfo);

				bundle.putString("PAY_REFERRER", jsonObject.getString("pay_referer"));
				bundle.putString("KEY_PAY_URL", jsonObject.getString("pay_url"));
				bundle.putString("PAY_H5_ORDERID", bean.getOrder_id());
				bundle.putString("PAY_H5_AMOUNT", String.valueOf(info.getAmount()));
				bundle.putSerializable("PAY_ORDER_INFO", info);
				bundle.putSerializable("PAY_GAME_INFO", roleInfo);
			} catch (JSONException e) {
				ToastUtils.showShortToast(mContext, "订单信息错误");
				return;
			}
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
			mActivity.finish();
		} else {
			ToastUtils.showShortToast(mContext, "用户未安装微信");
			mActivity.finish();

		}
	}
}
