/*
 * Screen that previews a custom app icon and switches the launcher icon when the user confirms.
 * The style arrives as a serialized StyleBean intent extra. Its colors tint the status bar, title
 * bar, OK button and arrow, while the icon preview comes from the currently stored skin style
 * instead. Back and swipe-back are both disabled, so the user leaves through the OK button, which
 * switches the icon and finishes.
 */
package com.ralvodor.module.changeicon;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.SkinStyleBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.skinchange.AppIconManager;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

public class ChangeIconActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleLayout;
    private Button okButton;
    private ImageView arrowView;
    private RoundedCornerImageView customIconView;
    private TextView introText;

    /**
     * Style passed in by the guide screen; it is null if the extra is absent, in which case no
     * styling is applied and OK just closes the screen.
     */
    private SkinStyleBean.StyleBean styleBean;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_change_icon);
    }

    @Override
    protected void findViewById() {
        // Turns off the swipe-back gesture so the screen cannot be dismissed by swiping.
        mSwipeBackLayout.setEnableGesture(false);

        titleLayout = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        okButton = (Button) findViewById(com.ralvodor.wallet.R.id.btn_ok);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        customIconView = (RoundedCornerImageView) findViewById(R.id.iv_custom_icon);
        introText = (TextView) findViewById(com.ralvodor.wallet.R.id.tv_content);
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
     * Needs the views looked up in findViewById. Empty color strings fall back to the fddd33 and
     * 333333 color resources; a non-empty string that Color.parseColor cannot read throws
     * IllegalArgumentException.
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

        titleLayout.titleView.setBackgroundColor(navColor);
        titleLayout.titleTextView.setMaxEms(14);
        titleLayout.titleTextView.setMaxLines(1);
        titleLayout.titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.titleTextView.setText(styleBean.kindergartenName);
        titleLayout.titleTextView.setTextColor(navTextColor);
        // The button background is recolored only when the nav color is neither 0 nor the white
        // resource; the cast requires the layout to give the button a GradientDrawable background.
        if (navColor != 0 && navColor != getResources().getColor(com.ralvodor.wallet.R.color.white)) {
            GradientDrawable drawable = (GradientDrawable) okButton.getBackground();
            drawable.setColor(navColor);
        }
        okButton.setTextColor(navTextColor);
        arrowView.setColorFilter(navColor);

        introText.setText(styleBean.authIntro);

        //预览自定义图标
        SkinStyleBean.StyleBean skinStyle = SkinStyleManager.getSkinStyle();
        // The preview reads the stored skin style, not the passed-in styleBean, and sets an image
        // only when openAppIcon is 1 and a positive resource id comes back; otherwise the view is
        // left as it is.
        if (skinStyle != null && skinStyle.openAppIcon == 1) {
            Integer iconRes = AppIconManager.getIconResource(false, skinStyle.leagueId);
            if (iconRes != null && iconRes > 0) {
                customIconView.setImageResource(iconRes);
            }
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Left empty so the back key does nothing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.btn_ok:
                if (styleBean != null) {
                    AppIconManager.switchIcon(this, styleBean.kid);
                }
                finish();
                break;
        }
    }
}
