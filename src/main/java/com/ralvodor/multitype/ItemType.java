package com.ralvodor.multitype;

/**
 * One registered row type. Its position in the adapter's list of types is the view type number
 * that items report.
 */
public class ItemType {
  /**item 的布局文件*/
  public int layoutRes;
  /**item 的继承于BaseViewHolder<T>的class*/
  public Class<?> viewClass;
  /**当使用ViewHodler时是否将view与parent listview绑定到一起，如果不绑定，那么就不需要ViewGroup的*/
  public boolean attachToRoot;

  /**
   * 构造函数
   * @param layout_res item 的布局文件
   * @param view_class item 的继承于BaseViewHolder<T>的class
   */
  public ItemType(int layout_res, Class<?> view_class) {
    this.layoutRes = layout_res;
    // attachToRoot stays false unless register sets it.
    this.viewClass = view_class;
  }
}
