package com.ralvodor.multitype;

/**
 * item必需实现getItemViewType接口
 */

public interface MultiTypeItem {
  /**
   * 没有类型时的值
   */
  int NO_TYPE = -1;
  /**
   * getItemViewType
   * @param position int
   * @return  int
   */
  public int getItemViewType(int position);
}
