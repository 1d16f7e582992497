/*
 * Callback base that parses an OkHttp JSON response into the subclass's type argument and routes
 * it to onSuccess or onError. A response counts as success only when code is 1. Network failures,
 * parse errors and other codes all end in onError.
 */
package com.lanrenia.sdk.http;

import com.google.gson.Gson;
import com.lanrenia.sdk.util2.LogUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class JsonCallback<T> implements Callback {

    private Type dataType;

    public JsonCallback() {
        // Must be created as a parameterised subclass, e.g. new JsonCallback<User>(){}. A raw
        // subclass yields a Class here and the constructor throws.
        Type type = this.getClass().getGenericSuperclass();
        if (type instanceof Class) { //判断是否传递了实体类
            throw new RuntimeException("没有写泛型");
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        assert parameterizedType != null;
        dataType = parameterizedType.getActualTypeArguments()[0];
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject(response.body().string());
            LogUtils.logInfo(response.request().url() + " onResponse-->\n" + json);
            // A missing code reads as 0 and so takes the error branch. {"code":1,"data":{...}}
            // parses data, and {"code":0,"msg":"x"} calls onError with "x".
            if (json.optInt("code") == 1) {
                if (json.has("data")) {
                    onSuccess(gson.fromJson(json.optString("data"), dataType));
                } else {
                    onSuccess(gson.fromJson(json.optString("msg"), dataType));
                }
            } else {
                onError(new Exception(json.optString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This catch also receives exceptions thrown by onSuccess itself.
            onError(e);
        }
    }

    /**
     * 请求失败
     */
    public abstract void onError(Exception ex);

    /**
     * 请求成功
     */
    public abstract void onSuccess(T data);

    @Override
    public void onFailure(Call call, IOException e) {
        onError(e);
    }

}
