/*
 * Holds a parsed bottom menu dialog: its title, the item texts and a list of colors.
 */
package com.ralvodor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单弹框解析
 */
public class WebDialogBottomMenuParseBean {
    public String title;
    public ArrayList<String> items;
    public List<String> colors;
}
