/*
 * Result holder whose errCode starts at -1 until a caller sets it.
 */
package com.ralvodor.pay.bean;

public class BasePayResult {

    public int errCode = -1;
}
