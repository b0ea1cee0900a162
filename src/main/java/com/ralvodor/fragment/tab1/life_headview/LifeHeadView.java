package com.ralvodor.fragment.tab1.life_headview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.parseBean.KindergartenParseBean;
import com.ralvodor.parseBean.PlateListParseBean;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.GsonUtil;
import com.mirirex.ContactInfoManager;
import com.mirirex.bean.ContactInfoParseBean;
import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the header of the life tab: remote plates first, then manager tiles chosen from the
 * kindergarten or class permissions, paged in a ViewPager with dots underneath.
 */
public class LifeHeadView implements View.OnClickListener {

   public  View                             rootView;
    public Kindergarten                      kindergarten;
    public Kindergarten.KindergartenClass    kindergartenClass;
    public ArrayList<LifeHeadItem> items;
   public View                          headRelative;
   public TextView                      newMsgView;
    Context context;
    Fragment                      fragment;
   public View                          lineView;
   ViewPager managerPager;
  ViewGroup dotsContainer;
    private PlateListParseBean           plateList;
    private List<KindergartenParseBean.Manager>          mManagers;
    private SimpleArrayMap<String, LifeHeadItem> itemMap;
    private LifeHeadPagerAdapter pagerAdapter;
    private boolean loadingPlates;
    private boolean hySkin;

    /**
     * The Context-only constructor leaves fragment null, so adapters later build holders without a
     * fragment.
     */
    public LifeHeadView(Context context, Object data) {
        this.context = context;
        bindData(data);
    }

    public LifeHeadView(Fragment fragment, Object data) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        bindData(data);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Null input or an object of another type changes nothing; for a valid input, the previous
     * kindergarten and class are both cleared so that only one of them is ever set.
     */
    public void bindData(Object data) {
        if (data != null) {
            kindergartenClass = null;
            kindergarten = null;
            if (data instanceof Kindergarten) {
                kindergarten = (Kindergarten) data;

                // The skin flag must be set before refreshItems, because createItem reads it to
                // choose icons.
                hySkin = SkinStyleManager.isStyleEnabled(context, kindergarten.memberCount);
            } else if (data instanceof Kindergarten.KindergartenClass) {
                kindergartenClass = (Kindergarten.KindergartenClass) data;
                hySkin = SkinStyleManager.isStyleEnabled(context, kindergartenClass.kindergarten.memberCount);
            } else {
                return;
            }

            // The view tree is inflated once and reused by later bindData calls; only the items
            // are rebuilt.
            if (rootView == null) {
                rootView = View.inflate(context, R.layout.layout_life_headview, null);
                lineView = rootView.findViewById(com.ralvodor.wallet.R.id.view_line);
                headRelative = rootView.findViewById(R.id.rel_life_headview);

                managerPager = (ViewPager) rootView.findViewById(R.id.rv_manager);
                dotsContainer = (ViewGroup) rootView.findViewById(R.id.lin_dots);

                newMsgView = (TextView) rootView.findViewById(R.id.tv_new_msg);
                newMsgView.setOnClickListener(this);

            }
            refreshItems();
            // Every bind also requests the plates again; the loadingPlates flag folds overlapping
            // calls into one request.
            loadPlates();
        }
    }


    /**
     * On success the response is parsed and the items are rebuilt with the plates at the front.
     * The flag is cleared on both success and failure so a later call can retry.
     */
    public void loadPlates() {
        if (!loadingPlates) {
            loadingPlates = true;
            KindergartenListManager.getInstance().requestPlateList(new HttpCallback2() {
                @Override
                public void onSuccess(int flag, String response) {
                    plateList = GsonUtil.fromJson(response, PlateListParseBean.class);
                    refreshItems();
                    loadingPlates = false;
                }

                @Override
                public void onFailure(int errorCode, Throwable throwable) {
                    loadingPlates = false;
                }
            });
        }
    }

