package com.ralvodor.pay.bean;

import android.text.TextUtils;

/**
 * The result string the Alipay SDK returns from a payment, in the form
 * "resultStatus={9000};memo={...};result={...}": 9000 paid, 8000 processing, 6001 cancelled,
 * anything else failed.
 */
public class AliPayResult {

    private String resultStatus;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
    }


    public String getResultStatus() {
        return resultStatus == null ? "" : resultStatus;
    }
}
