/*
 * Stand-in for the chameleon channel framework's JsonMaker (builds the login result the host hands to
 * the game); not the real framework.
 */
package prj.chameleon.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {

    public static JSONObject makeLoginResponse(String uid, String name, String session, String channel, boolean guest, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("name", name);
            json.put("session", session);
            json.put("channel", channel);
            json.put("guest", guest);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