    /**
     * Plates are inserted at index 0 in their response order, ahead of every manager tile. A null
     * list or null data adds nothing.
     */
    private void addPlates() {
        if (plateList != null && plateList.data != null) {
            List<LifeHeadItem> plates = new ArrayList<>();
            for (PlateListParseBean.DataBean data : plateList.data) {
                plates.add(new LifeHeadItem(data));
            }
            items.addAll(0, plates);
        }
    }

    /**
     * 刷新头部列表
     */
    private void refreshItems() {
        boolean isKindergarten = false;

        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // Views are shown before the branches run, because a branch that fails its permission
        // check hides them again through hideAll.
        showHeadViews();

        addPlates();

        // Manager tiles appear only when the stored "formType" is 0, and 0 is also the default
        // when nothing is stored.
        boolean formEnabled = PrefsHelper.getInt("formType", 0) == 0;

        if (kindergartenClass != null) {

            // For a class, the tiles show when the kindergarten marks the user as manager or the
            // class role id equals "3".
            if (formEnabled && (kindergartenClass.kindergarten.detail.is_manager == 1 || TextUtils.equals(kindergartenClass.checkinClass.roleid, "3"))) {
                mManagers = kindergartenClass.kindergarten.detail.managers;

                addItem(R.string.item_baby, com.ralvodor.wallet.R.drawable.home_manage_baby);
                addItem(R.string.item_teacher_statistics, com.ralvodor.wallet.R.drawable.home_manage_statistics);

                String home_manage_type_attendence = context.getString(R.string.home_manage_type_attendence);
                String home_manage_type_fees = context.getString(R.string.home_manage_type_fees);
                String home_manage_type_watchbaby = context.getString(R.string.home_manage_type_watchbaby);

                int kindergartenFeeStatus = 0;
                // Attendance and watch-baby tiles are added only when their value equals 1. The
                // fee value is only recorded, and the last fee entry in the list wins.
                for (KindergartenParseBean.Manager manager : mManagers) {
                    if (manager != null) {
                        if (TextUtils.equals(manager.type, home_manage_type_attendence)) {
                            if (manager.value == 1) {
                                addItem(R.string.item_class_attendance, com.ralvodor.wallet.R.drawable.home_manage_attendance);
                            }
                        }
                        if (TextUtils.equals(manager.type, home_manage_type_watchbaby)) {
                            if (manager.value == 1) {
                                addItem(R.string.item_watch_baby, com.ralvodor.wallet.R.drawable.home_manage_watchbaby);

                            }
                        }
                        if (TextUtils.equals(manager.type, home_manage_type_fees)) {
                            kindergartenFeeStatus = manager.value;
                        }
                    }
                }
                // The fee status is written even when no fee entry exists; in that case it is 0.
                PrefsHelper.putIntSync("MANAGER_ITEM_FEES_STATUS", kindergartenFeeStatus);
            } else {
                hideAll();
            }
        } else if (kindergarten != null) {
            if (formEnabled && kindergarten.detail.is_manager == 1) {

                mManagers = kindergarten.detail.managers;

                // The map is rebuilt on every refresh, so its items are new objects each time and
                // contains() only matches items added during this pass.
                itemMap = buildManagerMap(context);

                String home_manage_type_attendence = context.getString(R.string.home_manage_type_attendence);
                String home_manage_type_fees = context.getString(R.string.home_manage_type_fees);
                String home_manage_type_watchbaby = context.getString(R.string.home_manage_type_watchbaby);
                String home_manage_type_send_notification = context.getString(R.string.home_manage_type_send_notification);

                int kindergartenFeeStatus = 0;
                for (KindergartenParseBean.Manager manager : mManagers) {
                    if (manager != null) {
                        // Manager types that have no entry in the map are skipped entirely.
                        LifeHeadItem currentItem = itemMap.get(manager.type);
                        if (currentItem != null) {
                            // 查询考勤模块设置
                            if (TextUtils.equals(home_manage_type_attendence, manager.type)) {
                                if (manager.value == 1) {
                                    if (!items.contains(currentItem)) {
                                        items.add(currentItem);
                                    }
                                } else {
                                    if (items.contains(currentItem)) {
                                        items.remove(currentItem);
                                    }
                                }
                            }
                            // 消息群发权限
                            else if (TextUtils.equals(home_manage_type_send_notification, manager.type)) {
                                if (manager.value == 1) {
                                    if (!items.contains(currentItem)) {
                                        items.add(currentItem);
                                    }
                                } else {
                                    if (items.contains(currentItem)) {
                                        items.remove(currentItem);
                                    }
                                }
                            }
                            // 看娃权限
                            else if (TextUtils.equals(home_manage_type_watchbaby, manager.type)) {
                                if (manager.value == 1) {
                                    if (!items.contains(currentItem)) {
                                        items.add(currentItem);
                                    }
                                } else {
                                    if (items.contains(currentItem)) {
                                        items.remove(currentItem);
                                    }
                                }
                            }
                            // 其它功能
                            else {
                                if (!items.contains(currentItem)) {
                                    items.add(currentItem);
                                }
                            }
                            // 查询缴费模块设置
                            if (TextUtils.equals(home_manage_type_fees, manager.type)) {
                                if (!items.contains(currentItem)) {
                                    items.add(currentItem);
                                }
                                kindergartenFeeStatus = manager.value;
                            }
                        }
                    }
                }
                // 主页-职责-缴费开关状态
                PrefsHelper.putIntSync("MANAGER_ITEM_FEES_STATUS", kindergartenFeeStatus);
                // 有管理台信息时添加管理应用入口
                SimpleArrayMap<String, ContactInfoParseBean.ContactInfoData> contactInfoMap = ContactInfoManager.getInstance().contactInfoMap;
                if (contactInfoMap != null && !contactInfoMap.isEmpty()) {
                    // Contact info is keyed by the kindergarten's memberCount as a string.
                    ContactInfoParseBean.ContactInfoData contactInfoData = contactInfoMap.get(String.valueOf(kindergarten.memberCount));
                    if (contactInfoData != null) {
                        LifeHeadItem mangageItem = createItem(R.string.item_manage_app, com.ralvodor.wallet.R.drawable.home_manage_app);
                        if (!TextUtils.isEmpty(contactInfoData.showName)) {
                            mangageItem.title = contactInfoData.showName;
                        }
                        // createItem returns a new object, so this check passes unless
                        // LifeHeadItem has value equality, and remark then takes glturl.
                        if (!items.contains(mangageItem)) {
                            items.add(mangageItem);
                            kindergarten.remark = contactInfoData.glturl;
                        }
                    }
                }
                // Tells the pager adapter to pass the kindergarten, not the class, to each page.
                isKindergarten = true;
            } else {
                hideAll();
            }
        } else {
            hideAll();
        }

        // After hideAll, items is null, so the habit tile is only added when some other tile is
        // present.
        if (items != null && !items.isEmpty()) {
            LifeHeadItem habitItem = createItem(R.string.item_habit, com.ralvodor.wallet.R.drawable.home_manage_habit);
            if (!items.contains(habitItem)) {
                items.add(habitItem);
            }
        }

        // A new adapter is created on every refresh. When items is null or empty, setItems returns
        // early and the pager gets an adapter with no pages.
        pagerAdapter = new LifeHeadPagerAdapter();
        pagerAdapter.setItems(items, this, isKindergarten);
        managerPager.setAdapter(pagerAdapter);
        ViewGroup.LayoutParams layoutParams = managerPager.getLayoutParams();
        // More than 4 tiles takes two grid rows, so 160dp instead of 80dp. For example, 5 tiles
        // gives 160dp.
        layoutParams.height = DensityUtil.dip2px(context, ClickUtil.size(items) > 4 ? 160.0F : 80.0F);
        managerPager.setLayoutParams(layoutParams);
    }


