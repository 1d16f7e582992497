/*
 * Plays the chameleon host's side against C7477ChannelAPI: onCreate builds the channel config JSON
 * from ExampleSettings and hands it over. It then calls initCfg, onCreate and init in that order,
 * and lifecycle and permission callbacks are forwarded afterwards. Tests call the public login,
 * buy, uploadUserData, logout and exit methods, each with a callback from printing, so every
 * result lands in results as "call: retCode data".
 */
package com.lanrenia.example;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prj.chameleon.c7477.C7477ChannelAPI;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserUploadParam;

/**
 * The chameleon host's part: gives C7477ChannelAPI its config JSON, calls initCfg and init,
 * forwards the lifecycle, and offers login, buy, uploadUserData, logout and exit as the host does.
 * Each IDispatcherCb result is printed and kept in {@link #results} ("login: 0 {...}").
 */
public class ExampleHostActivity extends Activity {

    /**
     * Static and only appended to; tests check it by prefix and count, such as two "login: 0"
     * lines after a relogin.
     */
    public static final List<String> results = new CopyOnWriteArrayList<>();

    public final C7477ChannelAPI plugin = new C7477ChannelAPI();

    /**
     * Tags each result with the call's name, so "init" answering retCode 0 with null data is
     * stored as "init: 0 null".
     */
    private IDispatcherCb printing(final String call) {
        return (retCode, data) -> {
            results.add(call + ": " + retCode + " " + data);
            System.out.println("[host] " + call + ": " + retCode + " " + data);
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key takes the ExampleSettings property named beside it; an absent property gives
        // null, and put with a null value leaves that key out.
        JSONObject config = new JSONObject();
        try {
            config.put("CHANNEL_ID", ExampleSettings.get("platform"));
            config.put("APP_ID", ExampleSettings.get("appId"));
            config.put("APP_KEY", ExampleSettings.get("appKey"));
            config.put("TGKEY", ExampleSettings.get("tgKey"));
            config.put("TTAPPNAME", ExampleSettings.get("ttAppName"));
            config.put("TTAPPID", ExampleSettings.get("ttAppId"));
            config.put("KSAPPNAME", ExampleSettings.get("ksAppName"));
            config.put("KSAPPID", ExampleSettings.get("ksAppId"));
            config.put("RATE", ExampleSettings.get("rate"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Order kept: config first, then initCfg, the plug-in's onCreate and only then init, whose
        // result arrives through the "init" callback.
        plugin.setConfigJson(config);
        plugin.initCfg();
        plugin.onCreate(this);
        plugin.init(this, true, printing("init"));
    }

    public void login() {
        // The second callback carries no result and is recorded as the bare line
        // "onAccountLogout".
        plugin.login(this, printing("login"), () -> {
            results.add("onAccountLogout");
            System.out.println("[host] onAccountLogout");
        });
    }

    /** Buys one item for the given fen. */
    public void buy(String orderId, int fen) {
        // Only the order ID and amount vary; fen goes into setRealPayMoney unchanged, so
        // buy("cp-host-1", 600) sends 600 with the fixed product, server and role.
        PayParam param = new PayParam();
        param.setOrderId(orderId);
        param.setRealPayMoney(fen);
        param.setProductID("gem60");
        param.setProductName("60 gems");
        param.setPayInfo("60 gems");
        param.setProductCount(1);
        param.setServerId("s1");
        param.setRoleId("r1");
        param.setRoleName("Hero");
        plugin.buy(this, param, printing("buy"));
    }

    /** actionType as the host uses it: 2 enter game, 3 create role, 4 level up. */
    public void uploadUserData(int actionType) {
        // Server and role ("s1", "r1") match those buy sends, so the uploaded role is the paying
        // one; only actionType differs between calls.
        UserUploadParam param = new UserUploadParam();
        param.setActionType(actionType);
        param.setServerId("s1");
        param.setServerName("Server 1");
        param.setRoleId("r1");
        param.setRoleName("Hero");
        param.setRoleLevel(12);
        param.setPartyName("Guild");
        param.setBalance(300);
        param.setVipLevel(2);
        param.setRoleCreateTime("1700000000");
        param.setRoleUpdateTime("1700000600");
        plugin.uploadUserData(this, param);
    }

    public void logout() {
        plugin.logout(this, printing("logout"));
    }

    public void exit() {
        plugin.exit(this, printing("exit"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        plugin.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plugin.onDestroy(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike SDK7477's forwarding, the plug-in's version also takes the Activity.
        plugin.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
