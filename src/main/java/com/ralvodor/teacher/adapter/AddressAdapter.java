/*
 * Shows a list of provinces or cities for picking a region and sends the choice back to the
 * calling screen. getView builds or reuses a row, then hands it to bindProvince or bindCity
 * according to the item's runtime type. A province that has cities opens AddressCityAct for a
 * result with request code 888. A province without cities, or a city, sets result code 999 with
 * "pid" (plus "cid" for a city) as strings and finishes the activity.
 */
package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.bean.Province;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.AddressCityAct;
import com.ralvodor.teacher.activity.UserSettingAct;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.RegionUtils;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    /**
     * Raw list expected to hold Province and Province.City objects; getView binds only those two
     * types and sets no text or listener for anything else.
     */
    private ArrayList items;
    /**
     * Used to inflate rows and as the target of setResult, finish and startActivityForResult, so
     * it must be the picker screen itself.
     */
    private Activity activity;

    public AddressAdapter(ArrayList items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViewold = convertView;
        AddressViewHolder holder;
        if (convertViewold == null) {
            // Inflated only when no recycled row is passed in; the holder stored as the tag lets
            // later calls skip the findViewById lookups.
            convertViewold = LayoutInflater.from(activity).inflate(R.layout.activity_address_item, null);
            holder = new AddressViewHolder();
            holder.container = convertViewold.findViewById(R.id.rel_root);
            holder.nameText = (TextView) holder.container.findViewById(R.id.tv_item);
            holder.arrowIcon = holder.container.findViewById(R.id.tv_right_icon);
            holder.divider = holder.container.findViewById(R.id.line);
            convertViewold.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertViewold.getTag();
        }

        final Object item = items.get(position);

        // Runs before the type-specific binding, so bindProvince or bindCity can override anything
        // it sets on the container.
        UiUtils.bindListItem(holder.container, "", "", "");

        if (item instanceof Province) {
            bindProvince(convertViewold, holder, item);
        } else if (item instanceof Province.City) {
            bindCity(convertViewold, holder, item);
        }

        return convertViewold;
    }

    private void bindCity(View convertView, AddressViewHolder holder, final Object item) {
        final Province.City city = (Province.City) item;
        if (city != null) {
            holder.nameText.setText(city.name);
            holder.divider.setVisibility(View.VISIBLE);
            holder.arrowIcon.setVisibility(View.GONE);
            // Every bind replaces the row's listener, so a recycled row never keeps the action of
            // the item it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //降结果送回调用的界面
                    Intent intent = new Intent(activity, UserSettingAct.class);
                    // Ids travel as strings; for example pid 11 and id 1101 arrive as "11" and
                    // "1101".
                    intent.putExtra("pid", "" + city.pid);
                    intent.putExtra("cid", "" + city.id);
                    activity.setResult(999, intent);
                    activity.finish();
                }
            });
        }
    }

    private void bindProvince(View convertView, AddressViewHolder holder, Object item) {
        final Province province = (Province) item;

        if (province != null) {
            holder.nameText.setText(province.name);
            holder.divider.setVisibility(View.VISIBLE);

            // Looked up on every bind; a null or empty result makes the province a final choice
            // instead of a branch to the city screen.
            SparseArray<String> cities = RegionUtils.getCitiesByProvince(activity, province.id);

            if (cities != null && cities.size() != 0) {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查询该省下的市
                        if (!ClickUtil.isFastClick()) {
                            // Runs only when isFastClick reports no recent click, so a double tap
                            // opens the city screen once.
                            Intent intent = new Intent(activity, AddressCityAct.class);
                            intent.putExtra("pid", String.valueOf(province.id));
                            intent.putExtra("pname", province.name);
                            // 888 is the request code, so the city screen's result comes back to
                            // this activity's onActivityResult.
                            activity.startActivityForResult(intent, 888);
                        }
                    }
                });
            } else {
                holder.arrowIcon.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserSettingAct.class);
                        intent.putExtra("pid", "" + province.id);
                        activity.setResult(999, intent);
                        activity.finish();
                    }
                });
            }
        }
    }

    /**
     * Caches the row's child views; arrowIcon is visible only for provinces that lead to a city
     * list.
     */
    private class AddressViewHolder {

        View container;
        TextView nameText;
        View arrowIcon;
        View divider;
    }

}
