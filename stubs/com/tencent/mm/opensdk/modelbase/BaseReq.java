/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves: only the
 * members the app calls. WeChat is not installed here, so nothing is ever sent to it and no payment
 * happens; a response reaches the app only through handleIntent, from an intent carrying the
 * extras WeChat itself would put there (a test may start the callback activity with them).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
