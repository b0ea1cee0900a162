/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry serves. There is no
 * WeChat app on this device: the API reports it as not installed, sends nothing, and so no
 * payment is ever made through it.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
