/*
 * Welcome screen that leads into ChangeIconActivity. It styles itself from the serialized
 * StyleBean extra, showing the kindergarten name, welcome text and brand logo. On OK it passes the
 * same StyleBean on to ChangeIconActivity and closes itself. Back and swipe-back are disabled, so
 * the OK button moves the user forward.
 */
package com.ralvodor.module.changeicon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.lantemex.ImageLoadHelper;

public class ChangeIconGuideActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleLayout;
    private Button okButton;
    private TextView nameView, welcomeText, kindergartenText;
    private ImageView logoView;

    /**
     * Read once in processBiz and passed unchanged to the next screen; if it is null, applyStyle
     * does nothing and the next screen also gets no style.
     */
    private SkinStyleBean.StyleBean styleBean;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_change_icon_guide);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void findViewById() {
        mSwipeBackLayout.setEnableGesture(false);

        titleLayout = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        okButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_ok);
        nameView = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_name);
        welcomeText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_content);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        kindergartenText = (TextView) findViewById(R.id.tv_kindergarten_name);
    }

    @Override
    protected void setListener() {
        okButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        styleBean = (SkinStyleBean.StyleBean) getIntent().getSerializableExtra("StyleBean");
        applyStyle();
    }

    /**
     * Color defaults match ChangeIconActivity: empty strings use the fddd33 and 333333 resources,
     * and an unreadable color string throws from Color.parseColor.
     */
    private void applyStyle() {
        if (styleBean == null) {
            return;
        }

        int navColor;
        if (!TextUtils.isEmpty(styleBean.navColor)) {
            navColor = Color.parseColor(styleBean.navColor);
        } else {
            navColor = getResources().getColor(com.ralvodor.wallet.R.color._fddd33);
        }

        int navTextColor;
        if (!TextUtils.isEmpty(styleBean.navTextColor)) {
            navTextColor = Color.parseColor(styleBean.navTextColor);
        } else {
            navTextColor = getResources().getColor(com.ralvodor.wallet.R.color._333333);
        }

        setStatusBarColor(navColor);

        // The logo is loaded only for a non-empty address; otherwise the view is left untouched.
        if (!TextUtils.isEmpty(styleBean.bottomBrandLogo)) {
            ImageLoadHelper.displayImageWithNothingPlaceholder(this, styleBean.bottomBrandLogo, logoView);
        }

        titleLayout.titleView.setBackgroundColor(navColor);
        titleLayout.titleTextView.setMaxEms(14);
        titleLayout.titleTextView.setMaxLines(1);
        titleLayout.titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.titleTextView.setText(styleBean.kindergartenName);
        titleLayout.titleTextView.setTextColor(navTextColor);
        // Same rule as the icon screen: recoloring is skipped for 0 or white, and the button
        // background must be a GradientDrawable.
        if (navColor != 0 && navColor != getResources().getColor(com.ralvodor.wallet.R.color.white)) {
            GradientDrawable drawable = (GradientDrawable) okButton.getBackground();
            drawable.setColor(navColor);
        }
        okButton.setTextColor(navTextColor);

        kindergartenText.setText(styleBean.kindergartenName);
        welcomeText.setText(styleBean.welcomeIntro);
        // The button label is replaced with a fixed string resource, whatever the layout set.
        okButton.setText(getString(R.string.start_custom_working_platform));
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.btn_ok:
                Intent intent = new Intent(this, ChangeIconActivity.class);
                // The extra key must match the one ChangeIconActivity reads in processBiz.
                intent.putExtra("StyleBean", styleBean);
                startActivity(intent);
                // Finishing here removes the guide from the back stack, so closing the icon screen
                // does not bring it back.
                finish();
                break;
        }
    }
}
