/*
 * Plain pair of a type string and an item id.
 */
package com.ralvodor.pay.bean;

public class PayItemData {

    public String type;
    public String itemId;
}
