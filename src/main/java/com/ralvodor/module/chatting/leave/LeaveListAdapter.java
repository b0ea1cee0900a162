/*
 * Binds leave entries to list rows and opens an entry's link when its row is tapped. getView
 * reuses or inflates a row, fills its text fields and stores the entry URL as the tag of the row
 * container. The adapter itself is the shared click listener and reads that tag back in onClick.
 */
package com.ralvodor.module.chatting.leave;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.module.chatting.R;
import com.ralvodor.util.ProtocolRouter;

/**
 * 请假列表-适配器
 */

class LeaveListAdapter extends ArrayAdapter<LeaveListParseBean.DataBean> implements View.OnClickListener {

    LeaveListAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.bm_leave_list_item, null);
        }

        LeaveListParseBean.DataBean item = getItem(position);
        // With a null item the row is returned unbound, so a recycled row keeps its previous text.
        if (item != null) {
            ViewHelper.from(view)
                    .setText(R.id.timestamp, item.applyTime)
                    .setText(R.id.tv_title, item.title)
                    .setText(R.id.tv_content1, "申请人：" + item.applyMember)
                    .setText(R.id.tv_content2, "请假类型：" + item.leaveType)
                    .setText(R.id.tv_content3, "请假时间：" + item.leaveTime)
                    .setTag(R.id.rel_container, item.url)
                    .setOnClickListener(R.id.rel_container, this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rel_container) {
            // The tag holds the URL set in getView, which lets one listener serve every row.
            String url = (String) v.getTag();
            ProtocolRouter.createIntent(v.getContext(), url);
        }
    }
}
