/*
 * Stand-in for the ipaynow payment plug-in's ResponseParams (billing service); not the real plug-in.
 */
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
