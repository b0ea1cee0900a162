/*
 * Footer for pull-to-load lists that switches between a text hint and an image according to the
 * integer state it is given. onFinishInflate must run before setState, because setState uses the
 * text and image views found there.
 */
package pull.pullableview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

import pull.PullFooter;

public class MyListViewFooter extends RelativeLayout implements PullFooter {
    private View contentView;
    private LayoutParams contentParams;
    private int originalHeight;

    private TextView moreText;
    private ImageView pointImage;
    private AnimationDrawable loadingAnimation;

    public MyListViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListViewFooter(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects the inflated layout's first child to be the content view, with RelativeLayout
        // params.
        contentView = getChildAt(0);
        contentParams = (LayoutParams) contentView.getLayoutParams();
        originalHeight = contentParams.height;
        moreText = (TextView) findViewById(R.id.text_myfooter_more);
        pointImage = (ImageView) findViewById(R.id.pullable_footer_point);
    }

    @Override
    public void setState(int state) {
        // 获取动画
        final Drawable d = pointImage.getDrawable();
        switch (state) {
            case 0:
                pointImage.setVisibility(GONE);
                moreText.setVisibility(VISIBLE);
                moreText.setText(R.string.my_footer_more);
                break;
            // Only the text changes here; visibility stays as the previous state left it.
            case 3:
                moreText.setText(R.string.my_footer_load);
                break;
            // The text is hidden and the image shown. A null or plain bitmap drawable is replaced
            // with the list drawable resource. An AnimationDrawable already in place is kept and
            // started.
            case 4:
                pointImage.setVisibility(VISIBLE);
                moreText.setVisibility(GONE);
                //如果是默认的BitmapDrawable,需要重新设置；否则不需要了
                if (d == null || d instanceof BitmapDrawable) {
                    pointImage.setImageResource(R.drawable.listview_point_list);
                } else if (d instanceof AnimationDrawable) {
                    // The reference is kept so the default branch can stop this animation later.
                    loadingAnimation = ((AnimationDrawable) d);
                    loadingAnimation.start();
                }
                break;
            // These states leave the views exactly as they are.
            case 5:
            case 10:
            case 11:
                break;

            // Any state not listed stops a running animation and hides both views.
            default:
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                }
                pointImage.setVisibility(GONE);
                moreText.setVisibility(GONE);
                break;
        }
    }
}
