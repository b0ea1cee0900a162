/*
 * Builds the class chat timeline header: a grid of four publishing shortcuts plus a new-message
 * link. The constructor inflates the layout, sets up a four-column grid backed by a TreeAdapter
 * and fills it with ClassChatMenuItem entries. Each entry's click listener switches on its title
 * resource to choose a launch path. Both publish paths first run checkGraduated, which requests
 * storage permissions and then stops the launch when the checkin is missing, has no checkinid or
 * is graduated. The checkin passed to the constructor is the shared state all paths read.
 */
package com.ralvodor.module.classchat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.habit.activity.HabitListAty;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.tree.adpater.TreeAdapter;
import com.ralvodor.sharelibrary.tree.adpater.TreeRecyclerViewType;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassMessageListAct;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtils;
import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import mvp.adapter.holder.ViewHolder;

public class ClassChatHeaderView extends ViewHolder implements View.OnClickListener {

    public RecyclerView managerList;
    public View headerLayout;
    public View lineView;
    public TextView newMsgView;
    private List items;
    private CheckinClassBean checkin;
    public ArrayList<ClassChatMenuItem> headerItems;
    public TreeAdapter menuAdapter;


    public ClassChatHeaderView(Context context, CheckinClassBean checkinClass) {
        super(View.inflate(context, R.layout.layout_life_headview, null));
        checkin = checkinClass;
        lineView = findView(com.ralvodor.wallet.R.id.view_line);
        lineView.getLayoutParams().height = DensityUtil.dip2px(context, 20.0F);
        headerLayout=findView(R.id.rel_life_headview);
        managerList = (RecyclerView) findView(R.id.rv_manager);
        // Four columns with span size 1 per item means the four menu items fill exactly one row.
        managerList.setLayoutManager(new GridLayoutManager(context, 4));

        newMsgView=(TextView)findView(R.id.tv_new_msg);
        // Clicks on the new-message text come to this class's onClick.
        newMsgView.setOnClickListener(this);

        items = new ArrayList<>();
        menuAdapter = new TreeAdapter<>(context,
                TreeRecyclerViewType.SHOW_ALL);
        managerList.setAdapter(menuAdapter);
        //菜单
        addMenuItems();
    }


    /**
     * The call order sets the grid order: kuaixin, image, video, text. setData comes last so the
     * adapter receives the complete list.
     */
    void addMenuItems(){
        addMenuItem(R.string.item_send_kuaixin, com.ralvodor.wallet.R.drawable.bm_timeline_kuaixin);
        addMenuItem(R.string.item_send_img, com.ralvodor.wallet.R.drawable.bm_timeline_picture);
        addMenuItem(R.string.item_send_video, com.ralvodor.wallet.R.drawable.bm_timeline_video);
        addMenuItem(R.string.item_send_msg, com.ralvodor.wallet.R.drawable.bm_timeline_text);
        menuAdapter.setData(items);
    }

    private void addMenuItem(int titleRes,int iconRes){
        // titleRes is used twice: as the label text, and as the switch key in the click listener.
        items.add(new ClassChatMenuItem(getContext().getString(titleRes),iconRes)
                .setSpanSize(1)
                .setClickListener(new TreeItem.ItemClickListener() {
                    @Override
                    public void onClick() {
                        // A tap that ClickUtil reports as a fast click is ignored.
                        if(ClickUtil.isFastClick())return;
                        // Images open as type 0, video as type 1, text as type 3 and kuaixin
                        // through its own path. item_habit opens the habit list. Titles not listed
                        // here do nothing.
                        switch (titleRes) {
                            case R.string.item_habit:
                                openHabitList();
                                break;
                            case R.string.item_send_img:
                                startPublish(0);
                                break;
                            case R.string.item_send_video:
                                startPublish(1);
                                break;
                            case R.string.item_send_msg:
                                startPublish(3);
                                break;
                            case R.string.item_send_kuaixin:
                                startKuaixinPublish();
                        }
                    }
                }));
    }

