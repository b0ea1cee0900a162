/*
 * Lists a baby's parents with checkboxes and removes the checked ones after a confirmation dialog.
 * It builds on MultiSelectActivity: each parent is wrapped in a MultiSelectBean whose selected
 * flag toggles on a row tap, and getSelectedItems collects the checked parents when delete is
 * pressed. Confirming sends a single-parent or multi-parent remove request. The request carries
 * the member ids joined by commas, plus the class, kindergarten and baby ids from the launching
 * intent. Only a success reply shows a toast, posts ChangeEvent(3) and finishes; any other outcome
 * leaves the screen as it was.
 */
package com.ralvodor.module.babymgmt.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.event.ChangeEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectActivity;
import com.ralvodor.module.babymgmt.activity.multisel.MultiSelectBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.BasisBeanChecks;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;

/**
 * 删除家长界面
 */
public class RmParentActivity extends MultiSelectActivity {

    @Override
    protected void findViewById() {
        super.findViewById();
        rootLayout.rightMostButton.setTextColor(getColorById(R.color._FF560C));
        setRightButtonText(com.ralvodor.wallet.R.string.delete);
        // A blank 19.5dp header view adds spacing above the first parent row.
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 19.5f)));
        listView.addHeaderView(header);
    }

    @Override
    protected View.OnClickListener createRightButtonListener() {
        // Unlike the baby list, this button always gets a listener; an empty selection is caught
        // in confirmRemove with a toast.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove();
            }
        };
    }

    @Override
    protected void returnSelection() {

    }

    private void confirmRemove() {
        // The selection is captured when delete is tapped, and the dialog callback removes exactly
        // those parents.
        final ArrayList<BabyParentBean.InfoBean> selected = getSelectedItems(adapter.getData());
        if (ListUtil.isEmpty(selected)) {
            ToastUtils.showToastRes(this, R.string.babymgmt_manage_rm_parent_empty);
        } else {
            DialogConfirmBean dialogConfirmBean = new DialogConfirmBean();
            dialogConfirmBean.mTitle = getString(R.string.babymgmt_remove_parent_info);
            dialogConfirmBean.mContent = getString(R.string.babymgmt_remove_parent_info_tips);
            dialogConfirmBean.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int position) {
                    // Only button position 1 starts the removal; any other position does nothing.
                    if (position == 1) {
                        removeParents(selected);
                    }
                }
            };
            // A new dialog replaces the inherited mDialogConfirm on every tap of delete.
            mDialogConfirm = new ConfirmDialog(this);
            mDialogConfirm.setConfirmBean(dialogConfirmBean);
            mDialogConfirm.show();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.babymgmt_manage_remove_parent);
    }

    @Override
    protected BaseListAdapter createListPresenter() {
        // Although named createListPresenter, this returns the adapter whose items are
        // MultiSelectBean wrappers around BabyParentBean.InfoBean.
        return new BaseListAdapter<MultiSelectBean<BabyParentBean.InfoBean>, ParentViewHolder>(this,null) {

            @Override
            public int getLayoutId() {
                return R.layout.item_babymgmt_baby_rm_parent;
            }

            @Override
            public ParentViewHolder createViewHolder(View view) {
                return new ParentViewHolder(view);
            }

            @Override
            public void bindView(int dataPosition, View view, final ParentViewHolder holder, final MultiSelectBean<BabyParentBean.InfoBean> item) {
                // A tap flips the wrapper's flag and the checkbox together, so the model and the
                // view stay in step.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setSelected(!item.isSelected());
                        holder.checkBox.setChecked(item.isSelected());
                    }
                });
                // Binding resets the checkbox from the model, because a reused row view may still
                // show the previous item's state.
                holder.checkBox.setChecked(item.isSelected());
                BabyParentBean.InfoBean info = item.getBean();
                ImageLoadHelper.displayImage(getContext(), info.photo, holder.avatarView);
                holder.identifyView.setText(info.title);
                holder.nameView.setText(getString(R.string.babymgmt_parent_info,info.name,info.mobile));
                // The status line is blank for parents for whom isLogin() is true; otherwise it
                // formats their statusStr.
                holder.statusView.setText(info.isLogin() ? "" : getString(R.string.babymgmt_parents_count,info.statusStr));
            }
        };
    }

    private void removeParents(ArrayList<BabyParentBean.InfoBean> infoBeans) {
        int size = infoBeans.size();
        // The capacity is only an initial estimate; the builder grows if the ids are longer.
        int memberIdBufferCapacity = size * 5;
        StringBuilder memberId = new StringBuilder(memberIdBufferCapacity);
        // The ids are joined with commas and no trailing comma, e.g. member ids 12, 34 and 56 give
        // "12,34,56".
        for (int i = 0; i < size; i++) {
            memberId.append(infoBeans.get(i).memberid);
            if (i != size - 1) {
                memberId.append(",");
            }
        }
        // An empty protected hook that runs after the ids are built and before the request is
        // sent.
        prepareRemove();
        RequestParams params = new RequestParams();
        params.setLoadCache(false);
        params.addParam("classid",getIntent().getStringExtra("classid"));
        params.addParam("kid",getIntent().getStringExtra("kindergartenid"));
        // The baby id defaults to 0 when the extra is missing.
        params.addParamValue("babyid",getIntent().getIntExtra("babymgmt_baby_id",0));
        // One selected parent uses removeParent with a "memberid" parameter; two or more use
        // removeParents with "memberids".
        if (size == 1) {
            params.addParam("memberid",memberId.toString());
            HttpClient.getInstance().request(R.string.teacher_baby_removeParent, params, new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    // Only a success reply removed the parent; an error reply leaves the screen open.
                    if (BasisBeanChecks.isSuccess(GsonUtil.fromJson(responseBody, BasisBean.class))) {
                        onRemoveSuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {

                }
            });
        } else {
            params.addParam("memberids",memberId.toString());
            HttpClient.getInstance().request(R.string.teacher_baby_removeParents, params, new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    if (BasisBeanChecks.isSuccess(GsonUtil.fromJson(responseBody, BasisBean.class))) {
                        onRemoveSuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable throwable) {

                }
            });
        }
    }

    protected void prepareRemove(){

    }

    private void onRemoveSuccess() {
        // Toast, event and finish happen in that order, so listeners can reload the parent data
        // while this screen closes.
        ToastUtils.showToastRes(this, R.string.babymgmt_remove_parent_ok);
        EventBus.post(new ChangeEvent(3));
        finish();
    }

    public class ParentViewHolder extends BaseViewHolder {

        CheckBox checkBox;

        RoundedCornerImageView avatarView;

        TextView identifyView;

        TextView nameView;

        TextView statusView;

        public ParentViewHolder(View convertView) {
            checkBox = (CheckBox) convertView.findViewById(R.id.check_btn);
            avatarView = (RoundedCornerImageView)convertView.findViewById(com.ralvodor.wallet.R.id.iv_avater);
            identifyView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_identify);
            statusView = (TextView) convertView.findViewById(R.id.tv_status);
            nameView = (TextView) convertView.findViewById(com.ralvodor.wallet.R.id.tv_name);
        }
    }
}
