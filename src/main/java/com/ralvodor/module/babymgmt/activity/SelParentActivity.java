/*
 * Shows seven fixed parent roles as choices in a SingleMultiChoiceMenus and marks which roles are
 * taken. The launching intent supplies the roles already in use and one role to disable. The
 * disabled role is shown greyed out. Other roles in use, except roleTitle7, appear selected with
 * white text and only show a toast when tapped. getIdByTitle maps a role title to a number from 1
 * to 7, and to 0 for anything else.
 */
package com.ralvodor.module.babymgmt.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.module.babymgmt.view.SingleMultiChoiceMenus;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.Custom.CusTitleBar;

import java.util.ArrayList;

/**
 * 设置选择家长界面
 */
public class SelParentActivity extends FrameBaseActivity {

    public static final String ROLE_PARENT_ITEM = "role_parent_item";

    public static final String ROLE_PARENT_UNSELECTABLE = "role_parent_unselectable";

    public static final String ROLE_PARENT_SELECTED = "role_parent_selected";

    private static final String roleTitle1 = "爸爸";

    private static final String roleTitle2 = "妈妈";

    private static final String roleTitle3 = "爷爷";

    private static final String roleTitle4 = "奶奶";

    private static final String roleTitle5 = "外公";

    private static final String roleTitle6 = "外婆";

    private static final String roleTitle7 = "其他";

    private CusTitleBar titleBar;

    private SingleMultiChoiceMenus choiceMenus;

    private ArrayList<String> unselectableRoles;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_babymgmt_sel_parent);
    }

    @Override
    protected void findViewById() {
        choiceMenus = (SingleMultiChoiceMenus) findViewById(R.id.multiChoiceMenus);
        titleBar = (CusTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.babymgmt_choose_parent_iden);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {
        unselectableRoles = getIntent().getStringArrayListExtra(ROLE_PARENT_UNSELECTABLE);
        // The role passed under ROLE_PARENT_SELECTED is disabled rather than shown as taken.
        String notMarkRole = getIntent().getStringExtra(ROLE_PARENT_SELECTED);

        // Items are added in a fixed interleaving with attachContainer: two roles, a call, four
        // roles, a call, then one role; reordering these calls changes which container each role
        // joins.
        markRoleState(roleTitle1, notMarkRole);
        markRoleState(roleTitle2, notMarkRole);
        choiceMenus.attachContainer();
        markRoleState(roleTitle3, notMarkRole);
        markRoleState(roleTitle4, notMarkRole);
        markRoleState(roleTitle5, notMarkRole);
        markRoleState(roleTitle6, notMarkRole);
        choiceMenus.attachContainer();
        markRoleState(roleTitle7, notMarkRole);
    }

    private void markRoleState(String roleTitle, String notMarkRole){
        // The role constants are never null, so this guard only matters for other arguments.
        if (roleTitle == null){
            return;
        }
        View roleView = choiceMenus.addItem(roleTitle);
        // The disabled role takes priority over the taken list, and roleTitle7 is never marked
        // taken even if it appears in that list.
        if (roleTitle.equals(notMarkRole)){
            roleView.setEnabled(false);
        } else if (!roleTitle.equals(roleTitle7) && isUnselectableRole(roleTitle)){
            roleView.setSelected(true);
            if (roleView instanceof TextView) {
                ((TextView) roleView).setTextColor(getColorById(com.ralvodor.wallet.R.color.white));
            }
            roleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.showToastRes(SelParentActivity.this, R.string.babymgmt_add_parent_exits_tip);
                }
            });
        }
    }

    private boolean isUnselectableRole(String roleTitle) {
        // A null or empty list means no role is taken.
        if (!ListUtil.isEmpty(unselectableRoles)) {
            for (String role : unselectableRoles) {
                if (roleTitle.equals(role)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Compares on the constant, so a null title returns 0; for example roleTitle3 returns 3.
     */
    public static int getIdByTitle(String title) {
        if (roleTitle1.equals(title)) {
            return 1;
        } else if (roleTitle2.equals(title)) {
            return 2;
        } else if (roleTitle3.equals(title)) {
            return 3;
        } else if (roleTitle4.equals(title)) {
            return 4;
        } else if (roleTitle5.equals(title)) {
            return 5;
        } else if (roleTitle6.equals(title)) {
            return 6;
        } else if (roleTitle7.equals(title)) {
            return 7;
        }
        return 0;
    }

}
