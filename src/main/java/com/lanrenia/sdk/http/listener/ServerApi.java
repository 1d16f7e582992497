/*
 * Wraps the SDK's backend calls behind one shared instance whose methods each start an
 * asynchronous request and report back through a ResponseListener. Most methods build a HashMap of
 * form fields, some filled from SessionManager's token or user at call time, and pass it with a
 * fixed endpoint to HttpManager.enqueueWithParams along with a JsonCallback typed to the bean the
 * caller expects. That callback only forwards, handing the parsed object to onSuccess and reducing
 * any exception to its message for onError. downloadBytes goes through a raw OkHttp Callback
 * instead, and reportPayLog sends a signed GET through the legacy AsyncHttpGet and reads a numeric
 * code from the reply. The class keeps no request state of its own, so calls can be issued in any
 * order; ordering only matters where one flow's result, such as a login token, feeds the next
 * call's arguments.
 */
package com.lanrenia.sdk.http.listener;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.http.legacy.AsyncHttpGet;
import com.lanrenia.sdk.http.legacy.HttpCallback;
import com.lanrenia.sdk.http.HttpManager;
import com.lanrenia.sdk.http.JsonCallback;
import com.lanrenia.sdk.http.legacy.SignUtil;
import com.lanrenia.sdk.net.bean.AppInfoBean;
import com.lanrenia.sdk.net.bean.BulletinBean;
import com.lanrenia.sdk.net.bean.CardBean;
import com.lanrenia.sdk.net.bean.CashBean;
import com.lanrenia.sdk.net.bean.CoinBean;
import com.lanrenia.sdk.net.bean.CurrencyBean;
import com.lanrenia.sdk.net.bean.CurrencySuccessBean;
import com.lanrenia.sdk.net.bean.DataBean;
import com.lanrenia.sdk.net.bean.LoginNetResult;
import com.lanrenia.sdk.net.bean.MobileCoinBean;
import com.lanrenia.sdk.net.bean.PayBean;
import com.lanrenia.sdk.net.bean.PayRecordDetailBean;
import com.lanrenia.sdk.net.bean.UserInfo;
import com.lanrenia.sdk.util2.ChannelUtils;
import com.lanrenia.sdk.util2.DeviceUtils;
import com.lanrenia.sdk.util2.LogUtils;
import com.lanrenia.sdk.data.PrefsUtils;
import com.lanrenia.sdk.data.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ServerApi {

    /**
     * Marked volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, not a half-published reference.
     */
    private static volatile ServerApi instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each constructing one.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new ServerApi();
                    new Gson();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the shared instance.
     */
    private ServerApi() {

    }

    /**
     * Fetches a URL and hands the whole body to the listener as one byte array, so the full
     * response is held in memory. Only transport and read failures reach onError. Under OkHttp any HTTP
     * status, including error codes, arrives in onResponse, and this method delivers that body as
     * bytes without exposing the status.
     */
    public void downloadBytes(String url, final ResponseListener<byte[]> listener) {
        HttpManager.getInstance().enqueueUrl(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // IOException.getMessage may be null, so listeners must accept a null error text.
                listener.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                assert response.body() != null;
                try {
                    // ResponseBody.bytes reads the whole stream and closes it; an IOException
                    // raised mid-read is caught here and sent to onError instead of leaving
                    // onResponse.
                    listener.onSuccess(response.body().bytes());
                } catch (IOException e) {
                    listener.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param context
     * @param phone
     * @param code
     * @param loginType
     * @param password
     * @param listener
     */
    public void loginByPhoneCode(Context context, String phone, String code, String loginType, String password, final ResponseListener<LoginNetResult> listener) {
        // Keys are the wire field names the server reads. The password travels with the SMS code,
        // and login_type is passed through unchanged; online_time is read from SessionManager when
        // the call is made, not when the listener fires.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("login_type", loginType);
        map.put("password", password);
        map.put("online_time", SessionManager.getInstance().getOnlineTime());

        // The type argument of JsonCallback names the bean the body is turned into, and it must
        // match the listener's type because onSuccess hands the object over unchanged.
        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/phoneCodeLogin", map, new JsonCallback<LoginNetResult>() {
            @Override
            public void onSuccess(LoginNetResult result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                // Only the message survives; the exception type and cause are dropped, and the
                // text may be null.
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 通过账号注册
     *
     * @param context
     * @param username
     * @param password
     * @param realname
     * @param idcard
     * @param listener
     */
    public void registerAccount(@NonNull final Context context, String username, String password, String realname, String idcard, final ResponseListener<LoginResult> listener) {
        // Sends real name and ID card with the new credentials in one request, and unlike the
        // login calls it adds no online_time. The listener receives the api.bean LoginResult
        // rather than the LoginNetResult that the login methods return.
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("realname", realname);
        map.put("idcard", idcard);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/accountRegister", map, new JsonCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 帐号登录
     *
     * @param context
     * @param username
     * @param password
     * @param listener
     */
    public void accountLogin(Context context, String username, String password, final ResponseListener<LoginNetResult> listener) {
        // Username and password login; like the other login paths it attaches the session's
        // current online_time so the server receives it with each sign-in.
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("online_time", SessionManager.getInstance().getOnlineTime());

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/accountLogin", map, new JsonCallback<LoginNetResult>() {
            @Override
            public void onSuccess(LoginNetResult result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 自动登录
     *
     * @param context
     * @param uid
     * @param username
     * @param auth
     * @param listener
     */
    public void autoLogin(Context context, String uid, String username, String auth, final ResponseListener<LoginNetResult> listener) {
        // Re-logs in from stored credentials: the caller supplies uid, username and the auth token
        // instead of a password, and online_time is added from the session.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("username", username);
        map.put("auth", auth);
        map.put("online_time", SessionManager.getInstance().getOnlineTime());

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/autoLogin", map, new JsonCallback<LoginNetResult>() {
            @Override
            public void onSuccess(LoginNetResult result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 找回密码
     *
     * @param context
     * @param phone
     * @param password
     * @param code
     * @param listener
     */
    public void findPassword(Context context, String phone, String password, String code, final ResponseListener<String> listener) {
        // Identifies the account by phone number plus SMS code rather than by an auth token, so it
        // works without a login session.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("code", code);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/modify/findPwd", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }


    /**
     * 绑定手机号
     *
     * @param context
     * @param auth
     * @param phone
     * @param code
     * @param listener
     */
    public void bindPhone(Context context, String auth, String phone, String code, final ResponseListener<String> listener) {
        // Needs both the session token (auth) and an SMS code for the phone being bound.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("phone", phone);
        map.put("code", code);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/modify/bindPhone", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }


    /**
     * 修改密码
     *
     * @param context
     * @param auth
     * @param password
     * @param repassword
     * @param listener
     */
    public void changePassword(Context context, String auth, String password, String repassword, final ResponseListener<String> listener) {
        // Sends both password and repassword as given; this method does not compare them itself.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("password", password);
        map.put("repassword", repassword);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/modify/changePwd", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 设置登录密码
     *
     * @param context
     * @param auth
     * @param uid
     * @param password
     * @param repassword
     * @param listener
     */
    public void setPassword(Context context, String auth, String uid, String password, String repassword, final ResponseListener<String> listener) {
        // Unlike changePassword it also sends uid alongside auth, for accounts that have no login
        // password yet.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("uid", uid);
        map.put("password", password);
        map.put("repassword", repassword);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/modify/setPwd", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取用户信息
     * @param context
     * @param uid
     * @param listener
     */
    public void getUserInfo(Context context, String uid, final ResponseListener<UserInfo> listener) {
        // Looks the user up by uid alone; no auth token is attached.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/userinfo", map, new JsonCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 设置二级密码
     *
     * @param context
     * @param secPassword
     * @param listener
     */
    public void setSecPassword(Context context, String secPassword, final ResponseListener<String> listener) {
        // getUserInfo() is never null; before login it is an empty user, so uid and username go
        // out empty.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", SessionManager.getInstance().getUserInfo().getUid());
        map.put("sec_pwd", secPassword); // 二级密码
        map.put("username", SessionManager.getInstance().getUserInfo().getUsername());

        // Both identity fields were read from SessionManager above, so calling this before the
        // session holds the user sends that user's values as they stand at call time.
        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/setSecPassword", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 验证二级密码
     *
     * @param context
     * @param secPassword
     * @param listener
     */
    public void checkSecPassword(Context context, String secPassword, final ResponseListener<String> listener) {
        Map<String, Object> map = new HashMap<>();
        // Sends only uid from the session and the secondary password, with no token or username,
        // and a success callback means the server accepted the check.
        map.put("uid", SessionManager.getInstance().getUserInfo().getUid());
        map.put("sec_pwd", secPassword); // 二级密码

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/checkSecPwd", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 修改二级密码
     *
     * @param context
     * @param phone
     * @param code
     * @param secPassword
     * @param listener
     */
    public void modifySecPassword(Context context, String phone, String code, String secPassword, final ResponseListener<String> listener) {
        Map<String, Object> map = new HashMap<>();
        // Resets the secondary password through an SMS code on the phone, taking the auth token
        // from the session instead of a parameter; updateSecPassword is the variant that proves
        // the old value instead.
        map.put("auth", SessionManager.getInstance().getToken());
        map.put("phone", phone);
        map.put("code", code);
        map.put("sec_pwd", secPassword); // 新的二级密码

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/modifySecPwd", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 通过旧二级密码更新二级密码
     *
     * @param context
     * @param oldSecPassword
     * @param secPassword
     * @param listener
     */
    public void updateSecPassword(Context context, String oldSecPassword, String secPassword, final ResponseListener<String> listener) {
        Map<String, Object> map = new HashMap<>();
        // Proves ownership with the old secondary password rather than an SMS code, again pulling
        // the token from SessionManager.
        map.put("auth", SessionManager.getInstance().getToken());
        map.put("old_sec_pwd", oldSecPassword);
        map.put("sec_pwd", secPassword);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/updateSecPwd", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 绑定身份证
     *
     * @param context
     * @param auth
     * @param idcard
     * @param realname
     * @param code
     * @param listener
     */
    public void bindIdcard(Context context, String auth, String idcard, String realname, String code, final ResponseListener<String> listener) {
        // Sends ID card, real name and SMS code together with the caller-supplied token.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("idcard", idcard);
        map.put("realname", realname);
        map.put("code", code);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/modify/bindIdcard", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取app相关的信息
     *
     * @param context
     * @param auth
     * @param listener
     */
    public void getAppInfo(Context context, String auth, final ResponseListener<AppInfoBean> listener) {
        // Fetches app configuration for the given token and forwards the parsed AppInfoBean
        // unchanged.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/app/appinfo", map, new JsonCallback<AppInfoBean>() {
            @Override
            public void onSuccess(AppInfoBean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取短信验证码
     *
     * @param context
     * @param source
     * @param listener
     */
    public void sendSmsCode(Context context, String source, String phone, String vfcode, final ResponseListener<String> listener) {
        // The source value is passed through as given and vfcode goes alongside the phone number;
        // neither is checked here.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("vfcode", vfcode);
        map.put("source", source);

        // The body is parsed as a list of strings only to detect success; its contents are not
        // used.
        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/send/sendSmsCode", map, new JsonCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                // Callers always get an empty string on success, so this call signals only that a
                // code was sent, never any returned data.
                listener.onSuccess("");
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取消息列表
     *
     * @param context
     * @param auth
     * @param listener
     */
    public void getBulletinList(Context context, String auth, final ResponseListener<List<BulletinBean>> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);

        // Returns the token holder's message list as parsed BulletinBean items; an empty list
        // reaches the listener as whatever the parse produced.
        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/operate/messageList", map, new JsonCallback<List<BulletinBean>>() {
            @Override
            public void onSuccess(List<BulletinBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取消息详情
     *
     * @param context
     * @param auth
     * @param msgId
     * @param listener
     */
    public void getBulletinDetail(Context context, String auth, String msgId, final ResponseListener<BulletinBean> listener) {
        // Needs both the token and the message id of one entry from the list call.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("msg_id", msgId); // 消息ID

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/operate/messageDetail", map, new JsonCallback<BulletinBean>() {
            @Override
            public void onSuccess(BulletinBean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 初始化app
     *
     * @param context
     * @param auth
     * @param uid
     * @param listener
     */
    public void initApp(Context context, String auth, String uid, final ResponseListener<String> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("uid", uid); // 用户uid

        // Parsed as a DataBean wrapper even though the listener is typed String.
        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/app/init", map, new JsonCallback<DataBean>() {
            @Override
            public void onSuccess(DataBean result) {
                // Only the wrapper's data field is handed on, so any other fields in the init
                // reply are not visible to the caller.
                listener.onSuccess(result.getData());
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 开始支付
     *
     * @param context context
     * @param auth auth
     * @param appid appid
     * @param serverId serverId
     * @param payMoney payMoney
     * @param payType payType
     * @param payWayNum payWayNum
     * @param outOrderid outOrderid
     * @param goodsName goodsName
     * @param param param
     * @param secPwd secPwd
     * @param ticketId ticketId
     * @param product_id product_id
     * @param listener listener
     */
    public void beginPay(Context context, String auth, String appid, String serverId,
                         float payMoney, String payType, String payWayNum,
                         String outOrderid, String goodsName, String param,
                         String secPwd, String ticketId, String product_id, final ResponseListener<PayBean> listener) {
        // Every argument is copied into the map unchecked; HashMap accepts null values, so a null
        // coupon or secondary password is put as a null entry and what is sent for it is decided
        // by HttpManager.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth); // 访问令牌
        map.put("appid", appid); // 游戏appid
        map.put("server_id", serverId); // 游戏所在服ID
        // payMoney is autoboxed to a Float, so a 6-unit order puts the Float 6.0f here rather than
        // a string; how it is written out is up to HttpManager.
        map.put("pay_money", payMoney); // 支付金额
        map.put("pay_type", payType); // 支付接口
        map.put("pay_way_num", payWayNum); // 支付渠道
        map.put("out_orderid", outOrderid); // 第三方订单ID
        map.put("goods_name", goodsName); // 商品名称
        map.put("param", param); // 自定义传递参数
        map.put("sec_pwd", secPwd); // 二级密码
        map.put("ticket_id", ticketId); // 优惠券ID
        map.put("product_id", product_id); // 商品ID

        // The reply is parsed into a PayBean and forwarded unchanged; reading its payment fields
        // is left to the caller.
        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/pay/beginpay_android", map, new JsonCallback<PayBean>() {
            @Override
            public void onSuccess(PayBean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 设置手机号密码
     *
     * @param context
     * @param auth
     * @param phone
     * @param password
     * @param listener
     */
    public void setPhonePassword(Context context, String auth, String phone, String password, String code, final ResponseListener<String> listener) {
        // Sets a password tied to the phone number, confirmed with an SMS code and authorised by
        // the token.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("phone", phone);
        map.put("password", password); // 密码
        map.put("code", code);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/modify/setPhonePwd", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取卡券
     *
     * @param context
     * @param cardId
     * @param type
     * @param listener
     */
    public void getCard(Context context, String auth, String cardId, String type, final ResponseListener<CardBean> listener) {
        // Claims or looks up a card by id and type for the token holder; getCardVip below sends
        // the same three fields to a separate endpoint.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("card_id", cardId);
        map.put("type", type);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/card/getcard", map, new JsonCallback<CardBean>() {
            @Override
            public void onSuccess(CardBean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 特权卡查询接口
     *
     * @param context
     * @param cardId
     * @param type
     * @param listener
     */
    public void getCardVip(Context context, String auth, String cardId, String type, final ResponseListener<CardBean> listener) {
        // Same fields as getCard, but queries the privilege-card endpoint; both return a CardBean.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("card_id", cardId);
        map.put("type", type);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/card/getCardVip", map, new JsonCallback<CardBean>() {
            @Override
            public void onSuccess(CardBean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 代金券列表接口
     *
     * @param context
     * @param auth
     * @param listener
     */
    public void getCardList(Context context, String auth, final ResponseListener<List<CardBean>> listener) {
        // Lists the holder's vouchers; getCardVipList is the same request for privilege cards.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/card/cardlist", map, new JsonCallback<List<CardBean>>() {
            @Override
            public void onSuccess(List<CardBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 特权卡列表接口
     *
     * @param context
     * @param auth
     * @param listener
     */
    public void getCardVipList(Context context, String auth, final ResponseListener<List<CardBean>> listener) {
        // Privilege-card list for the token holder, parsed into the same CardBean type as
        // vouchers.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/card/cardlistVip", map, new JsonCallback<List<CardBean>>() {
            @Override
            public void onSuccess(List<CardBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 特权卡日志接口
     *
     * @param context
     * @param auth
     * @param page
     * @param listener
     */
    public void getCardLog(Context context, String auth, int page, final ResponseListener<List<CardBean>> listener) {
        // page is sent as an int; no page size is set, unlike getPayLog and getHandCoinLog.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);
        map.put("page", page);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/card/getCardLog", map, new JsonCallback<List<CardBean>>() {
            @Override
            public void onSuccess(List<CardBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取充值记录
     *
     * @param context
     * @param type
     * @param page
     * @param listener
     */
    public void getPayLog(Context context, int type, int page, final ResponseListener<List<PayRecordDetailBean>> listener) {
        // Reads the token from SessionManager, sends the caller's type under the name status_type,
        // and fixes pageSize at 10 so callers choose only the page number.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", SessionManager.getInstance().getToken());
        map.put("status_type", type);
        map.put("page", page);
        map.put("pageSize", 10);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/userlog/paylog", map, new JsonCallback<List<PayRecordDetailBean>>() {
            @Override
            public void onSuccess(List<PayRecordDetailBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取消息通知
     *
     * @param context
     * @param listener
     */
    public void getNotice(Context context, final ResponseListener<List<BulletinBean>> listener) {
        // Sends an empty parameter map, so this notice list is requested without any user token.
        Map<String, Object> map = new HashMap<>();

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/operate/notice", map, new JsonCallback<List<BulletinBean>>() {
            @Override
            public void onSuccess(List<BulletinBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取用户公告
     *
     * @param context
     * @param auth
     * @param listener
     */
    public void getUserNotice(Context context, String auth, final ResponseListener<List<BulletinBean>> listener) {
        // Per-user variant of getNotice: same result type, but the caller's token is attached.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", auth);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/operate/userNotice", map, new JsonCallback<List<BulletinBean>>() {
            @Override
            public void onSuccess(List<BulletinBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 平台币支付游戏订单
     *
     * @param context
     * @param orderInfo
     * @param gameRoleInfo
     * @param ticketId
     * @param listener
     */
    public void payPlatformGame(Context context, OrderInfo orderInfo,
            GameRoleInfo gameRoleInfo, String ticketId, String secPassword, final ResponseListener<CurrencySuccessBean> listener) {
        // Builds the order from orderInfo and gameRoleInfo, so both must be non-null or a
        // NullPointerException is thrown here before any request starts. Unlike beginPay, no
        // appid, pay type or product id is sent.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", SessionManager.getInstance().getToken());
        map.put("server_id", gameRoleInfo.getServerID());
        map.put("pay_money", orderInfo.getAmount());
        map.put("goods_name", orderInfo.getProductName());
        map.put("out_orderid", orderInfo.getcPOrderID());
        map.put("param", orderInfo.getExtrasParams());
        map.put("ticket_id", ticketId);
        map.put("sec_pwd", secPassword);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/pay/payPlatformGame", map, new JsonCallback<CurrencySuccessBean>() {
            @Override
            public void onSuccess(CurrencySuccessBean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 平台币日志
     *
     * @param context
     * @param type
     * @param page
     * @param listener
     */
    public void getHandCoinLog(Context context, int type, int page, final ResponseListener<List<CurrencyBean>> listener) {
        // Same paging scheme as getPayLog (session token, fixed pageSize of 10), but the caller's
        // type goes out under the plain name type.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", SessionManager.getInstance().getToken());
        map.put("type", type);
        map.put("page", page);
        map.put("pageSize", 10);

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/userlog/handCoinLog", map, new JsonCallback<List<CurrencyBean>>() {
            @Override
            public void onSuccess(List<CurrencyBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取平台币信息
     *
     * @param context
     * @param listener
     */
    public void getHandCoin(Context context, final ResponseListener<MobileCoinBean> listener) {
        // Only the session token is sent; the balance details come back in the MobileCoinBean.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", SessionManager.getInstance().getToken());

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/user/getHandCoin", map, new JsonCallback<MobileCoinBean>() {
            @Override
            public void onSuccess(MobileCoinBean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * Requests the coin list with an empty map, so no token is attached and the result does not
     * depend on who is logged in.
     */
    public void getCoinList(Context context, final ResponseListener<List<CoinBean>> listener) {
        HashMap<String, Object> map = new HashMap<>();

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/HandCoin/listInfo", map, new JsonCallback<List<CoinBean>>() {
            @Override
            public void onSuccess(List<CoinBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 获取优惠卷列表
     *
     * @param context
     * @param listener
     */
    public void getCouponList(Context context, final ResponseListener<List<CashBean>> listener) {
        // Uses the session token, and each coupon in the reply is parsed as a CashBean.
        Map<String, Object> map = new HashMap<>();
        map.put("auth", SessionManager.getInstance().getToken());

        HttpManager.getInstance().enqueueWithParams(context, "https://api.m.sdkhost.example/User/couponList", map, new JsonCallback<List<CashBean>>() {
            @Override
            public void onSuccess(List<CashBean> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * 游戏打点
     * @param context context
     * @param uid uid
     * @param username username
     * @param orderId orderId
     * @param payMoney payMoney
     * @param callback callback
     */
    public void reportPayLog(final Context context, String uid, String username, String orderId, String payMoney, final ResponseListener<String> callback) {
        // Reports a payment to a separate tracking service. The app id comes from a stored
        // preference (empty if unset), and the channel and device fingerprint are read from the
        // device on each call.
        Map map = new HashMap();
        map.put("gid", PrefsUtils.getString(context, "7477_appid", ""));
        map.put("channel", ChannelUtils.getChannel(context));
        map.put("uid", uid);
        map.put("username", username);
        map.put("orderid", orderId);
        map.put("paymoney", payMoney);
        map.put("device", DeviceUtils.getDeviceFingerprint(context));
        // Concatenation turns the millisecond timestamp into a decimal string, so every call
        // carries a different time and therefore a different sign.
        map.put("time", "" + System.currentTimeMillis());
        // The sign is computed over the entries put so far, using a key read from preferences with
        // no default given; oaid is added on the next line, so it is not in the map when the sign
        // is made.
        map.put("sign", SignUtil.sign(map, PrefsUtils.getString(context, "7477_tgkey")));
        // Put after signing; moving this line above the sign call changes which entries the sign
        // covers.
        map.put("oaid", PrefsUtils.getString(context, "DEVICE_OAID", ""));// 设备标识oaid

        // Uses the legacy GET helper rather than HttpManager, so the parameters go out through
        // AsyncHttpGet's own encoding and its callback reports a tag with each result.
        AsyncHttpGet.getAsync("https://tg.sdkhost.example/mtj/index.php/pay/pay_log_fix", map, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object response) {
                // Starts at 0 so it has a value before parsing; the catch branch below does not
                // read it.
                int code = 0;
                try {
                    LogUtils.logDebug("tag-->" + tag + "||response-->" + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // optInt yields 0 when code is missing or not numeric. A reply of {"code":1}
                    // reports success, {"code":-2} reports onError("-2"), and a reply without code
                    // reports onError("0").
                    code = jsonObject.optInt("code");
                    if (code == 1) {
                        callback.onSuccess("success");
                    } else {
                        callback.onError(code + "");
                    }
                } catch (Exception e) {
                    // Reached when the reply is not a JSON object or response is null; the empty
                    // error text separates these from server codes, which always arrive as digits.
                    e.printStackTrace();
                    callback.onError("");
                }
            }

            @Override
            public void onError(String tag, Throwable t) {
                LogUtils.logError("tag-->" + tag + "||t-->" + t.getMessage());
                // Transport failures pass the throwable's message, which may be null, so callers
                // cannot rely on it to tell the kinds of failure apart.
                callback.onError(t.getMessage());
            }
        });
    }

}