    /**
     * Sets items to null, not empty, and the code after this relies on that. headRelative stays
     * visible.
     */
    public void hideAll() {
        if (items != null) {
            items.clear();
        }
        items = null;

        hideView(managerPager);
        hideView(lineView);
        hideView(newMsgView);
    }

    private void showHeadViews(){
        showView(headRelative);
        showView(managerPager);
        showView(lineView);
    }

    public void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Maps each server manager-type string, taken from resources, to its tile. The fee tile is
     * included here, while send-notification has no entry, so that branch in refreshItems never
     * matches.
     */
    public SimpleArrayMap<String, LifeHeadItem> buildManagerMap(Context context) {
        SimpleArrayMap<String, LifeHeadItem> map = new SimpleArrayMap<>();
        map.put(context.getString(R.string.home_manage_type_contact),
                createItem(R.string.item_teacher, com.ralvodor.wallet.R.drawable.home_manage_contact));
        map.put(context.getString(R.string.home_manage_type_inspector),
                createItem(R.string.item_information_morning, com.ralvodor.wallet.R.drawable.home_manage_inspector));
        map.put(context.getString(R.string.home_manage_type_statistics),
                createItem(R.string.item_teacher_statistics, com.ralvodor.wallet.R.drawable.home_manage_statistics));
        map.put(context.getString(R.string.home_manage_type_attendence),
                createItem(R.string.item_attendance, com.ralvodor.wallet.R.drawable.home_manage_attendance));
        map.put(context.getString(R.string.home_manage_type_ecard),
                createItem(R.string.item_mobile_web, com.ralvodor.wallet.R.drawable.home_manage_web));
        map.put(context.getString(R.string.home_manage_type_fees), createItem(R.string.item_fees, com.ralvodor.wallet.R.drawable.home_manage_fees));
        map.put(context.getString(R.string.home_manage_type_watchbaby),
                createItem(R.string.item_watch_baby, com.ralvodor.wallet.R.drawable.home_manage_watchbaby));

        return map;
    }

