/*
 * An event carrying one public text value supplied at construction.
 */
package com.ralvodor.sharelibrary.model;

/**
 * 用户信息刷新
 */

public class UserInfoRefreshEvent {

    public String text;

    public UserInfoRefreshEvent(String text){
        this.text = text;
    }
}
