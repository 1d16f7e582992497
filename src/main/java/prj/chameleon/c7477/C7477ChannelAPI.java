/*
 * Adapts one third-party channel SDK to the SingleSDK dispatcher interface. initCfg reads ids,
 * keys and the exchange rate from the channel config. init registers notifiers for init, login,
 * pay, logout and exit and then starts the SDK. login, buy and exit store the caller's callback in
 * a field that the matching notifier answers later. A logout requested by the game only sets a
 * flag that makes the next login call log out of the SDK, while a logout raised by the SDK is
 * reported to the account listener and the next SDK login result is held for the game's following
 * login call.
 */
package prj.chameleon.c7477;

import android.app.Activity;
import android.os.Bundle;

import com.ijunhai.sdk.common.util.Log;
import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.api.SDK7477Notifier;
import com.lanrenia.sdk.api.SDKException;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.InitParams;
import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.api.bean.OrderInfo;
import com.lanrenia.sdk.api.listener.ExitNotifier;
import com.lanrenia.sdk.api.listener.InitNotifier;
import com.lanrenia.sdk.api.listener.LoginNotifier;
import com.lanrenia.sdk.api.listener.LogoutNotifier;
import com.lanrenia.sdk.api.listener.PayNotifier;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.SingleSDK;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.JsonMaker;

public class C7477ChannelAPI extends SingleSDK {

    /**
     * Prefix for the messages logged from the SDK notifiers.
     */
    private String TAG = "c7477 - ";
    private String tgKey = "";
    private String TTAppName = "";//头条appname
    private String TTAPPID = "";//头条appid
    private String KSAppName = "";//快手appname
    private String KSAppId = "";//快手appid

    /**
     * Each field holds the callback of the latest login, buy or exit call, and the notifiers
     * registered in init answer through it.
     */
    private IDispatcherCb loginCb;
    private IDispatcherCb payCb;
    private IDispatcherCb exitCb;

    /**
     * Set by logout. It makes the next login call SDK logout instead of login, and tells the
     * logout notifier that the logout came from the game, so it is not reported as an account
     * logout.
     */
    private boolean isLogout = false;

    /**
     * Set when the SDK reports a logout the game did not ask for. While it is set, login results
     * are stored in sdkUserInfo instead of being sent to loginCb.
     */
    private boolean isFloatLogout = false;
    private JSONObject sdkUserInfo;

    /**
     * The last role details from uploadUserData, reused by buy because PayParam supplies only the
     * server id, role id and role name; before any upload they keep their defaults.
     */
    private String serverName;
    private int roleLevel;
    private String partyName;
    private String balance;
    private int vipLevel;

    @Override
    public void initCfg(){
        super.initCfg();
        JSONObject subconfig = getConfigJson();

        try {
            // CHANNEL_ID, APP_ID, APP_KEY and RATE are read with getString, so a missing one
            // throws and the catch below leaves every later field unread; for example, a missing
            // APP_KEY also leaves the rate unset.
            config.channelID = subconfig.getString("CHANNEL_ID");
            config.appID = subconfig.getString("APP_ID");
            config.appKey = subconfig.getString("APP_KEY");
            // The channel-specific keys use optString, so a missing key does not throw.
            tgKey = String.valueOf(subconfig.optString("TGKEY"));
            TTAppName = String.valueOf(subconfig.optString("TTAPPNAME"));
            TTAPPID = String.valueOf(subconfig.optString("TTAPPID"));
            KSAppName = String.valueOf(subconfig.optString("KSAPPNAME"));
            KSAppId = String.valueOf(subconfig.optString("KSAPPID"));
            config.rate = subconfig.getString("RATE");
            Log.i(getClass().getSimpleName() + ", iniCfg: " + config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void init(final Activity activity, boolean isDebug, final IDispatcherCb cb) {

        // All notifiers are registered before SDK7477.init at the end, so each is in place before
        // the SDK can report a result.
        Log.d("c7477初始化 appkey = " + config.appKey);
        SDK7477Notifier.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG + "初始化成功！");
                // 0 reports success and 4 reports failure to the dispatcher; the login notifier
                // uses the same pair.
                cb.onFinished(0, null);
            }

            @Override
            public void onFailed(SDKException e) {
                Log.d(TAG + "初始化失败！");
                cb.onFinished(4, null);
            }
        });
        SDK7477Notifier.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Log.d(TAG + "SDK登录成功：" + isFloatLogout+"\nuserInfo："+loginResult.toString());

                UserInfo user = new UserInfo();
                user.uid = loginResult.getUid();
                user.name = loginResult.getUsername();
                // The SDK auth token is passed on as the session id in the login response.
                user.sessionID = loginResult.getAuth();

