/*
 * Builds signed report requests for each kind of event it is called for and POSTs them through one
 * lazily created instance. Each report method fills a parameter map, signs the fields added so far
 * with the configured key, appends unsigned device and SDK-version fields, and then hands the map
 * to sendReport. When a send fails at the transport level, sendReport stores the encoded
 * parameters in PrefsStore under the callback tag. Every report method then calls
 * resendCachedReports, which reposts any stored record for each endpoint URL and removes it once
 * the server answers with code 200.
 */
package com.lanrenia.sdk.report;

import android.text.TextUtils;

import com.lanrenia.sdk.analy.api.AnalyAgent;
import com.lanrenia.sdk.analy.api.data.RoleInfoBean;
import com.lanrenia.sdk.analy.data.model.BaseModel;
import com.lanrenia.sdk.analy.data.model.EmptyInfo;
import com.lanrenia.sdk.net.HttpCallback;
import com.lanrenia.sdk.net.HttpClient;
import com.lanrenia.sdk.net.ParamEncoder;
import com.lanrenia.sdk.util.AppLogger;
import com.lanrenia.sdk.util.DeviceInfoHelper;
import com.lanrenia.sdk.util.LogWrapper;
import com.lanrenia.sdk.util.PrefsStore;
import com.lanrenia.sdk.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报工具 不接受外部调用
 */
public class StatReporter {
	
	/**
	 * Lazily created in getInstance; it stays null until the first call.
	 */
	private static StatReporter instance=null;
	
	/**
	 * Double-checked: the unsynchronized null test skips the lock once an instance exists, and the
	 * second test inside the lock stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static StatReporter getInstance(){
		if (instance==null) {
			synchronized(StatReporter.class){
				if (instance==null) {
					instance=new StatReporter();
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so the instance handed out by getInstance is the only one.
	 */
	private StatReporter() {}

	/**
	 * POSTs params to url and reports the outcome only through logging and the failure store;
	 * nothing is returned, so callers cannot tell whether the send worked.
	 */
	public void sendReport(final AnalyAgent.AnalyConfig config,
			final String url, final Map<String, String> params) {
		HttpClient.post(url, params, new HttpCallback() {
			@Override
			public void onSuccess(String tag, Object response) {
				          // Calls toString on the response, so the callback must pass a non-null
				          // response.
				          LogWrapper.debug("cps----tag-->"+tag+"------response-->"+response.toString());
				// The response is cast to String, so the callback must deliver a String body;
				// EmptyInfo.parse turns it into a BaseModel whose code picks the log level below.
				BaseModel model = EmptyInfo.parse((String) response);
				// Code 200 counts as success, and -103 is logged at debug just like success. Any
				// other code, e.g. 500, is logged as a warning, and unlike a transport failure
				// nothing is stored for resending.
				if (model.getCode() == 200) {
					AppLogger.debug(tag + " collection success");
				} else if (model.getCode() == -103) {
					AppLogger.debug(model.getMessage());
				} else {
					AppLogger.warn(model.getMessage());
				}
			}

			@Override
			public void onFailure(String tag, Throwable throwable) {
				// Only transport failures reach here. The encoded params are then stored with the
				// tag as key, but resendCachedReports looks records up by endpoint URL, so a
				// record is retried only when the tag equals that URL.
				LogWrapper.error("cps----tag-->"+tag+"------Throwable-->"+throwable.getMessage());
				AppLogger.error(tag, throwable);
				// 保存上报错误记录
				PrefsStore.putString(config.mCxt,tag, ParamEncoder.encodeParams(params));
			}
		});
	}

