/*
 * Abstract contract an SDK implementation fills in: app and SDK initialisation, permission
 * results, exit dialog, activity creation, role reporting, payment, user center and logout. The
 * pause, resume, stop and destroy hooks have empty defaults. It implements the empty
 * ModuleCallback interface, so instances can be handled as that type. Initialisation has two entry
 * points: init takes the Application with AppInitParams, and initSdk takes a Context with
 * InitParams.
 */
package com.lanrenia.sdk.delegate;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrenia.sdk.api.bean.AppInitParams;
import com.lanrenia.sdk.api.bean.GameRoleInfo;
import com.lanrenia.sdk.api.bean.InitParams;
import com.lanrenia.sdk.api.bean.OrderInfo;

/**
 * @description: sdk模块输入数据
 */

public abstract class SdkDelegate implements ModuleCallback {
    public abstract void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void init(Application application, AppInitParams data);

    public abstract void showExitDialog(Context context);

    public abstract void onActivityCreate(Context context, Bundle savedInstanceState);

    public abstract void reportRoleInfo(Context context, GameRoleInfo gameRoleInfo);

    public abstract void pay(Context context, GameRoleInfo gameRoleInfo, OrderInfo orderInfo);

    public abstract void initSdk(Context context, InitParams initParams);

    public abstract void openUserCenter(Context context);

    public abstract void logout(Context context);

    /**
     * The pause, resume, stop and destroy hooks are empty so subclasses override only the ones they
     * need.
     */
    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onDestroy(Context context) {
    }
}
