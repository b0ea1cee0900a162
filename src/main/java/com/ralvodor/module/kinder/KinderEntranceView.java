/*
 * Entrance panel with a welcome message and buttons to create, add or refresh, which forwards each
 * click to a KinderEntranceListener. The listener can be set through the BaseView setPresenter
 * method or directly, and showRefreshButtons switches between the create row and the refresh row.
 */
package com.ralvodor.module.kinder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.todomvp.BaseView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ClickUtil;

public class KinderEntranceView extends LinearLayout implements View.OnClickListener, BaseView {

    /**
     * Callbacks for the three buttons, one method per button.
     */
    public interface KinderEntranceListener {

        void onCreateClick();

        void onAddClick();

        void onRefreshClick();
    }

    private final ViewHelper viewHelper;
    private KinderEntranceListener presenter;

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException if the object passed in does not implement
        // KinderEntranceListener.
        setActionPresenter((KinderEntranceListener) presenter);
    }

    public KinderEntranceView(Context context) {
        this(context, null);
    }

    public KinderEntranceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here, so the layout is inflated into this vertical
     * LinearLayout exactly once per view.
     */
    public KinderEntranceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.kinder_entrance_view, this);
        // The welcome text is a format string with the brand name put into it.
        viewHelper = ViewHelper.from(this)
                .setOnClickListener(R.id.btn_add, this)
                .setOnClickListener(R.id.btn_create, this)
                .setOnClickListener(R.id.btn_refresh, this)
                .setText(R.id.tv_login_sucess, context.getString(R.string.login_sucess_tip, context.getString(R.string.brand_name)));
    }

    public void setActionPresenter(KinderEntranceListener presenter) {
        this.presenter = presenter;
    }

    public void showRefreshButtons(boolean showRefresh) {
        // Exactly one of the two rows is visible: true shows lin_refresh and hides lin_create.
        viewHelper.setVisible(R.id.lin_create, !showRefresh)
                .setVisible(R.id.lin_refresh, showRefresh);
    }

    @Override
    public void onClick(View view) {
        // Fast repeat clicks are dropped, and clicks before a listener is set are ignored.
        if (!ClickUtil.isFastClick()) {
            if (presenter != null) {
                int id = view.getId();
                if (id == R.id.btn_create) {
                    presenter.onCreateClick();
                } else if (id == R.id.btn_add) {
                    presenter.onAddClick();
                } else if (id == R.id.btn_refresh) {
                    presenter.onRefreshClick();
                }
            }
        }
    }
}
