/*
 * Plain holder for one bottom-dialog menu entry: icon resource, label and type code.
 */
package com.ralvodor.view.dialog.bean;

/**
 * 底部弹框Menu
 */
public class DialogBottomMenuBean {
    public int drawableId;
    public String text;
    public int type;
}