    private void addItem(int titleId, int resId) {
        items.add(createItem(titleId, resId));
    }

    /**
     * titleRes is kept next to the resolved title because LifeHeadAdapter picks its red-dot rules
     * by comparing titleRes.
     */
    private LifeHeadItem createItem(int titleId, int resId) {
        LifeHeadItem lifeHeadItem = new LifeHeadItem();
        lifeHeadItem.titleRes = titleId;
        lifeHeadItem.title = context.getString(titleId);
        lifeHeadItem.iconRes = toHySkinIcon(resId);
        return lifeHeadItem;
    }

    /**
     * With the skin off, or for a drawable not listed, the id is returned unchanged.
     */
    private int toHySkinIcon(int resId) {
        if (!hySkin) {
            return resId;
        }

        switch (resId) {
            case com.ralvodor.wallet.R.drawable.home_manage_all:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_all;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_baby:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_baby;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_statistics:
                resId = com.ralvodor.wallet.R.drawable.hy_teacher_statistics;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_watchbaby:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_watchbaby;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_contact:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_contact;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_inspector:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_inspector;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_attendance:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_attendance;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_web:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_manage_web;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_fees:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_fees;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_habit:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_habit;
                break;
            case com.ralvodor.wallet.R.drawable.home_manage_app:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_manage_app;
                break;

            case com.ralvodor.wallet.R.drawable.bm_timeline_video:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_video;
                break;
            case com.ralvodor.wallet.R.drawable.bm_timeline_text:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_msg;
                break;
            case com.ralvodor.wallet.R.drawable.bm_timeline_picture:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_img;
                break;
            case com.ralvodor.wallet.R.drawable.bm_timeline_kuaixin:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_kuaixin;
                break;
            case com.ralvodor.wallet.R.drawable.bm_timeline_send_notification:
                resId = com.ralvodor.wallet.R.drawable.bm_timeline_hy_send_notification;
                break;
        }

        return resId;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_new_msg:
                Intent intent = new Intent(this.context, ClassMessageListAct.class);
                intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", true);
                ActivityLauncher.startActivity(this.context, intent);
        }
    }


}
