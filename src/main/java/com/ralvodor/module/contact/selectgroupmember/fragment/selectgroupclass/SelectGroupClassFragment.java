/*
 * Class picker for one kindergarten, shown inside SelectGroupMemberActivity. On view creation it
 * builds a titled screen with a back button, a list with pull-to-refresh and load-more turned off,
 * and a header naming the kindergarten. It then requests the kindergarten's classes through the
 * model supplied by the activity. A successful, non-empty response replaces the adapter's items.
 * Tapping a class sends the kindergarten id and name and the class's check-in id and name to the
 * activity, which opens the member picker for that class. Each cast to the activity requires that
 * it is the host; refreshSelection has nothing to do because this screen keeps no checked state.
 */
package com.ralvodor.module.contact.selectgroupmember.fragment.selectgroupclass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.contact.R;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberActivity;
import com.ralvodor.module.contact.selectgroupmember.SelectGroupMemberContact;
import com.ralvodor.module.contact.selectgroupmember.fragment.AbsSelectGroupMemberFragment;
import com.ralvodor.sharelibrary.bean.ClassListBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.GsonUtil;

import java.util.List;

public class SelectGroupClassFragment extends AbsSelectGroupMemberFragment {

    private CusRelativeLayout contentLayout;
    private ListView listView;
    private SelectGroupMemberContact.Model model;
    private int kindergardenId;
    private String kindergardenName;
    private ClassListAdapter classAdapter;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bm_general_layout_custom, container, false);

        contentLayout = (CusRelativeLayout) rootView.findViewById(R.id.rel_content);
        contentLayout.titleTextView.setText(R.string.bm_contact_chat_group_select_class);

        // The button's context is cast to the activity, so this view must be inflated with the
        // activity as its context.
        contentLayout.backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectGroupMemberActivity) v.getContext()).onBackPressed();
            }
        });


        // The layout's list is a RefreshListView; both pull actions are switched off because the
        // list is filled by one request.
        listView = contentLayout.refreshListView;
        ((RefreshListView) listView).setPullRefreshEnable(false);
        ((RefreshListView) listView).setPullLoadEnable(false);
        listView.setAdapter(classAdapter = new ClassListAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is the class bean set by ClassListAdapter when the row was bound.
                ClassListBean.ClassesBean beanS = (ClassListBean.ClassesBean) v.getTag();

                ((SelectGroupMemberActivity) getActivity()).gotoSelectClassMemberFragment(kindergardenId, kindergardenName, beanS.getCheckinid(), beanS.getClassname());
            }
        }));


        TextView headerView = new TextView(getContext());
        headerView.setPadding(DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 19), DensityUtil.dip2px(getContext(), 10), DensityUtil.dip2px(getContext(), 15));
        headerView.setBackgroundColor(getContext().getResources().getColor(R.color._f8f8f8));
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerView.setTextColor(getContext().getResources().getColor(R.color._b4b5b6));
        listView.addHeaderView(headerView);

        // These fields are read after the click listener is created, which is fine because the
        // listener reads them only when a row is tapped.
        kindergardenId = getArguments().getInt("INTENT_KINDERGARDEN_ID");
        kindergardenName = getArguments().getString("INTENT_KINDERGARDEN_NAME");

        // With no kindergarten name the header keeps no text and shows only its padding.
        if (!TextUtils.isEmpty(kindergardenName)) {
            headerView.setText(getString(R.string.bm_contact_chat_group_select_class_header, kindergardenName));
        }

        // A new request is made each time the view is created, so returning to this fragment
        // reloads the classes.
        model = ((SelectGroupMemberActivity) getContext()).injectModel();
        model.fetchClassList(kindergardenId, new HttpCallback2() {
            @Override
            public void onSuccess(int what, String response) {
                ClassListBean bean = (ClassListBean) GsonUtil.fromJson2(response, ClassListBean.class);

                if (null != bean && bean.isSuccess()) {
                    List<ClassListBean.ClassesBean> allList = bean.getClasses();
                    // Only a non-empty list replaces the items; a null or empty list leaves the
                    // rows already shown.
                    if (null != allList && !allList.isEmpty()) {
                        classAdapter.getItems().clear();
                        classAdapter.getItems().addAll(allList);
                        classAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Reached when parsing gave no bean or the response did not report success.
                    AppLogger.logWarn("Request kindergarten info bad");
                }
            }

            // A failed request changes nothing on screen.
            @Override
            public void onFailure(int what, Throwable e) {

            }
        });

        return rootView;
    }

    @Override
    public void refreshSelection() {

    }
}
