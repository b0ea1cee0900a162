package com.ralvodor.multitype;

/**
 * Implemented by the holders of both adapters. The adapter calls bind for each displayed position,
 * including recycled rows.
 */
public interface Binder2<T> {
  /**
   * 每一项view与数据进行绑定
   *
   * @param position the item position
   * @param t data
   */
  void bind(int position, T t);

}
