/*
 * BasePayResult subtype adding no fields; errCode starts at -1.
 */
package com.ralvodor.pay.bean;

public class WxPayResult extends BasePayResult {
}
