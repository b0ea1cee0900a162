/*
 * Builds the service-account screen entirely in code, with no layout file. A 48 dp bar holds a
 * centered title and a back label that finishes the activity, and a ListView below it fills the
 * rest. The subclass supplies the accounts once in onCreate through initServiceAccountList. They
 * are copied into a private list that the adapter and the click listener both read, so a later
 * change to the returned list does not reach the screen. A tap hands that row's account to
 * onServiceAccountClick.
 */
package com.ralvodor.module.chatting.serviceaccount;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.ServiceAccountBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of service accounts (official accounts whose messages come as public news): a title
 * with a back, and one row per account, its icon and name. The subclass gives the accounts and opens one.
 */
public abstract class AbsServiceAccountListActivity extends FragmentActivity {

    /**
     * Filled once in onCreate and not changed afterwards, which is why the adapter never needs a
     * notify call.
     */
    private final List<ServiceAccountBean> accounts = new ArrayList<>();

    public abstract List<ServiceAccountBean> initServiceAccountList();

    protected abstract void onServiceAccountClick(ServiceAccountBean bean);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ServiceAccountBean> list = initServiceAccountList();
        // A null result leaves the list empty, and the screen then shows only the bar.
        if (list != null) {
            accounts.addAll(list);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("服务号");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        FrameLayout bar = new FrameLayout(this);
        // The title spans the whole bar so that it stays centered across the screen, while the
        // back label sits over it at the left.
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView back = new TextView(this);
        back.setText("< 返回");
        back.setGravity(Gravity.CENTER);
        back.setPadding(dp(12), 0, dp(12), 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        ListView listView = new ListView(this);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return accounts.size();
            }

            @Override
            public ServiceAccountBean getItem(int position) {
                return accounts.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are the accounts' own ids rather than their positions.
                return accounts.get(position).accountId;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is. Only a new row builds its 40 dp icon and its
                // name view, and the binding below relies on that order: icon at child 0, name at
                // child 1.
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(parent.getContext());
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(dp(15), 0, dp(15), 0);
                    row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(dp(40), dp(40)));
                    TextView name = new TextView(parent.getContext());
                    name.setPadding(dp(12), 0, 0, 0);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    row.addView(name);
                    row.setMinimumHeight(dp(60));
                }
                ServiceAccountBean bean = getItem(position);
                ((ImageView) row.getChildAt(0)).setImageResource(bean.iconResId);
                ((TextView) row.getChildAt(1)).setText(bean.name);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onServiceAccountClick(accounts.get(position));
            }
        });
        // A height of 0 with weight 1 lets the list take all the space left under the bar.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density, truncating the result; for example 48 dp
        // at density 2.0 gives 96 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
