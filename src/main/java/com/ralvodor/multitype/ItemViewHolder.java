package com.ralvodor.multitype;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import pull.adapter.HeaderFooterAdapter;

/**
 * Base for GroupChatSettingAdapter rows. Subclasses need a constructor taking only a View, which
 * the adapter calls reflectively.
 */
public abstract class ItemViewHolder<T> extends HeaderFooterAdapter.HeaderFooterHolder implements Binder2<T> {

  /**
   * 根布局
   * @param itemView view
   */
  public ItemViewHolder(View itemView) {
    // bindAdapter is a no-op hook, called once after construction with the adapter's payloads.
    super(itemView);

  }

  /**
   * 有时候需要在每一项里面操作数据，就需要adapter里边数据列表
   * @param adapter GroupChatSettingAdapter<T>
   * @param payloads parameter
   */
  public void bindAdapter(GroupChatSettingAdapter<T> adapter, Object... payloads) {
  }

  /**
   * 获取上下文,items中能拿到的API重写即可
   * @return Context
   */
  public Context getContext() {
    // Read from itemView, so it is the context the layout was inflated with.
    return itemView.getContext();
  }

  /**
   * 获取app资源对象
   * @return Resources
   */
  public Resources getResources() {
    return itemView.getResources();
  }

}
