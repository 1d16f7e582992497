/*
 * Stand-in for the chameleon channel framework's IDispatcherCb (the host's result callback); not the
 * real framework.
 */
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
