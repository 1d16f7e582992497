/*
 * Stand-in for the Kuaishou ad-monitor SDK's OAIDProxy (ad tracking); not the real SDK.
 */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
