/*
 * Builds a settings screen that slides in from the bottom and slides back down when it finishes.
 * Its avatar, mobile, about and logout rows share one item layout, and all of them send clicks to
 * onClick. Depending on the row, onClick opens another screen, shows an avatar menu, or passes
 * logout to a SettingPresenter created in processBiz. From the avatar menu the user can preview
 * the stored photo or start a single-image picker. When an AvatarChangedEvent arrives, the new URL
 * is drawn in the avatar view and saved to preferences.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.prefs.PrefsHelper;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.module.setting.presenter.SettingPresenter;
import com.ralvodor.module.setting.view.AboutBeiliaoAty;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.BottomMenuDialog;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class HongyingSettingActivity extends FrameBaseActivity {
    /**
     * Created in processBiz and used by onClick, so the logout row depends on processBiz having
     * run.
     */
    private SettingPresenter logoutHelper;
    /**
     * Kept from findViewById so onEvent can redraw the avatar in place.
     */
    private ImageView avatarView;

    @Override
    protected void loadLayout() {
        // The entry animation push_bottom_in is paired with finish, which reuses push_bottom_out
        // for the exit.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.activity_hongying_setting);
    }

    @Override
    protected void findViewById() {
        // The status bar and title bar use the nav colour, and the title texts use the nav text
        // colour.
        final int titleColor = SkinStyleManager.getNavColor(this);
        int textColor = SkinStyleManager.getNavTextColor(this);
        this.setStatusBarColor(titleColor);
        ViewHelper.from(rootView)
                .setTextRes(R.id.title_bar_center_text, R.string.classchat_shezhi)
                .setTextColor(R.id.title_bar_center_text, textColor)
                .setTextColor(R.id.text_left, textColor)
                .setTextColor(R.id.text_back, textColor)
                .setVisible(R.id.text_left, false)
                .setTextRes(R.id.text_back, R.string.close)
                .setBackgroundColor(R.id.rel_title_bar, titleColor)
                .setVisible(R.id.navi_bar_leftbtn, true)
                .setOnClickListener(R.id.navi_bar_leftbtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // 头像
        {
            // The avatar is drawn from the stored photo URL, which is an empty string if none is
            // saved. findView keeps the ImageView so onEvent can update it later.
            avatarView = (ImageView) ViewHelper.from(findViewById(R.id.rel_avatar))
                    .setTextRes(R.id.tv_item, R.string.hongying_setting_avatar).setImageUrl(R.id.avatar, PrefsHelper.getString("photo",""))
                    .setOnClickListener(R.id.rel_avatar, this).findView(R.id.avatar);
        }
        // 手机
        {

            ViewHelper.from(findViewById(R.id.rel_phone))
                    .setOnClickListener(R.id.rel_phone, this)
                    .setVisibility(R.id.tv_right_icon, View.VISIBLE)
                    .setVisible(R.id.tv_num, false)
                    .setVisible(R.id.tv_circle_dot, false)
                    .setTextRes(R.id.tv_item, R.string.hongying_setting_mobile)
                    .setText(R.id.tv_right, PrefsHelper.getString("mobile",""));

        }
        {

            // The about label is a format string with the brand name filled in.
            ViewHelper.from(findViewById(R.id.rel_about_beiliao))
                    .setOnClickListener(R.id.rel_about_beiliao, this)
                    .setVisibility(R.id.tv_right_icon, View.VISIBLE)
                    .setVisible(R.id.tv_num, false)
                    .setVisible(R.id.tv_circle_dot, false)
                    .setText(R.id.tv_item, getString(R.string.setting_about_brand, getString(R.string.brand_name)));
        }

        {
            ViewHelper.from(findViewById(R.id.rel_login_out))
                    .setOnClickListener(R.id.rel_login_out, this)
                    .setVisibility(R.id.tv_right_icon, View.INVISIBLE)
                    .setVisible(R.id.tv_num, false)
                    .setVisible(R.id.tv_circle_dot, false)
                    .setTextRes(R.id.tv_item, R.string.logout);
        }

    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {
        logoutHelper = new SettingPresenter(this);
    }


    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) return;
        switch (v.getId()) {
            // The mobile row opens HongyingSetpwdActivity, which shows the number and the password
            // row.
            case R.id.rel_phone:
                startActivity(new Intent(this, HongyingSetpwdActivity.class));
                break;
            case R.id.rel_avatar:
                showAvatarDialog();
                break;
            case R.id.rel_about_beiliao:  // 关于我们
                // The about screen gets an empty backText extra.
                startActivity(new Intent(v.getContext(), AboutBeiliaoAty.class).putExtra("backText", ""));
                break;
            case R.id.rel_login_out:
                // The whole logout flow is delegated to SettingPresenter.
                logoutHelper.onLogoutClick();
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish. Enter animation 0 leaves the screen underneath still, while
        // push_bottom_out slides this one down.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    private void showAvatarDialog() {
        final BottomMenuDialog dialog = new BottomMenuDialog(this);
        // Menu positions follow this list: 0 is the large-image item and 1 the change-avatar item,
        // matching the switch below.
        dialog.setItems(Arrays.asList(getString(R.string.usersetting_big_avater),
                getString(R.string.usersetting_change_avater)));
        dialog.setOnItemClickListener(new BottomMenuDialog.BottomMenuClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                switch (pos) {
                    case 0: // 查看大图
                        previewAvatar();
                        break;
                    case 1: // 更换头像
                        pickAvatar();
                        break;
                }
            }
        });
        DialogUtil.showDialog(dialog);
    }

    private void previewAvatar() {
        // Reads the saved photo URL, and nothing opens when it is empty.
        String bigUrl = PrefsHelper.getString("photo","");
        if (!TextUtils.isEmpty(bigUrl)) {
            // BigImageActivity takes a list, so the one URL is wrapped in a one-element ArrayList
            // and shown from position 0.
            ArrayList<String> urls = new ArrayList<>(Collections.singletonList(bigUrl));

            startActivity(new Intent().setClass(this, BigImageActivity.class)
                    .putExtra("pics", urls)
                    .putExtra("position", 0)
                    .putExtra("from", true));
        }
    }

    private void pickAvatar() {
        // Clears the picker's shared selection first so images picked earlier don't carry over
        // into this pick.
        SelectedImages.clearSelected();
        Intent intent = new Intent(this, MediaSelectActivity.class);
        // Requests at most one image, with select_mode 0 and isChangImg set to true.
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", 1);
        intent.putExtra("isChangImg", true);
        ActivityLauncher.startActivity(this, intent);
    }

    // 头像改变时
    public void onEvent(AvatarChangedEvent e) {
        // A null URL is ignored. Otherwise the view is redrawn, both photo keys are saved and a
        // success toast is shown.
        String headUrl = e.getContent();
        if (headUrl != null) {
            ImageLoadHelper.displayImage(this, headUrl, avatarView);
            // Writes to both photo and user_photo_temp synchronously so later reads of either key
            // see the new URL.
            PrefsHelper.putStringSync("photo", headUrl);
            PrefsHelper.putStringSync("user_photo_temp", headUrl);
            ToastUtils.showToastRes(this, R.string.userinfo_setting_success);
        }
    }

}
