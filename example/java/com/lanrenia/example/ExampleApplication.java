/*
 * Fills AppInitParams with the GDT app key and user-action set ID from ExampleSettings, then
 * passes them to SDK7477 when the Application is created, before any Activity of the app starts.
 */
package com.lanrenia.example;

import android.app.Application;

import com.lanrenia.sdk.api.SDK7477;
import com.lanrenia.sdk.api.bean.AppInitParams;

/**
 * The example game's Application: hands the SDK its Application-level params.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitParams params = new AppInitParams();
        params.setGDTAppKey(ExampleSettings.get("gdtAppKey"));
        params.setGDTUserActionSetID(ExampleSettings.get("gdtUserActionSetId"));
        SDK7477.getInstance().onApplicationCreate(this, params);
    }
}
