/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves. There is no
 * WeChat app on this device: the API reports it as not installed, sends nothing, and so no
 * payment is ever made through it.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
}
