/*
 * Shows the author header of a topic post: avatar, nickname, a plate label and an optional medal
 * badge, all filled from a Bean passed to setData. Each constructor inflates the layout into this
 * LinearLayout and looks up the child views once. setData then stores the bean, and bindData
 * writes it into those views and installs click handlers. The bean's plate_url decides the click
 * paths: when set, the plate label and identify view are hidden and an avatar tap goes to
 * openPlateUrl; otherwise the avatar opens the user's profile and the plate label opens that
 * plate's topic list.
 */
package com.ralvodor.module.discovery.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.helper.VersionRouter;
import com.ralvodor.module.discovery.inter.Bindable;
import com.ralvodor.module.discovery.inter.GeneralBean;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.HuatiListActivity;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.StringUtils;
import com.lantemex.ImageLoaderManager;

/**
 * Follows the Bindable pattern as used here: initView and findViews run from every constructor,
 * and setData stores the model and then calls bindData.
 */
public class TopicContentTitleBar extends LinearLayout implements Bindable<TopicContentTitleBar.Bean> {
    View rootView;
    RoundedCornerImageView avatarView;
    FrameLayout topicLayout;
    TextView userNameView;
    TextView plateNameView;
    TextView medalView;
    /**
     * Last model given to setData; the click listeners read this field when tapped, so they always
     * act on the most recently bound bean.
     */
    Bean bean;
    View identifyView;

    public TopicContentTitleBar(Context context) {
        super(context);
        initView();
    }

    public TopicContentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopicContentTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void initView() {
        // Inflating with this view as root attaches the layout's children to this bar and returns
        // the bar itself, so rootView is this view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_title, this);
        findViews();
    }

    @Override
    public void findViews() {
        // The avatar and identify ids come from the wallet module's R class and the rest from the
        // teacher module's; each must exist in layout_topic_title or the field stays null.
        avatarView = rootView.findViewById(com.ralvodor.wallet.R.id.img_avatar);
        topicLayout = rootView.findViewById(R.id.ly_topic);
        userNameView = rootView.findViewById(R.id.textUserName);
        plateNameView = rootView.findViewById(R.id.tv_topic);
        medalView = rootView.findViewById(R.id.tv_medal);
        identifyView = rootView.findViewById(com.ralvodor.wallet.R.id.tv_identify);
    }

    @Override
    public void bindData() {
        // Until setData supplies a non-null bean nothing is bound and the views keep their
        // inflated state.
        if (bean == null) {
            return;
        }
        // The photo url is passed through ImageUrlUtil.withSize with 70 before loading with the
        // shared avatar options.
        ImageLoaderManager.getInstance().displayImageWithOptions(ImageUrlUtil.withSize(bean.photo, 70), avatarView, ImageOptions.avatarOptions());
        plateNameView.setText(bean.plate_name);
        // The plate label is made visible for every bean; the plate_url check below may hide it
        // again.
        topicLayout.setVisibility(VISIBLE);
        userNameView.setText(bean.nick);

        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a non-empty plate_url the avatar tap stops here and no profile screen is
                // started.
                if (openPlateUrl()) {
                    return;
                }
                Intent intent = new Intent();
                // The member id travels twice: as a string under targetid and as a long under
                // INTENT_USER_NAME's sibling key INTENT_MEMBER_ID in the bundle.
                intent.putExtra("targetid", String.valueOf(bean.memberid));
                intent.putExtra("showName", bean.nick);
                intent.putExtra("showIconUrl", bean.photo);
                intent.putExtra("sourceType", 1);
                intent.putExtra("intent_mtype", bean.mtype);
                Bundle bundle = new Bundle();
                bundle.putString("INTENT_USER_NAME", bean.nick);
                bundle.putLong("INTENT_MEMBER_ID", bean.memberid);
                intent.putExtras(bundle);
                // The intent has no target set above; VersionRouter.routeToUserInfo receives it
                // before startActivity launches it.
                VersionRouter.routeToUserInfo(getContext(), intent);
                getContext().startActivity(intent);
            }
        });
        // Both branches key on the same plate_url test that openPlateUrl uses, so label visibility
        // and avatar behavior always agree for one bean.
        if (hasPlateUrl()){
            //先去掉 主题标识
            topicLayout.setVisibility(GONE);
            identifyView.setVisibility(GONE);
        }else {
            topicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens HuatiListActivity for the bean's plate_id.
                    Intent intent = new Intent(getContext(), HuatiListActivity.class);
                    intent.putExtra("plate_id", bean.plate_id);
                    getContext().startActivity(intent);
                }
            });
        }

        // The badge is drawn only when medalName is non-empty. medalColor is parsed by
        // StringUtils.parseColor with the text_reply_quote color as fallback, and that one color
        // serves both the 1dp outline and the text, over a transparent fill with 10dp corners.
        if (!TextUtils.isEmpty(bean.medalName)) {
            int edgeColor = StringUtils.parseColor(bean.medalColor, getContext().getResources().getColor(com.ralvodor.wallet.R.color.text_reply_quote));
            int strokeWidth = DensityUtil.dip2px(getContext(), 1.0F);
            int roundRadius = DensityUtil.dip2px(getContext(), 10.0F);
            GradientDrawable mShapeDrawable = new GradientDrawable();
            mShapeDrawable.setCornerRadius(roundRadius);
            mShapeDrawable.setStroke(strokeWidth, edgeColor);
            mShapeDrawable.setColor(Color.TRANSPARENT);
            medalView.setBackgroundDrawable(mShapeDrawable);
            medalView.setTextColor(edgeColor);
            medalView.setText(bean.medalName);
            medalView.setVisibility(VISIBLE);
        }
    }

    private boolean hasPlateUrl() {
        // Reads bean without a null check; bindData only calls it after its own null guard.
        return !TextUtils.isEmpty(bean.plate_url);
    }

    @Override
    public void setData(Bean model) {
        // Replaces the bound bean and rebinds at once; passing null stores null and binds nothing
        // new.
        this.bean = model;
        bindData();
    }

    /**
     * Opens plate_url when it is set.
     *
     * @return true if the plate url was opened
     */
    private boolean openPlateUrl() {
        // Returns true whenever plate_url is non-empty, after passing it with the context to
        // ProtocolRouter.createIntent; an empty url returns false and makes no call.
        boolean opened = false;
        if (!TextUtils.isEmpty(bean.plate_url)) {
            ProtocolRouter.createIntent(getContext(), bean.plate_url);
            opened = true;
        }
        return opened;
    }

    /**
     * Data holder for the header; fields are package-private, set by the full constructor, and
     * left null or zero by the empty one.
     */
    public static class Bean extends GeneralBean {
        String nick;
        String photo;
        int mtype;
        String plate_id;
        int memberid;
        String medalName, medalColor;
        String plate_name, plate_url;

        public Bean(String nick, String photo, int mtype, String plate_id, int memberid, String medalName, String medalColor, String plate_name, String plate_url) {
            this.nick = nick;
            this.photo = photo;
            this.mtype = mtype;
            this.plate_id = plate_id;
            this.memberid = memberid;
            this.medalName = medalName;
            this.medalColor = medalColor;
            this.plate_name = plate_name;
            this.plate_url = plate_url;
        }

        public Bean() {

        }
    }
}
