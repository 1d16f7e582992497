/*
 * Stand-in for the ipaynow payment plug-in's PreSignMessageUtil (billing service); not the real plug-in.
 */
package com.ipaynow.plugin.utils;

public class PreSignMessageUtil {
    public String mhtReserved;

    public PreSignMessageUtil() {
    }
}
