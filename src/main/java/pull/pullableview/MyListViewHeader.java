/*
 * Header for pull-to-refresh lists that sets a hint text and a loading indicator from an integer
 * state, doing nothing when the state repeats. The hint is written through ViewHelper by view id,
 * and the indicator through LoadingAnimUtil. setVisibleHeight resizes the first child, so it needs
 * onFinishInflate to have run.
 */
package pull.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingAnimUtil;

import pull.PullHeader;

public class MyListViewHeader extends RelativeLayout implements PullHeader {

    private ImageView progressImage;

    private View contentView;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * Starts at -1, so the first setState call with any other value updates the views.
     */
    private int currentState = -1;//表示当前状态

    public MyListViewHeader(Context context) {
        super(context);
    }

    public MyListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        layoutParams = contentView.getLayoutParams();

        progressImage = (ImageView) findViewById(R.id.xlistview_header_load);
    }

    @Override
    public void setState(int state) {
        if (currentState != state) {
            //这块显示菊花
            switch (state) {
                // The second switch below sets the indicator again for every state, so it decides
                // the final visibility. For states 5 and 10, the indicator is turned on here and
                // then hidden there.
                case 1:
                case 2:
                case 10:
                    LoadingAnimUtil.setLoadingVisible(progressImage, true);
                    break;
                case 5:
                    LoadingAnimUtil.setLoadingVisible(progressImage, true);
                    break;
            }
            //这块设置头部文字
            switch (state) {
                case 1:
                    ViewHelper.from((View) this).setTextRes(R.id.xlistview_header_hint_tv, R.string.my_listview_header_hint_ready);
                    LoadingAnimUtil.setLoadingVisible(progressImage, true);
                    break;
                case 2:
                    ViewHelper.from((View) this).setTextRes(R.id.xlistview_header_hint_tv, R.string.my_listview_header_hint_loading);
                    LoadingAnimUtil.setLoadingVisible(progressImage, true);
                    break;
                case 5:
                case 10:
                    ViewHelper.from((View) this).setTextRes(R.id.xlistview_header_hint_tv, R.string.my_listview_header_hint_done);
                    LoadingAnimUtil.setLoadingVisible(progressImage, false);
                    break;
                // Every state not listed, including -1, gets the normal hint with no indicator.
                default:
                    ViewHelper.from((View) this).setTextRes(R.id.xlistview_header_hint_tv, R.string.my_listview_header_hint_normal);
                    LoadingAnimUtil.setLoadingVisible(progressImage, false);
                    break;
            }
            //最后记录当前状态
            currentState = state;
        }
    }

    public void setVisibleHeight(float height) {
        // The float is truncated toward zero, so 12.9 becomes 12. The params object read at
        // inflation is changed and set again so the child takes the new height.
        layoutParams.height = (int) height;
        contentView.setLayoutParams(layoutParams);
    }
}
