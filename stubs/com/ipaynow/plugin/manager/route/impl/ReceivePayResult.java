/*
 * Stand-in for the ipaynow payment plug-in's ReceivePayResult (billing service); not the real plug-in.
 */
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onIpaynowTransResult(ResponseParams responseParams);
}