	// 上报注册
	public void reportRegister(AnalyAgent.AnalyConfig config,String device, String uid, String username, String oaid){
		// Register report: seven identity fields are signed, then device and SDK-version extras
		// are added unsigned before the map goes to registerUrl.
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid",config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", device);
		params.put("os", "android");
		params.put("time", System.currentTimeMillis()+"");
		// SignUtil.sign sees only the entries put so far (gid, channel, uid, username, device, os,
		// time); moving a put above or below this line changes what the signature covers.
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		// oaid and every entry added after it are sent but are not part of the signature.
		params.put("oaid", oaid);
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code",DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator",DeviceInfoHelper.isEmulator(config.mCxt)+"");
		// The SDK version code and name are read from PrefsStore under fixed keys rather than
		// passed in as arguments.
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));
		// Sends first, then retries stored records. The retry reads PrefsStore at the moment it is
		// called, so it picks up only records that earlier failures have already written.
		sendReport(config,ServiceEndpoints.registerUrl,params);
		resendCachedReports(config);
	}

	//上报登录
	//loginUrl
	public void reportLogin (AnalyAgent.AnalyConfig config,String device,String uid,String username, String oaid) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// Uses the same parameter set and signing order as reportRegister; only the endpoint
		// differs (loginUrl).
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", device);
		params.put("os", "android");
		// time is the current millisecond count as a decimal string (13 digits) and is signed
		// along with the identity fields.
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));

		//发送请求
		sendReport(config, ServiceEndpoints.loginUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);
	}

	/**
	 * 上报试玩登陆
	 * 参数同登录
	 */
	public void reportTryPlay (AnalyAgent.AnalyConfig config, String device, String uid,String username, String oaid) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// Identical to reportLogin except that it posts to tryPlayUrl.
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", device);
		params.put("os", "android");
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));

		//发送请求
		sendReport(config, ServiceEndpoints.tryPlayUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);
	}



	//上报登出
	public void reportLogout (AnalyAgent.AnalyConfig config,String device, String uid,String username, String oaid) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// Logout puts no os field, so the signed set here has six entries: gid, channel, uid,
		// username, device and time.
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", device);
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));



		//发送请求
		sendReport(config, ServiceEndpoints.logoutUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);
	}
	///上报手机注册登录
	//register_trial_url
	public void reportTrialLogin (AnalyAgent.AnalyConfig config,String device, String uid,String username, String oaid) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// Uses the same fields and order as reportLogin, posted to loginTrialUrl.
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", device);
		params.put("os", "android");
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));

		//发送请求
		sendReport(config, ServiceEndpoints.loginTrialUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);
	}

	///上报手机登录
	public void reportPhoneLogin (AnalyAgent.AnalyConfig config,String device, String uid,String username, String oaid) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// Uses the same fields and order as reportLogin, posted to phoneLoginUrl.
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("device", device);
		params.put("os", "android");
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);

		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));


		//发送请求
		sendReport(config, ServiceEndpoints.phoneLoginUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);
	}

	//install_url
	public void reportDeviceInfo(AnalyAgent.AnalyConfig config, String device,
								 String imei, String mac, String androidId, String oaid) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// The device report carries no uid or username. Instead imei, mac and androidid join the
		// signed set, and the map goes to installUrl.
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("device", device);
		params.put("os", "android");
		params.put("imei", imei);
		params.put("mac", mac);
		params.put("androidid", androidId);
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));


		//发送请求
		sendReport(config, ServiceEndpoints.installUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);

	}

	/**
	 * 上报支付
	 */
	public void reportPayment(AnalyAgent.AnalyConfig config, String device,
							  String uid, String username,
							  String orderid, String paymoney, String oaid,
							  RoleInfoBean roleInfoBean
	) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// The payment report signs gid, channel, uid, username, orderid, paymoney, device and
		// time. It has no os field, and paymoney is passed through as the caller's string.
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("orderid", orderid);
		params.put("paymoney", paymoney);
		params.put("device", device);
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");

		//角色信息
		params.put("sid",roleInfoBean.getSid());
		// roleInfoBean must be non-null, because the getSid call just above dereferences it and
		// would throw NullPointerException. Its role fields go in unsigned, after the signature.
		params.put("sName",roleInfoBean.getsName());
		params.put("sStartTime",roleInfoBean.getsStartTime());
		params.put("roleName",roleInfoBean.getRoleName());
		params.put("roleId",roleInfoBean.getRoleId());
		params.put("createRoleTime",roleInfoBean.getCreateRoleTime());
		params.put("roleLevel",roleInfoBean.getRoleLevel());
		params.put("rolePower",roleInfoBean.getRolePower());
		params.put("roleCumulativeLoginDays",roleInfoBean.getRoleCumulativeLoginDays());
		params.put("roleLastLoginTime",roleInfoBean.getRoleLastLoginTime());
		params.put("roleAccumulatesRecharge",roleInfoBean.getRoleAccumulatesRecharge());
		params.put("roleRechargeDay",roleInfoBean.getRoleRechargeDay());
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));


		//发送请求
		sendReport(config, ServiceEndpoints.payLogUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);

	}

	/**
	 * 上报角色
	 */
	public void reportRoleInfo(AnalyAgent.AnalyConfig config,String uid, String username, String sid, String roleName, String level, String oaid,RoleInfoBean roleInfoBean) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// The role report signs gid, uid, username, sid, level and time, with no channel. sid and
		// level come from the arguments, while the remaining role fields come from roleInfoBean,
		// which must be non-null.
		params.put("gid", config.mAppID);
		params.put("uid", uid);
		params.put("username", username);
		params.put("sid", sid);
		params.put("level", level);
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// The role name passes through ParamEncoder.encode before it is stored, both here and as
		// roleName below, and it is not covered by sign.
		params.put("role", ParamEncoder.encode(roleName));

		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//角色信息
		params.put("sName",roleInfoBean.getsName());
		params.put("sStartTime",roleInfoBean.getsStartTime());
		params.put("roleName",ParamEncoder.encode(roleInfoBean.getRoleName()));
		params.put("roleId",roleInfoBean.getRoleId());
		params.put("createRoleTime",roleInfoBean.getCreateRoleTime());
		params.put("roleLevel",roleInfoBean.getRoleLevel());
		params.put("rolePower",roleInfoBean.getRolePower());
		params.put("roleCumulativeLoginDays",roleInfoBean.getRoleCumulativeLoginDays());
		params.put("roleLastLoginTime",roleInfoBean.getRoleLastLoginTime());
		params.put("roleAccumulatesRecharge",roleInfoBean.getRoleAccumulatesRecharge());
		params.put("roleRechargeDay",roleInfoBean.getRoleRechargeDay());
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));



		//发送请求
		sendReport(config, ServiceEndpoints.roleInfoV1Url, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);
	}

	//上报sdk版本信息
	public void reportSdkInfo(AnalyAgent.AnalyConfig config, String deviceUuid, int sdkVerCode, String sdkVerName, String oaid) {
		//构造参数
		Map<String, String> params = new HashMap<String, String>();
		// The SDK-info report signs the app and channel ids, device_uuid, the SDK version pair
		// from the arguments, a fixed cpssdk version pair, os and time, then posts to indexSdkUrl.
		params.put("gid", config.mAppID);
		params.put("channel", config.mChannelID);
		params.put("device_uuid", deviceUuid);
		// The int code becomes text through string concatenation, e.g. 12 becomes "12".
		params.put("sdk_vercode", sdkVerCode+"");
		params.put("sdk_vername", sdkVerName);
		// Literal values, signed like the rest and sent on every call whatever the arguments are.
		params.put("cpssdk_vercode", "196");
		params.put("cpssdk_vername", "1.9.6");
		params.put("os", "android");
		params.put("time", System.currentTimeMillis()+"");
		params.put(
				"sign",
				SignUtil.sign(
						params,
						config.mTGkey));
		params.put("oaid", oaid);
		// 拓展字段
		params.put("os_version_name", DeviceInfoHelper.getOsVersionName());
		params.put("os_version_code", DeviceInfoHelper.getOsVersionCode()+"");
		params.put("manufacturer", DeviceInfoHelper.getManufacturer());
		params.put("model", DeviceInfoHelper.getModel());
		params.put("isTablet", DeviceInfoHelper.isTablet(config.mCxt)+"");
		params.put("isEmulator", DeviceInfoHelper.isEmulator(config.mCxt)+"");
		//上传sdk版本
		params.put("sdk_version",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONCODE"));
		params.put("sdk_version_name",PrefsStore.getString(config.mCxt,"SPKEY_SDK_VERSIONNAME"));

		//发送请求
		sendReport(config, ServiceEndpoints.indexSdkUrl, params);

		// 开启一次发送缓存数据的异步任务
		resendCachedReports(config);
	}

	/**
	 * 重发本地缓存数据
	 */
	public void resendCachedReports(final AnalyAgent.AnalyConfig config) {
		// Looks up the stored record for each of ten endpoint URLs, defaulting to an empty string
		// when nothing is stored, then reposts each non-empty one.
		Map<String, String> cachedRequests = new HashMap<String, String>();
		// getStringWithDefault yields "" when nothing is stored under that URL, which the loop
		// below treats as no record.
		cachedRequests.put(ServiceEndpoints.installUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.installUrl,""));
		cachedRequests.put(ServiceEndpoints.registerUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.registerUrl,""));
		cachedRequests.put(ServiceEndpoints.loginUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.loginUrl,""));
		cachedRequests.put(ServiceEndpoints.tryPlayUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.tryPlayUrl,""));
		cachedRequests.put(ServiceEndpoints.logoutUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.logoutUrl,""));
		cachedRequests.put(ServiceEndpoints.payLogUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.payLogUrl,""));
		cachedRequests.put(ServiceEndpoints.roleInfoV1Url,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.roleInfoV1Url,""));
		cachedRequests.put(ServiceEndpoints.loginTrialUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.loginTrialUrl,""));
		cachedRequests.put(ServiceEndpoints.indexSdkUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.indexSdkUrl,""));

		cachedRequests.put(ServiceEndpoints.phoneLoginUrl,PrefsStore.getStringWithDefault(config.mCxt,ServiceEndpoints.phoneLoginUrl,""));

		//逐个发送缓存数据
		for (final Map.Entry<String, String> entry : cachedRequests.entrySet()) {
			// key and value are final copies so the anonymous callback can use the endpoint URL
			// when it removes the record.
			final String key = entry.getKey();
			final String value = entry.getValue();

			// An empty value means no failed send is stored for that endpoint, so nothing is
			// posted.
			if (TextUtils.isEmpty(value)) { continue; }

			// The stored string is appended directly to the endpoint URL with no separator added
			// here, and this post overload carries no parameter map, so any separator the request
			// needs has to be part of the stored encoding.
			HttpClient.post(key + value, new HttpCallback() {
				@Override
				public void onSuccess(String tag, Object resp) {
					BaseModel model = EmptyInfo.parse((String) resp);
					// Only code 200 deletes the record. Any other code leaves it stored, so the
					// next report call posts it again.
					if(model.getCode() == 200){
						AppLogger.debug(key + " remedy success");
						//发送成功后移除本地记录数据
						PrefsStore.removeKeys(config.mCxt, new String[]{key});
					}else{
						AppLogger.warn(model.getMessage());
					}
				}

				@Override
				public void onFailure(String url, Throwable throwable) {
					// A transport failure keeps the record, so it is retried on the next report
					// call.
					AppLogger.error(url, throwable);
				}
			});
		}
	}
}