    //发快信
    private void startKuaixinPublish() {
        final Context context = getContext();
        if (checkGraduated(context)) {
            return;
        }
        SelectedImages.clearSelected();

        // As in startPublish, a missing checkin or a graduated class blocks this path above.
        KuaixinPublishBean publish = KuaixinPublishBean.build(checkin.kindergartenid, checkin.checkinid,checkin.classid,checkin.kindergartenname,checkin.classname);
        // Opens the picker in image mode with a cap of 50 and attaches the publish bean. Unlike
        // the other paths, it calls context.startActivity directly instead of ActivityLauncher.
        context.startActivity(new Intent(context, MediaSelectActivity.class).putExtra("select_mode", 0)
                .putExtra("select_image_max", 50).putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, publish));
    }

    //发信息
    private void startPublish(int type) {
        final Context context = getContext();
        if (checkGraduated(context)) {
            return;
        }
        // Every type shares these extras: the TYPE_DONGTAI publish type and the checkin itself.
        Intent intent = new Intent();
        intent.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
        intent.putExtra("checkin", checkin);
        // The stored publish_group_kid preference is reset synchronously before any launch.
        PrefsHelper.putStringSync("publish_group_kid", "");
        SelectedImages.clearSelected();
        // Type 0 picks up to 50 images and type 1 picks a single video, both in
        // MediaSelectActivity. Type 3 opens PublishInClassActivity for text. Any other value
        // launches nothing, although the preference and selection have already been reset.
        switch (type) {
            case 0:
                // 跳转到相册选择图片的界面
                intent.setClass(context, MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 50);
                ActivityLauncher.startActivity(context, intent);
                break;
            case 1:
                // 跳转到视频界面选择视频
                intent.setClass(context, MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
                intent.putExtra("INTENT_SELECT_VIDEO_ONLY", "INTENT_SELECT_VIDEO_ONLY");
                intent.putExtra("select_mode", 1);
                intent.putExtra("select_video_max", 1);
                ActivityLauncher.startActivity(context, intent);
                break;
            case 3:
                // 选填文字 班级列表
                intent.setClass(context, PublishInClassActivity.class);
                ActivityLauncher.startActivity(context, intent);
                break;
        }
    }

    //习惯列表
    private void openHabitList(){
        // Only a checkinid is required here. Unlike the publish paths, there is no permission
        // request and no graduation check.
        if (checkin == null || TextUtils.isEmpty(checkin.checkinid)) {
            return;
        }
        Context context = getContext();
        Intent intent = new Intent(context, HabitListAty.class);
        intent.putExtra("checkinid", checkin.checkinid);
        ActivityLauncher.startActivity(context, intent);
    }


    private boolean checkGraduated(Context context) {
        // Runs before the checks below, so permissions are requested even when the method then
        // blocks the launch.
        requestStoragePermissions(context);
        if (checkin == null || TextUtils.isEmpty(checkin.checkinid)) {
            // A missing checkin or empty checkinid blocks the launch silently, with no toast.
            return true;
        }
        boolean graduate = checkin.isGraduated();
        // A graduated class blocks the launch and explains why in a toast. Returning false is the
        // only case that lets the caller continue.
        if (graduate) {
            ToastUtils.showToastRes(context, R.string.classchat_tips_graduate);
            return true;
        }
        return false;
    }


    public void requestStoragePermissions(Context context) {
        //判断当前Android版本不低于23
        if (Build.VERSION.SDK_INT >= 23) {
            //当前时候是否获取到权限。  true 是有权限 false  没有权限。
            PermissionManager.getInstance().requestPermissions((Activity) context, new PermissionCallback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied(String permission) {

                }
            });
            boolean isWriteExternal = PermissionManager.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isReadExternal = PermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            // A missing read or write permission shows one toast. The outcome is not returned, so
            // checkGraduated lets the launch go ahead either way.
            if (!isWriteExternal || !isReadExternal) {
                ToastUtils.showToastRes(context, R.string.need_read_write_sdk_premissions);
            }
        }
    }


    @Override
    public void onClick(View v) {
        final Context context = getContext();
        switch (v.getId()) {
            // Opens the class message list and asks it to show unread class messages.
            case R.id.tv_new_msg:
                Intent intent = new Intent(context, ClassMessageListAct.class);
                intent.putExtra("SHOW_UNREAD_CLASS_MESSAGE", true);
                ActivityLauncher.startActivity(context, intent);
                break;
        }
    }
}
