package com.ralvodor.multitype;

/**
 * 自定义类的回调
 */

public interface Callback<T> {
  /**
   * 接收对象
   * @param t t
   */
  public void accept(T t);
}
