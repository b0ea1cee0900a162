/*
 * Holds one action type, which stays -1 until something assigns it.
 */
package com.mirirex.bean;

public class ManagerEventBean {

    public int actionType = -1;
}
