package com.ralvodor.multitype;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Base for MultiTypeAdapter rows. Subclasses need a constructor taking only a View, which the
 * adapter calls reflectively.
 */
public abstract class BaseViewHolder<T> implements Binder2<T>{
  /**
   * 整个不同类型的item中最外层的那个的根布局
   */
  public View itemView;

  /**
   * ViewHolder
   * @param itemView view
   */
  public BaseViewHolder(View itemView) {
    // Fails fast here so that getContext and getResources can rely on itemView.
    if (itemView == null) {
      throw new IllegalArgumentException("itemView may not be null");
    }
    this.itemView = itemView;
  }

  /**
   * bindAdapter 有时候需要在每一项里面操作数据，
   * 我们就需要知道adapter的数据列表
   * @param adapter MultiTypeAdapter<T>
   * @param payloads parameter
   */
  public void bindAdapter(MultiTypeAdapter<T> adapter, Object... payloads) {
  }

  /**
   * getContext
   * @return Context
   */
  public Context getContext() {
    // bindAdapter is a no-op hook, called once right after construction with the adapter's
    // payloads.
    return itemView.getContext();
  }

  /**
   * getResources
   * @return Resources
   */
  public Resources getResources() {
    return itemView.getResources();
  }
}
