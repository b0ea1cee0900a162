package com.ralvodor.multitype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pull.adapter.HeaderFooterAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * HeaderFooterAdapter variant of the multi-type scheme. Data view types index itemTypes in
 * registration order.
 */
public class GroupChatSettingAdapter<T> extends HeaderFooterAdapter<T> {
  private List<ItemType> itemTypes = null;
  private final LayoutInflater inflater;
  private Object[] payloads;

  /**
   * GroupChatSettingAdapter
   * @param context Context
   */
  public GroupChatSettingAdapter(Context context) {
    this(context, new ArrayList<T>());
  }

  /**
   * GroupChatSettingAdapter
   * @param context Context
   * @param items List
   */
  public GroupChatSettingAdapter(Context context, List<T> items) {
    super(context, items);
    this.itemTypes = new ArrayList<ItemType>();
    inflater = LayoutInflater.from(context);
  }

  /**
   * 如果数据项实现了MultiTypeItem接口，就由它的getItemViewType给出类型;
   * 否则数据为空时返回-1, 不为空时抛出异常
   * @param position int
   * @return int
   */
  @Override
  public int getDataItemViewType(int position) {
    // -1 matches MultiTypeItem.NO_TYPE and is returned for null items. Other items that do not
    // implement MultiTypeItem throw.
    int viewType = -1;
    T item = getItem(position);
    if (item instanceof MultiTypeItem) {
      viewType = ((MultiTypeItem) item).getItemViewType(position);
    } else
    if (item != null) {
      // data 不为空也没有子类实现MultiTypeItem接口子类复写
      // myGetItemViewType(int),那就是说item idx type都不匹配,,不知道使用哪个ViewHolder处理数据显示.
      throw new IllegalStateException("you should override method myGetItemViewType(int)");
    }
    return viewType;
  }

  /**
   * 绑定一个item类型，是为了能够在viewholder的bind方法中得到T类型的数据
   * @param layoutRes item的布局
   * @param viewHolderClass 继承ItemViewHolder<T>
   * @return GroupChatSettingAdapter<T>
   */
  public GroupChatSettingAdapter<T> register(int layoutRes, Class<? extends
      ItemViewHolder<T>> viewHolderClass) {
    return register(layoutRes, viewHolderClass, false);
  }

  /**
   * register
   * @param layoutRes int
   * @param viewHolderClass  Class<? extends ItemViewHolder<T>>
   * @param attachRoot boolean
   * @return GroupChatSettingAdapter<T>
   */
  public GroupChatSettingAdapter<T> register(int layoutRes, Class<? extends ItemViewHolder<T>> viewHolderClass, boolean
      attachRoot) {
    ItemType type = new ItemType(layoutRes, viewHolderClass);
    type.attachToRoot = attachRoot;
    itemTypes.add(type);
    return this;
  }

  /**
   * viewType 这里的viewType取值范围是 0 - itemTypes.size()
   * @param parent ViewGroup
   * @param viewType int
   * @return HeaderFooterAdapter.HeaderFooterHolder
   */
  @Override
  public HeaderFooterAdapter.HeaderFooterHolder createDataViewHolder(ViewGroup parent, int viewType) {
    ItemViewHolder<T> viewHolder = null;
    View view = null;
    try {
      // An index outside 0..size-1, including -1, throws here. That lands in the catch block and
      // yields the placeholder below.
      ItemType type = itemTypes.get(viewType);
      view = inflater.inflate(type.layoutRes, type.attachToRoot ? parent : null, false);
      // Requires a constructor taking only a View, so non-static inner holder classes cannot be
      // created.
      Constructor c = type.viewClass.getDeclaredConstructor(View.class);
      c.setAccessible(true);
      viewHolder = (ItemViewHolder<T>) c.newInstance(view);
      // Payloads are handed over once, so setPayloads affects only holders created after it.
      viewHolder.bindAdapter(this, payloads);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (viewHolder == null) {
      // The empty placeholder is not an ItemViewHolder, so bindDataViewHolder never binds it.
      return new HeaderFooterAdapter.HeaderFooterHolder(new View(getContext()));
    }
    return viewHolder;
  }

  @Override
  public void bindDataViewHolder(HeaderFooterHolder holder, int position) {
    if (holder == null) {
      return;
    }
    // Only registered ItemViewHolder rows receive data.
    if (holder instanceof ItemViewHolder) {
      ((ItemViewHolder<T>) holder).bind(position, getItem(position));
    }
  }

  /**
   * setPayloads
   * @param payloads Object
   */
  public void setPayloads(Object... payloads) {
    this.payloads = payloads;
  }

  /**
   * 前面是否还有相同类型的元素
   * @param position the item's position
   * @return true
   */
  public boolean isDataPosition(int position) {
    // True when the data row is the first of its type. For types A,A,B, position 2 is true and
    // position 1 is false.
    return position == 0 || getDataItemViewType(position) != getDataItemViewType(position - 1);
  }

  /**
   * 后面是否还有相同类型的元素
   * @param position the item's position
   * @return true
   */
  public boolean isLastOfType(int position) {
    // Uses the data count, so the last data row is always true.
    return position == getDataItemCount() - 1 || getDataItemViewType(position) != getDataItemViewType(position + 1);
  }
}