                JSONObject jsonObject = JsonMaker.makeLoginResponse(user.uid, user.name, user.sessionID, mChannelId, false, "");

                // After an SDK-side logout, the new login result is held until the game calls
                // login, which returns it; otherwise it goes straight to the waiting login
                // callback.
                if(isFloatLogout){
                    sdkUserInfo = jsonObject;
                }else{
                    loginCb.onFinished(0, jsonObject);
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG + "onCancel: ");
                loginCb.onFinished(4, null);
            }

            @Override
            public void onFailed(SDKException e) {
                Log.i(TAG + "onFailed: " + e.getErrorMsg());
                loginCb.onFinished(4, null);
            }
        });

        SDK7477Notifier.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String cpOrderID, String extrasParams, String sp_order_id) {
                Log.d(TAG + "SDK支付成功，请在游戏内发货！");
                payCb.onFinished(0, null);
            }

            @Override
            public void onCancel(String cpOrderID) {
                Log.d(TAG + "SDK支付失败！");
                // Cancel and failure both report 11, so the caller cannot tell them apart.
                payCb.onFinished(11, null);

            }

            @Override
            public void onFailed(String cpOrderID, String errorCode, String errorMsg) {
                Log.d(TAG + "SDK支付失败！");
                payCb.onFinished(11, null);

            }
        });
        SDK7477Notifier.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // A game-requested logout only clears the flag; any other logout sets
                // isFloatLogout so the next SDK login is held, and tells the account listener
                // inherited from SingleSDK.
                if(isLogout) {
                    Log.d(TAG + "SDK注销成功！!!");
                    isLogout = false;
                }else{
                    Log.d(TAG + "SDK注销成功！");
                    isFloatLogout = true;
                    accountActionListener.onAccountLogout();
                }
            }

            @Override
            public void onFailed(SDKException e) {
            }
        });
        SDK7477Notifier.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG + "SDK退出成功！");
                try {
                    JSONObject cbJSon = new JSONObject();
                    cbJSon.put("msg", "退出游戏");
                    cbJSon.put("content", 32);
                    cbJSon.put("extra", "");
                    // Only a successful exit answers exitCb, with code 25 and a JSON body; cancel
                    // and failure send nothing back.
                    exitCb.onFinished(25, cbJSon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailed(SDKException e) {

            }
        });

        InitParams params = new InitParams(config.appID, config.appKey,config.channelID,tgKey,TTAppName,TTAPPID,KSAppName,KSAppId);

        SDK7477.getInstance().init(activity, params);

    }

    @Override
    public void login(Activity activity, IDispatcherCb cb,IAccountActionListener accountActionListener) {
        Log.d("c7477 login");

        super.login(activity,cb,accountActionListener);

        loginCb = cb;

        // Answers at once with the held SDK login result. If the SDK login has not finished yet,
        // its result goes to loginCb when it comes.
        if (isFloatLogout) {
            // The flag is cleared first, so a later SDK login result goes to loginCb as usual.
            isFloatLogout = false;
            if (sdkUserInfo != null) {
                loginCb.onFinished(0, sdkUserInfo);
                // Cleared after use so a held result is delivered only once.
                sdkUserInfo = null;
            }
            return;
        }

        // After a game logout, login calls SDK logout instead of SDK login; the logout notifier
        // then clears isLogout without reporting anything.
        if (isLogout) {
            SDK7477.getInstance().logout(activity);
        } else {
            SDK7477.getInstance().login(activity);
        }
    }

    @Override
    public void logout(final Activity activity, final IDispatcherCb cb) {
        Log.d("c7477 logout");

        isLogout = true;

        // The game's logout is answered at once with 22, and the SDK is not called until the next
        // login.
        cb.onFinished(22, null);

    }

    /**
     * 调用第三方的支付
     *
     * @param activity
     * @param jhPayParam
     * @param cb
     */
    @Override
    public void buy(Activity activity, PayParam jhPayParam, IDispatcherCb cb) {
        super.buy(activity, jhPayParam, cb);
        Log.d("c7477开始支付 rate = " + config.rate);

        payCb = cb;
        // Integer division turns the amount into whole yuan and drops any remainder: 650 gives 6.
        int  payRmb  = jhPayParam.getRealPayMoney() / 100; // 货币单位为元
        String  productDesc = jhPayParam.getPayInfo();  // 商品详情
        String  productId = jhPayParam.getProductID();   // 商品ID
        String  productName = jhPayParam.getProductName(); // 商品名称
        int productCount = jhPayParam.getProductCount(); // 购买商品数量
        String appOrderId = jhPayParam.getOrderId(); // CP订单号
        String serverid = jhPayParam.getServerId(); // 区服ID
        String roleid = jhPayParam.getRoleId();     // 角色ID
        String rolename = jhPayParam.getRoleName();  // 角色名

        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverid);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(rolename);
        gameRoleInfo.setGameRoleID(roleid);
        gameRoleInfo.setGameRoleLevel(roleLevel);
        gameRoleInfo.setVipLevel(vipLevel);
        gameRoleInfo.setGameBalance(balance);
        gameRoleInfo.setPartyName(partyName);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setcPOrderID(appOrderId);
        orderInfo.setProductID(productId);
        orderInfo.setProductName(productName);
        orderInfo.setProductDesc(productDesc);
        orderInfo.setItemTypes(OrderInfo.PAY_ITEM_TYPE_7477);
        // Price and amount both receive the whole-yuan order total, not a per-unit price.
        orderInfo.setPrice(payRmb);
        orderInfo.setCount(productCount);
        orderInfo.setAmount(payRmb);
        // The rate string must be a decimal integer; a missing or non-numeric RATE makes parseInt
        // throw here, before pay is called.
        orderInfo.setExchangeRate(Integer.parseInt(config.rate));
        orderInfo.setCurrencyCode("CNY");
        // The CP order id is also sent as the custom extras data.
        orderInfo.setExtrasParams(appOrderId);//cp自定义数据
        orderInfo.setPayChannel(OrderInfo.PAY_CHANNEL_7477);

        SDK7477.getInstance().pay(activity, gameRoleInfo , orderInfo);
    }

     @Override
    public void uploadUserData(Activity activity, UserUploadParam jhUserParam) {
         super.uploadUserData(activity, jhUserParam);
        Log.d("c7477 uploadUserData");


        int actionType = jhUserParam.getActionType();
        String  serverId = jhUserParam.getServerId();     // 区服ID
        // These fields are stored for every action type, even when nothing is reported, so a later
        // buy uses the latest values.
        serverName = jhUserParam.getServerName(); // 区服名称
        String  roleId = jhUserParam.getRoleId();     // 角色ID
        String  roleName = jhUserParam.getRoleName();     // 角色名称
        roleLevel = jhUserParam.getRoleLevel();          // 角色等级
        partyName = jhUserParam.getPartyName();        // 帮派名称
        balance = "" + jhUserParam.getBalance();         // 当前角色游戏币余额
        vipLevel = jhUserParam.getVipLevel();         // 角色VIP等级
        String  roleCreate = jhUserParam.getRoleCreateTime(); // 角色创建时间
        String  roleLevelMtime = jhUserParam.getRoleUpdateTime();  // 角色等级变化时间


        GameRoleInfo gameRoleInfo = new GameRoleInfo();

        gameRoleInfo.setPartyName(partyName);
        gameRoleInfo.setVipLevel(vipLevel);
        gameRoleInfo.setGameRoleID(roleId);
        gameRoleInfo.setGameRoleName(roleName);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setServerID(serverId);
        gameRoleInfo.setGameBalance(balance);
        gameRoleInfo.setGameRoleLevel(roleLevel);

        // Only action types 2 and 3 are reported, with current flag 1 and 2 respectively; other
        // types only update the stored fields.
        switch (actionType) {
            case 2:
                gameRoleInfo.setCurrentFlag(1);
                SDK7477.getInstance().reportRoleData(activity, gameRoleInfo);
                break;
            case 3:
                gameRoleInfo.setCurrentFlag(2);
                SDK7477.getInstance().reportRoleData(activity, gameRoleInfo);
                break;
        }
    }


    /**
     * 退出接口
     *
     * @param activity
     * @param cb
     */
    @Override
    public void exit(final Activity activity, final IDispatcherCb cb) {
        Log.d("c7477 exit");

        // The callback is stored before the SDK exit call so that the exit notifier can answer it.
        exitCb = cb;
        SDK7477.getInstance().exit(activity);
    }




    @Override
    public void onCreate(Activity activity) {
        Log.d("c7477 onCreate");
        super.onCreate(activity);
        // The SDK receives a new empty Bundle rather than any saved instance state.
        SDK7477.getInstance().onCreate(activity, new Bundle());
    }

    @Override
    public void onResume(Activity activity) {

        Log.d("c7477 onResume");
        super.onResume(activity);
        SDK7477.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("c7477 onPause");
        super.onPause(activity);
        SDK7477.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("c7477 onDestroy");
        super.onDestroy(activity);
        SDK7477.getInstance().onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // The permission result is forwarded to the SDK without the activity.
        SDK7477.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
