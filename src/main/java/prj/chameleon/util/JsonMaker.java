/*
 * Builds the JSON object for a login result from six values, with the key names fixed here.
 */
package prj.chameleon.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    /** The login answer a game gets with code 0; ChannelInterface reads uid, user_name and session_id back. */
    public static JSONObject makeLoginResponse(String uid, String userName, String session, String channelId,
                                               boolean guest, String extra) {
        JSONObject json = new JSONObject();
        // org.json's put removes a key whose value is null, so a null uid or extra leaves that key
        // out. The catch only prints the error, and the partly filled object is still returned.
        try {
            json.put("uid", uid);
            json.put("user_name", userName);
            json.put("session_id", session);
            json.put("channel_id", channelId);
            json.put("guest", guest);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
