/*
 * Result of an SDK call: a result code, 0 on success, plus JSON data.
 */
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
