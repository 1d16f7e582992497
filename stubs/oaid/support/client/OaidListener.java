// Stand-in for the device-identifier (OAID) service's listener; not the real library.
package oaid.support.client;

/**
 * Receives the identifier that OaidClient looked up.
 */
public interface OaidListener {

    void onOaidResult(OaidResult result);

    static class OaidResult {
        public String oaid;
    }
}
