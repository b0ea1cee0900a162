/*
 * Shows one-time guide overlays. If the class-home guide is already recorded as shown, loadLayout
 * goes straight to the habit guide. Otherwise it shows the class-home guide and records it, and a
 * tap on its button or background swaps in the habit guide. The habit guide places a marker image
 * over the last item of a four-column grid, may move the tips box to the right, fades in, and lets
 * a tap close the activity only after the fade.
 */
package com.ralvodor.fragment.tab1;

import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.view.RoundButton;

import app.prefs.PrefsHelper;

public class KindergartenGuideAty extends FrameBaseActivity {
    @Override
    protected void loadLayout() {
        // True once showClassHomeGuide has run on an earlier launch, so the class-home step is
        // skipped.
        if (PrefsHelper.getBoolean("CLASS_HOME_GUIDE_HAS_SHOW", false)) {
            showHabitGuide();
        } else {
            showClassHomeGuide();
        }
    }

    private void showClassHomeGuide() {

        boolean teachClassGuid = getIntent().getBooleanExtra("teachClassGuid", false);
        // The teachClassGuid extra also picks the habit-guide layout later.
        setContentView(teachClassGuid ? R.layout.layout_classhome_guide : R.layout.layout_manager_guide);
        RoundButton btn = (RoundButton) mFindViewById(com.ralvodor.wallet.R.id.btn_ok);
        RelativeLayout root = (RelativeLayout) mFindViewById(R.id.rel_parent);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHabitGuide();
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHabitGuide();
            }
        });
        // Written synchronously as soon as the guide appears rather than on dismissal, so leaving
        // early still counts it as shown.
        PrefsHelper.putBooleanSync("CLASS_HOME_GUIDE_HAS_SHOW", true);
    }

    @Override
    protected void findViewById() {
        // Swipe-back is off so the overlay can only be left through its own taps.
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure(com.ralvodor.wallet.R.color.translucent);
    }

    private void showHabitGuide() {

        // itemCount falls back to 7 when the caller passes none.
        int itemCount = getIntent().getIntExtra("itemCount", 7);
        if (getIntent().getBooleanExtra("teachClassGuid", false)) {
            setContentView(R.layout.layout_habit_guide_teacher);
        } else {
            setContentView(R.layout.layout_habit_guide);
        }
        fadeInAndBindClose(findViewById(R.id.rl_parent));
        ImageView chatGuideTv = (ImageView) findViewById(R.id.img_chat);
        RelativeLayout tipsRl = (RelativeLayout) findViewById(R.id.rl_tips);

        // 按每行 4 个计算所在行
        int row = (itemCount + 4 - 1) / 4;
        // Example: itemCount 7 gives row (7 + 3) / 4 = 2, postion 6 and column 6 % 4 + 1 = 3.
        int postion = itemCount - 1;
        int column = postion % 4 + 1;//column  取值区间是 1-4 列

        // 计算定位   chatGuideTv  布局位置   ====  <<<<<<<<<<
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int paddingLeft = DensityUtil.dip2px(KindergartenGuideAty.this, 16);
        // One of four column widths after 16dp padding on each side; on a 1080px screen at 3x
        // density, (1080 - 96) / 4 = 246, so column 3 gets leftMargin 48 + 246 * 2 = 540.
        int cellWidth = (point.x - (paddingLeft << 1)) / 4;

        int leftMargin = paddingLeft + cellWidth * (column - 1);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (chatGuideTv.getLayoutParams());
        int topMargin = params.topMargin;

        // Each row beyond the second pushes the marker down a further 40dp, added to the layout's
        // own top margin.
        if (row > 2) {
            topMargin += (row - 2) * DensityUtil.dip2px(KindergartenGuideAty.this, 40);
        }
        params.setMargins(leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        chatGuideTv.setLayoutParams(params);

        // 计算定位   tipsRl  布局位置   ====  <<<<<<<<<<
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) (tipsRl.getLayoutParams());
        // Columns 3 and 4 right-align the 259dp tips box 10dp from the screen edge; columns 1 and
        // 2 keep the layout's margins.
        if (column > 2) {
            //显示右边
            int marginRight = DensityUtil.dip2px(KindergartenGuideAty.this, 10);
            int width = DensityUtil.dip2px(KindergartenGuideAty.this, 259);
            int mleft = point.x - width - marginRight;
            params2.setMargins(mleft, params2.topMargin, 0, params2.bottomMargin);
        }
        tipsRl.setLayoutParams(params2);

        // This key is only written here; the start screen depends solely on the class-home flag.
        PrefsHelper.putBooleanSync("CLASS_HOME_GOOD_HABIT_GUIDE_HAS_SHOW", true);
    }

    private void fadeInAndBindClose(final View target) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The close listener is attached only after the 500ms fade ends, so taps during
                // the fade do nothing.
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips finish() when the activity is already finishing, such as on a
                        // second tap.
                        if (isFinishing()) {
                        } else {
                            finish();
                        }
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.startAnimation(animation);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processBiz() {

    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {

    }
}
