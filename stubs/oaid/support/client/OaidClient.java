// Stand-in for the device-identifier (OAID) service's client; not the real library.
// It answers with the device's ANDROID_ID (Settings.Secure) in place of an OAID.
package oaid.support.client;

import android.content.Context;
import android.provider.Settings;

public class OaidClient {
    private final Context context;

    public OaidClient(Context context) {
        this.context = context;
    }

    public void requestOaid(OaidListener listener) {
        OaidListener.OaidResult result = new OaidListener.OaidResult();
        result.oaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.onOaidResult(result);
    }
}
