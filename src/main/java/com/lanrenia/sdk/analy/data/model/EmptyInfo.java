/*
 * Turns a statistics response body into an EmptyInfo whose only data are the code and the message,
 * and never throws on bad input.
 */
package com.lanrenia.sdk.analy.data.model;

import org.json.JSONObject;

/**
 * A statistics response that carries nothing but its code and message.
 */
public class EmptyInfo extends BaseModel {

    /**
     * Reads {"code":..,"message":..} ("msg" when there is no "message"). Text that is null or not
     * a JSON object gives code -1 with the text itself (or the parse error) as the message.
     */
    public static BaseModel parse(String body) {
        EmptyInfo info = new EmptyInfo();
        try {
            JSONObject json = new JSONObject(body);
            // A JSON object without "code" also gets -1, the same code that unparsable text gets.
            info.code = json.optInt("code", -1);
            // optString returns "" when the key is absent, so a parsed body always leaves message
            // non-null.
            info.message = json.has("message") ? json.optString("message") : json.optString("msg");
        } catch (Exception e) {
            info.code = -1;
            // For example, body "oops" gives code -1 and message "oops"; String.valueOf turns a
            // null exception message into the text "null" rather than null.
            info.message = body != null ? body : String.valueOf(e.getMessage());
        }
        return info;
    }
}
