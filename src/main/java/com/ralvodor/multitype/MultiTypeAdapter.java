package com.ralvodor.multitype;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvodor.sharelibrary.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for several row layouts. The n-th register call handles view type n, so
 * registration order must match the numbers returned by MultiTypeItem.getItemViewType.
 */
public class MultiTypeAdapter<T> extends ArrayAdapter<T> {
  private final List<T> items;
  private final LayoutInflater inflater;
  private List<ItemType> itemTypes;
  /**
   * 多个不同类型的item都用这个唯一的id setTag
   */
  private int tagId = R.id.multi_adapter_id;
  private Object[] payloads;


  /**
   * 多个不同类型的item，构造方法要传一个数据列表
   *
   * @param context 上下文
   * @param items   列表数据
   */
  public MultiTypeAdapter(Context context, List<T> items) {
    // Resource 0 is passed because getView inflates each type's own layout.
    super(context, 0, items);
    // getItem and getCount read this list. A null list becomes an empty one here.
    this.items = items != null ? items : new ArrayList<T>();
    itemTypes = new ArrayList<ItemType>();
    inflater = LayoutInflater.from(context);
  }

  /**
   * multi adapter
   * @param context context
   */
  public MultiTypeAdapter(Context context) {
    this(context, new ArrayList<T>());
  }

  /**
   * getItem
   * @param position int
   * @return T
   */
  @Override
  public T getItem(int position) {
    return items.get(position);
  }

  /**
   * getItemId
   * @param position int
   * @return int
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * getCount
   * @return int
   */
  @Override
  public int getCount() {
    return items.size();
  }

  /**
   * 如果数据项实现了MultiTypeItem接口，就由它的getItemViewType给出类型;
   * 否则数据为空时返回-1, 不为空时抛出异常
   * @param position int
   * @return int
   */
  @Override
  public int getItemViewType(int position) {
    // -1 matches MultiTypeItem.NO_TYPE, and null items get it. Any other item that does not
    // implement MultiTypeItem throws.
    int viewType = -1;
    T item = getItem(position);
    if (item instanceof MultiTypeItem) {
      viewType = ((MultiTypeItem) item).getItemViewType(position);
    } else if (item != null) {
      throw new IllegalStateException("you should override method getItemViewType(int)");
    }

    return viewType;
  }

  /**
   * getViewTypeCount
   * @return int
   */
  @Override
  public int getViewTypeCount() {
    // ListView needs every type to be below this count. With none registered it still reports 1.
    return itemTypes == null || itemTypes.isEmpty() ? 1 : itemTypes.size();
  }

  /**
   * 绑定一个item类型，是为了能够在BaseViewHolder的bind方法中得到T类型的数据
   *
   * @param layoutRes       item的布局
   * @param viewHolderClass 继承BaseViewHolder<T>的类别
   * @return MultiTypeAdapter
   */
  public MultiTypeAdapter<T> register(int layoutRes, Class<? extends BaseViewHolder<T>> viewHolderClass) {
    return register(layoutRes, viewHolderClass, false);
  }

  /**
   * @param layoutRes        item的布局
   * @param viewHolderClass  继承BaseViewHolder<T>的类别
   * @param attachRoot 创建view时是否将view
   *                         与listview绑定到一起，这个view作为
   *                         BaseViewHolder的构造参数传进去
   * @return MultiTypeAdapter
   */
  public MultiTypeAdapter<T> register(int layoutRes, Class<? extends BaseViewHolder<T>> viewHolderClass, boolean
      attachRoot) {
    ItemType type = new ItemType(layoutRes, viewHolderClass);
    type.attachToRoot = attachRoot;
    itemTypes.add(type);
    return this;
  }

  /**
   * getView
   * @param position parameter
   * @param convertView parameter
   * @param parent parameter
   * @return View
   */
  @Override
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    BaseViewHolder<T> viewHolder = null;
    View view = convertView;
    T item = getItem(position);
    int viewType = getItemViewType(position);
    // Types outside 0..size-1, including -1, skip binding and return convertView as given, or an
    // empty view when there is none.
    if (viewType >= 0 && viewType < itemTypes.size()) {
      ItemType type = itemTypes.get(viewType);
      if (convertView == null) {
        // With attachToRoot false, the parent only supplies layout params.
        view = inflater.inflate(type.layoutRes, type.attachToRoot ? parent : null, false);
        viewHolder = createViewHolder(type, view, parent);
      } else {
        viewHolder = (BaseViewHolder<T>) convertView.getTag(tagId);
        // A recycled view is reused only if its holder is of the registered class. Otherwise the
        // layout is inflated again.
        if (viewHolder == null || !viewHolder.getClass().getName().equals(type.viewClass.getName())) {
          view = inflater.inflate(type.layoutRes, type.attachToRoot ? parent : null, false);
          viewHolder = createViewHolder(type, view, parent);
        }
      }
    }
    if (viewHolder != null) {
      viewHolder.bind(position, item);
    }
    if (view == null) {
      view = new View(parent.getContext());
    }

    return view;
  }

  /**
   * 反射获取实例
   * @param type ItemType
   * @param view convertView
   * @param parent ViewGroup
   * @return BaseViewHolder<T>
   */
  private BaseViewHolder<T> createViewHolder(ItemType type, View view, ViewGroup parent) {
    BaseViewHolder<T> holder = null;
    try {
      // The holder needs a constructor taking one View. A non-static inner class has no such
      // constructor, so creation fails and the row is left unbound.
      Constructor c = type.viewClass.getDeclaredConstructor(View.class);
      c.setAccessible(true);
      holder = (BaseViewHolder<T>) c.newInstance(view);
      // Payloads are passed once, at creation. A later setPayloads reaches only holders created
      // after it.
      holder.bindAdapter(this, payloads);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (holder != null) {
      // The holder is stored under an id tag, so recycled views can return it and the plain tag
      // stays free.
      view.setTag(tagId, holder);
    }
    return holder;
  }

  /**
   * 返回数据
   * @return List<T></>
   */
  public List<T> getItems() {
    return items;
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
   *
   * @param position the item's position
   * @return true if the item's above item has same view type.
   */
  public boolean isFirstOfType(int position) {
    // At position 0, or when types go A,B at positions 2,3, position 3 is first of its type.
    return position == 0 || getItemViewType(position) != getItemViewType(position - 1);
  }

  /**
   * 后面是否还有相同类型的元素
   *
   * @param position the item's position
   * @return true if the item's below item has same view type.
   */
  public boolean isLastOfType(int position) {
    // The last index is always the last of its type. For other positions this compares with the
    // next row.
    return position == getCount() - 1 || getItemViewType(position) != getItemViewType(position + 1);
  }
}
