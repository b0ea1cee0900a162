/*
 * Base for response beans, holding a numeric code and message.
 */
package com.mirirex.bean;

public class ManagerBaseBean {
    public int code;
    public String msg;
}
