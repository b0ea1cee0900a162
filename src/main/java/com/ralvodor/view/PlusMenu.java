/*
 * Builds a full-width popup at the bottom of the activity's window that offers publishing
 * shortcuts, and animates it with springs. Content comes from MenuGroups: a built-in default
 * group, plus groups keyed by string that loadConfig builds from a PublishConfigBean. show(key)
 * picks the group for the key, falling back to the default, and inflates the layout with up to
 * eight notification items in two rows of four and up to five dynamics items in one row. showPopup
 * dims the window and runs springs for the container slide-up, the close-button rotation and a
 * staggered fade and lift per item, with each item's springs and delay kept in its view tag. The
 * overridden dismiss plays the slide and rotation backwards and only then closes the window, with
 * the dismissing flag making repeat calls do nothing.
 */
package com.ralvodor.view;

import com.ralvodor.fragment.tab1.KindergartenListManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.NotifyLayerConfig;
import com.ralvodor.bean.PublishConfigBean;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.fragment.notification.NotificationCache;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.module.home.TimelineHelper;
import com.ralvodor.util.EventTracker;
import com.ralvodor.sharelibrary.ui.SpringFactory;
import com.ralvodor.skinchange.SkinStyleManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.PublishInClassActivity;
import com.ralvodor.util.Callback;
import com.ralvodor.util.PublishNavigator;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.lantemex.ImageLoadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlusMenu {

    private final View anchorView;
    /**
     * Groups keyed by the config map's keys; replaced as a whole on each successful loadConfig.
     */
    private Map<String, MenuGroup> configs;
    private MenuGroup defaultGroup;
    private String currentKey;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /**
     * Together with currentKey, lets show() reuse the built popup when the same key is asked for
     * again.
     */
    private boolean menuShown = false;
    /**
     * True while the closing spring runs; repeated dismiss calls return early during that time.
     */
    private boolean dismissing = false;
    private ViewGroup container;
    private MenuAddView closeButton;
    /**
     * Views that showPopup animates in; cleared and refilled on each rebuild, so only the current
     * layout's items are animated.
     */
    private List<View> itemViews;
    private final Activity activity;

    /**
     * Throws IllegalArgumentException for a null anchor. A null activity is allowed, and window
     * dimming is then skipped.
     */
    public PlusMenu(Activity activity, View attach) {
        if (attach == null) {
            throw new IllegalArgumentException("The attch view can't be null");
        }
        Context context = attach.getContext();
        this.activity = activity;
        this.anchorView = attach;
        this.inflater = LayoutInflater.from(this.anchorView.getContext());
        itemViews = new ArrayList<>();
        configs = new HashMap<>();
        // Built once, with eight notification items and four base dynamics items, and used for
        // every key that has no loaded group.
        defaultGroup = createDefaultGroup(context);
    }

    /**
     * A null result or null data returns early and keeps the existing groups. Otherwise each key
     * gets notification items from its notifyLayer list (hot and new when the flag equals 1) and
     * the base dynamics items, plus a live item when entrance.plusLive.display is true.
     */
    public void loadConfig(PublishConfigBean result) {
        if (result == null || result.data == null) {
            return;
        }
        Context context = anchorView.getContext();
        configs.clear();
        Map<String, PublishConfigBean.PublishConfig> configMap = result.data;
        for (String key : configMap.keySet()) {
            PublishConfigBean.PublishConfig config = configMap.get(key);
            if (config == null) {
                return;
            }
            final List<NotifyLayerConfig> notifications = configMap.get(key).notifyLayer;
            List<MenuItem> items = new ArrayList<>();
            if (notifications != null) {
                for (final NotifyLayerConfig notification : notifications) {
                    items.add(new MenuItem(notification.title, notification.icon, new Runnable() {
                        @Override
                        public void run() {
                            openNotification(context, notification.link);
                        }
                    }, notification.isHot == 1, notification.isNew == 1));
                }
            }
            boolean showLive = config.entrance != null && config.entrance.plusLive != null && config.entrance.plusLive.display;
            // When plusLive is missing, the live SDK value falls back to "1"; it is only used if
            // showLive is true, which needs plusLive.
            String liveSDK = config.entrance != null && config.entrance.plusLive != null ? config.entrance.plusLive.liveSDK : "1";
            configs.put(key, new MenuGroup(items, createGroupWithLive(context, showLive, liveSDK)));
        }
        // Forces the next show() to rebuild from the new groups instead of reusing the old popup.
        menuShown = false;
    }

    /**
     * Uses the current kindergarten's memberCount, turned into a string, as the group key; with no
     * current kindergarten nothing is shown.
     */
    public void showForCurrentClass() {
        Kindergarten currentKindergarten = KindergartenListManager.getInstance().getCurrentKindergarten();
        if (currentKindergarten != null) {
            show(String.valueOf(currentKindergarten.memberCount));
        }
    }

    public void show(String key) {
        final Context context = anchorView.getContext();
        if(context == null){
            return;
        }
        EventTracker.onEvent(context, R.string.envent_entrance_release);
        // Same key and a popup already built: the layout is kept, only the recommendation entry is
        // refreshed, and the window is reopened if it was closed.
        if (menuShown && TextUtils.equals(currentKey, key) && popupWindow != null) {
            if (popupWindow.getContentView() != null) {
                loadRecommendation(context, popupWindow.getContentView().findViewById(R.id.tv_dynamic_recommended));
            }
            if (!popupWindow.isShowing()) {
                showPopup();
            }
            return;
        }
        MenuGroup group = configs.get(key);
        if (group == null) {
            group = defaultGroup;
        }
        // Recorded before building, so a later show() with the same key takes the reuse path
        // above.
        menuShown = true;
        currentKey = key;

        View root = inflater.inflate(R.layout.view_menu_plus, null);
        LinearLayout group11 = (LinearLayout) root.findViewById(R.id.layout_group_notification_1);
        LinearLayout group12 = (LinearLayout) root.findViewById(R.id.layout_group_notification_2);
        LinearLayout group21 = (LinearLayout) root.findViewById(R.id.layout_group_dynamics_1);
        LinearLayout group22 = (LinearLayout) root.findViewById(R.id.layout_group_dynamics_2);


        loadRecommendation(context, root.findViewById(R.id.tv_dynamic_recommended));


        itemViews.clear();
        // One running index across both sections, so items fade in one after another. With 8
        // notifications and 5 dynamics the delays are 0 to 12, which becomes 0 to 300 ms once
        // multiplied by 25.
        int currentDelay = 0;
        int totalCount = Math.min(group.notificationCount(), 8);
        LinearLayout parent;
        for (int i = 0; i < totalCount; i++) {
            // i / 4 is 0 for i 0 to 3, which go to the first notification row, while i 4 to 7 go
            // to the second.
            parent = i / 4 == 0 ? group11 : group12;
            addNotificationItem(currentDelay, parent, group.notifications.get(i));
            currentDelay++;
        }
        totalCount = Math.min(group.dynamicsCount(), 5);
        for (int i = 0; i < totalCount; i++) {
            // Every dynamics item goes into the first dynamics row, capped at five.
            addDynamicsItem(currentDelay, group21, group.dynamics.get(i));
            currentDelay++;
        }
        container = (ViewGroup) root.findViewById(com.ralvodor.wallet.R.id.container);
        closeButton = (MenuAddView) root.findViewById(com.ralvodor.wallet.R.id.iv_close);
        closeButton.init();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopup();
            }
        });

        // Creating the PopupWindow
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            public void dismiss() {
                if (dismissing) {
                    return;
                }
                // The window alpha is set back to 1 straight away, before the closing animation,
                // so the activity is no longer dimmed.
                dismissing = true;
                if (activity != null) {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1f;
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    activity.getWindow().setAttributes(params);
                }
                // The height is captured once; as the spring moves from 1 to 0 the container
                // slides down by up to that height. With a height of 600 and a value of 0.5 it
                // sits 300 lower, and the close button is at 22.5 degrees.
                final int measuredHeight = container.getMeasuredHeight();
                Spring spring = SpringFactory.createDefaultSpring();
                spring.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        container.setTranslationY(measuredHeight * (1f - value));
                        closeButton.setRotation(45 * value);
                        // The real window dismissal and the flag reset wait until the spring
                        // reports exactly 0.
                        if (value == 0) {
                            dismissing = false;
                            superDismiss();
                        }
                    }

                });
                spring.setCurrentValue(1f);
                spring.setEndValue(0);
            }

            // Inside the spring listener, super would mean the listener's superclass, so this
            // helper reaches PopupWindow.dismiss.
            private void superDismiss() {
                super.dismiss();
            }
        };
        // PopupWindow needs a background drawable for outside touches and the back key to close it
        // on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Turns off the window's own animation so that only the springs animate the popup.
        popupWindow.setAnimationStyle(0);
        showPopup();
    }

    private void addDynamicsItem(int delay, LinearLayout parent, MenuItem menuItem) {
        addItemView(delay, R.layout.view_menu_plus_item_dynamics, parent, menuItem, true);
    }

    private void addNotificationItem(int delay, LinearLayout parent, MenuItem menuItem) {
        addItemView(delay, R.layout.view_menu_plus_item_notification, parent, menuItem, false);
    }

    /**
     * The item is inflated against its parent for layout params but not attached; it is added to
     * the parent at the end, after its springs are stored in the tag.
     */
    private void addItemView(int delay, int layout, LinearLayout parent, final MenuItem item, boolean dynamics) {
        Context context = inflater.getContext();
        final View view = inflater.inflate(layout, parent, false);
        View clickableView = view.findViewById(R.id.layout_item);
        ImageView icon = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_icon);
        ImageView tag = (ImageView) view.findViewById(com.ralvodor.wallet.R.id.iv_tag);
        TextView name = (TextView) view.findViewById(com.ralvodor.wallet.R.id.tv_name);
        if (item.icon != null) {
            // Only dynamics icons get the skin's navigation color behind them.
            if (dynamics) {
                icon.setBackgroundColor(SkinStyleManager.getNavColor(context));
            }
            ImageLoadHelper.displayImageWithNothingPlaceholder(context, item.icon, icon);
        }
        // When both flags are set, the new badge wins over hot. With neither, the tag view is
        // INVISIBLE so it still takes its space.
        if (item.isNew || item.isHot) {
            tag.setVisibility(View.VISIBLE);
            if (item.isNew) {
                tag.setImageResource(R.drawable.icon_menu_plus_new);
            } else if (item.isHot) {
                tag.setImageResource(R.drawable.icon_menu_plus_hot);
            }
        } else {
            tag.setVisibility(View.INVISIBLE);
        }
        name.setText(item.title);
        // Items with no action get no click listener. A click runs the action and then starts the
        // animated dismiss.
        if (item.action != null) {
            clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.action.run();
                    hidePopup();
                }
            });
        }
        Spring springTransY = SpringFactory.createSpringWithTension(60, 5);
        springTransY.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // A value of 0 puts the view half its height lower, and a value of 1 brings it to
                // its resting place.
                view.setTranslationY(view.getMeasuredHeight() * 0.5f * (1 - value));
            }
        });
        Spring springAlpha = SpringFactory.createSpringWithTension(30, 12);
        springAlpha.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float value = (float) spring.getCurrentValue();
                // values above 1 are not applied as alpha
                if (value > 1.0f) {
                    return;
                }
                view.setAlpha(value);
            }
        });
        // The stagger is 25 ms per index, read by showPopup once the 200 ms wait is over.
        view.setTag(new AnimationTag(delay * 25, Arrays.asList(springTransY, springAlpha)));
        itemViews.add(view);
        parent.addView(view);
    }

    /**
     * Does nothing until show() has created the popup; it is called both for a new build and when
     * reopening a reused one.
     */
    private void showPopup() {
        if (popupWindow != null) {
            if (activity != null) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                // Sets the activity window's alpha to 0.9 and turns on dimming while the menu is
                // open; dismiss sets the alpha back to 1.
                params.alpha = 0.9f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(params);
            }
            // Items are hidden straight away so they don't flash at full opacity before their own
            // springs start.
            if (itemViews != null) {
                for (View item : itemViews) {
                    if (item != null) {
                        item.setAlpha(0f);
                    }
                }
            }
            Spring spring = SpringFactory.createSpringWithTension(60, 5);
            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    closeButton.setRotation(45 * value);
                }
            });
            // Turns the close button from 0 to 45 degrees as the spring moves from 0 to 1.
            spring.setCurrentValue(0);
            spring.setEndValue(1f);

            Spring springContainer = SpringFactory.createDefaultSpring();
            int measured = container.getMeasuredHeight();
            // Before the first layout the measured height is 0. measure(0, 0) uses UNSPECIFIED
            // specs to get a real height, so the slide starts fully off screen.
            if (measured == 0) {
                container.measure(0, 0);
                measured = container.getMeasuredHeight();
            }
            final int height = measured;
            springContainer.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float value = (float) spring.getCurrentValue();
                    container.setTranslationY(height * (1 - value));
                }
            });
            springContainer.setCurrentValue(0f);
            springContainer.setEndValue(1);

            // After 200 ms each item is reset to hidden and half-height down, then its springs
            // start after its own delay. An item with index 3 therefore starts at about 275 ms.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (final View item : itemViews) {
                        item.setAlpha(0f);
                        item.setTranslationY(item.getMeasuredHeight() * 0.5f);
                        final Object tag = item.getTag();
                        if (tag != null && tag instanceof AnimationTag) {
                            final List<Spring> springs = ((AnimationTag) tag).springs;
                            if (springs != null) {
                                item.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (Spring spring : springs) {
                                            spring.setCurrentValue(0f);
                                            spring.setEndValue(1.0f);
                                        }
                                    }
                                }, ((AnimationTag) tag).delay);
                            }
                        }
                    }
                }
            }, 200);

            // Shown at the bottom-left of the window that holds the anchor, with the anchor used
            // only to find that window.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        }
    }

    /**
     * Goes through the overridden dismiss, so the closing animation plays.
     */
    private void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private MenuGroup createDefaultGroup(Context context) {
        final List<MenuItem> notifications = createPlusMenuItems(context);
        final List<MenuItem> dynamics = createBaseItems(context);
        return new MenuGroup(notifications, dynamics);
    }

    /**
     * Eight fixed entries, each opening the notification page with its own form link; the last one
     * opens the general new-notice page.
     */
    private List<MenuItem> createPlusMenuItems(final Context context) {
        List<MenuItem> notifications = new ArrayList<>();
        MenuItem notice = new MenuItem(context.getString(R.string.menu_plus_tongzhi), R.drawable.icon_menu_plus_tongzhi, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new/form/4");
            }
        }, false, false);
        notifications.add(notice);
        MenuItem payment = new MenuItem(context.getString(R.string.menu_plus_jiaofei), R.drawable.icon_menu_plus_jiaofei, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new/form/18");
            }
        }, false, false);
        notifications.add(payment);
        MenuItem meeting = new MenuItem(context.getString(R.string.menu_plus_jiazhanghui), R.drawable.icon_menu_plus_jiazhanghui, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new/form/1");
            }
        }, false, false);
        notifications.add(meeting);
        MenuItem vaccine = new MenuItem(context.getString(R.string.menu_plus_fangyi), R.drawable.icon_menu_plus_fangyi, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new/form/7");
            }
        }, false, false);
        notifications.add(vaccine);
        MenuItem homework = new MenuItem(context.getString(R.string.menu_plus_zuoye), R.drawable.icon_menu_plus_zuoye, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new/form/14");
            }
        }, false, false);
        notifications.add(homework);
        MenuItem stuff = new MenuItem(context.getString(R.string.menu_plus_daiwupin), R.drawable.icon_menu_plus_daiwupin, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new/form/9");
            }
        }, false, false);
        notifications.add(stuff);
        MenuItem outing = new MenuItem(context.getString(R.string.menu_plus_lvyou), R.drawable.icon_menu_plus_lvyou, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new/form/2");
            }
        }, false, false);
        notifications.add(outing);
        MenuItem others = new MenuItem(context.getString(R.string.menu_plus_gengduo), R.drawable.icon_menu_plus_gengduo, new Runnable() {
            @Override
            public void run() {
                openNotification(context, "https://webapp.school-notice.example/notice/new");
            }
        }, false, false);
        notifications.add(others);
        return notifications;
    }

    /**
     * The four base items, plus the live entry appended last when showLive is true.
     */
    private List<MenuItem> createGroupWithLive(final Context context, boolean showLive, final String liveSDK) {
        final List<MenuItem> items = createBaseItems(context);
        if (showLive) {
            MenuItem live = new MenuItem(context.getString(R.string.menu_plus_live), R.drawable.icon_menu_plus_live, new Runnable() {
                @Override
                public void run() {
                    PublishNavigator.startLiveStreaming(context, liveSDK);
                    EventTracker.onEvent(context, R.string.event_main_live);
                }
            }, false, false);
            items.add(live);
        }
        return items;
    }

    /**
     * Returns a new list each call, in the order photo, video, text, quick publish, so callers can
     * append to it safely.
     */
    private List<MenuItem> createBaseItems(final Context context) {
        List<MenuItem> items = new ArrayList<>();
        MenuItem image = new MenuItem(context.getString(R.string.menu_plus_photo), R.drawable.icon_menu_plus_photo, new Runnable() {
            @Override
            public void run() {
                PublishNavigator.openImagePublish(context);
            }
        }, false, false);
        items.add(image);
        MenuItem video = new MenuItem(context.getString(R.string.menu_plus_video), R.drawable.icon_menu_plus_video, new Runnable() {
            @Override
            public void run() {
                PublishNavigator.openVideoPublish(context);
            }
        }, false, false);
        items.add(video);
        MenuItem text = new MenuItem(context.getString(R.string.menu_plus_txt), R.drawable.icon_menu_plus_txt, new Runnable() {
            @Override
            public void run() {
                PublishNavigator.openTextPublish(context);
            }
        }, false, false);
        items.add(text);
        MenuItem quickPublish = new MenuItem(context.getString(R.string.menu_plus_kuaixin), R.drawable.icon_menu_plus_kuaixin, new Runnable() {
            @Override
            public void run() {
                PublishNavigator.openMediaSelectForPublish(context);
            }
        }, false, false);
        items.add(quickPublish);
        return items;
    }

    /**
     * Loads the recommendation asynchronously, then shows the entry with a click handler or hides
     * it and clears its handler. A null view skips the load entirely.
     */
    private void loadRecommendation(final Context context, final View view) {
        if (view == null) {
            return;
        }
        TimelineHelper.getInstance().loadRecommend(new Callback<TimelineHelperParseBean>() {
            @Override
            public void onResult(final TimelineHelperParseBean bean) {
                if (bean == null || !bean.isSuccess() || view == null) {
                    view.setVisibility(View.GONE);
                    view.setOnClickListener(null);
                } else {
                    view.setVisibility(View.VISIBLE);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRecommended(context, bean);
                            hidePopup();
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * Returns early when the bean or its data is null. Otherwise it copies the fields of a newly
     * created PublishParams into a CheckinClassBean, opens PublishInClassActivity with the bean's
     * data and logs the event.
     */
    private void openRecommended(Context context, TimelineHelperParseBean bean) {
        if (bean == null || bean.data == null) {
            return;
        }
        PublishNavigator.PublishParams params = new PublishNavigator.PublishParams();
        CheckinClassBean checkinClassBean = new CheckinClassBean();
        checkinClassBean.checkinid = params.checkinIds;
        checkinClassBean.kindergartenid = params.kindergartenId;
        checkinClassBean.kindergartenname = params.kindergartenName;
        checkinClassBean.classid = params.classIds;
        checkinClassBean.classname = params.className;
        PublishInClassActivity.start(context, checkinClassBean, params.checkinIdsJoined, bean.data);
        EventTracker.onEvent(context, R.string.event_entrance_third_recommend);
    }

    /**
     * Uses the same memberCount key as showForCurrentClass and assumes a current kindergarten is
     * set.
     */
    private void openNotification(Context context, String url) {
        String key = String.valueOf(KindergartenListManager.getInstance().getCurrentKindergarten().memberCount);
        NotificationCache.getInstance().openNotificationPage(context, key, url, false);
    }

    /**
     * Notification and dynamics lists for one key; a null list counts as zero items.
     */
    public class MenuGroup {
        List<MenuItem> notifications;
        List<MenuItem> dynamics;

        public MenuGroup(List<MenuItem> notifications, List<MenuItem> dynamics) {
            this.notifications = notifications;
            this.dynamics = dynamics;
        }


        int notificationCount() {
            return notifications == null ? 0 : notifications.size();
        }

        int dynamicsCount() {
            return dynamics == null ? 0 : dynamics.size();
        }
    }

    public class MenuItem {
        /**
         * Holds either a drawable resource id for built-in items or the config's icon value, and
         * is handed unchanged to ImageLoadHelper.
         */
        Object icon;
        String title;
        Runnable action;
        boolean isHot;
        boolean isNew;

        public MenuItem(String title, Object icon, Runnable action, boolean isHot, boolean isNew) {
            this.icon = icon;
            this.title = title;
            this.action = action;
            this.isHot = isHot;
            this.isNew = isNew;
        }

    }

    /**
     * Stored as a view tag so showPopup can find each item's springs and its start delay in
     * milliseconds.
     */
    private class AnimationTag {
        int delay;
        List<Spring> springs;

        public AnimationTag(int delay, List<Spring> springs) {
            this.delay = delay;
            this.springs = springs;
        }
    }
}
