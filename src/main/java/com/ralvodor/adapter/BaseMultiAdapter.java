/*
 * Backs a ListView with rows whose layout and holder class are registered by addViewType; getView
 * builds a holder by reflection for each new row view, initializes it once with the shared params
 * and binds it to its item on every call.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over rows of several kinds: each kind (its getItemViewType number is the order
 * of addViewType) has a layout and a BaseMultiViewHolder class, built once per row view and handed
 * the adapter's params.
 */
public class BaseMultiAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> data = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<Class<? extends BaseMultiViewHolder>> holders = new ArrayList<>();
    private final List<Boolean> keepLayoutParams = new ArrayList<>();
    /**
     * Starts empty until setParams is called; params reach a holder only in onInit when its row
     * view is created, so later setParams calls do not reach existing holders.
     */
    private Object[] params = new Object[0];

    public BaseMultiAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    /** keepLayoutParams: the row is inflated against the list, so its layout's size holds. */
    public void addViewType(int layoutId, Class<? extends BaseMultiViewHolder> holderClass, boolean keepLayoutParams) {
        layouts.add(layoutId);
        holders.add(holderClass);
        this.keepLayoutParams.add(keepLayoutParams);
    }

    public List<Object> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1 is reported even before any addViewType call, since a ListView adapter needs
        // a count of 1 or more.
        return Math.max(1, layouts.size());
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseMultiViewHolder holder = convertView == null ? null : (BaseMultiViewHolder) convertView.getTag(com.ralvodor.teacher.R.id.holder_tag);
        if (holder == null) {
            int type = getItemViewType(position);
            // With keepLayoutParams the layout is inflated against the list without being
            // attached, so its root's size attributes hold; otherwise it is inflated with no
            // parent and those attributes are dropped.
            View view = keepLayoutParams.get(type)
                    ? LayoutInflater.from(context).inflate(layouts.get(type), parent, false)
                    : LayoutInflater.from(context).inflate(layouts.get(type), null);
            try {
                // The holder class needs a public constructor taking one View; any failure to find
                // or call it ends in the exception below.
                holder = holders.get(type).getConstructor(View.class).newInstance(view);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + holders.get(type), e);
            }
            // onInit runs once per row view, before its first bindData.
            holder.onInit(this, params);
            view.setTag(com.ralvodor.teacher.R.id.holder_tag, holder);
            convertView = view;
        }
        holder.bindData(position, data.get(position));
        return convertView;
    }
}
