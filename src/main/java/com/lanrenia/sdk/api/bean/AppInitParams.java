/*
 * Holder for the two values passed to SDK7477.onApplicationCreate, an app key and a user action
 * set ID; both stay null until their setters run.
 */
package com.lanrenia.sdk.api.bean;

public class AppInitParams {

    // 广点通的将在 Application 中进行 初始化。这里需要接入方设置相关数据
    private String GDTAppKey;
    private String GDTUserActionSetID;

    public String getGDTAppKey() {
        return GDTAppKey;
    }

    public String getGDTUserActionSetID() {
        return GDTUserActionSetID;
    }

    public void setGDTAppKey(String GDTAppKey) {
        this.GDTAppKey = GDTAppKey;
    }

    public void setGDTUserActionSetID(String GDTUserActionSetID) {
        this.GDTUserActionSetID = GDTUserActionSetID;
    }
}
