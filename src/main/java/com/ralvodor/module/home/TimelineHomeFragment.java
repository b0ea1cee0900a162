/*
 * Home tab fragment that shows the timeline as the single page of a ViewPager and reacts to
 * kindergarten list results posted on the event bus. onEvent chooses between failure, empty and
 * content. After a short delay, renderHomeData picks a class or kindergarten, binds it to the
 * TimelineListFragment presenter, and posts title, class-info and theme events. It then starts the
 * recommendation and floating-notification flows. The presenter, the one-time recommendHelper and
 * KindergartenListManager.currentClass carry state across these steps.
 */
package com.ralvodor.module.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.event.ChatTextEvent;
import com.ralvodor.event.ChildSelectEvent;
import com.ralvodor.event.ClassChatRefreshEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.TabSwitchEvent;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.ClassSwitchEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.helper.LoginStateHelper;
import com.ralvodor.module.home.ui.TimelineListFragment;
import com.ralvodor.module.home.ui.TimelineRecommendHolder;
import com.ralvodor.module.kinder.KinderEntranceView;
import com.ralvodor.notification.NotificationFloater;
import com.ralvodor.notification.view.NotificationBubbleView;
import com.ralvodor.notification.view.NotificationFloatView;
import com.ralvodor.sharelibrary.base.SimpleRequestCallback;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.sharelibrary.model.ClassInfoEvent;
import com.ralvodor.sharelibrary.model.ThemeChangeEvent;
import com.ralvodor.sharelibrary.ui.SpringFactory;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.ClassTimelineListActivity;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.Callback;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.PublishNavigator;
import com.ralvodor.util.StringUtils;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;

public class TimelineHomeFragment extends BaseListFragment<ViewPager> {

	private ViewPager viewPager;
	/**
	 * Created with the fragment so the presenter calls below have a target; it is the only
	 * ViewPager page.
	 */
	private TimelineListFragment timelineListFragment = new TimelineListFragment();
	private KinderEntranceView kinderEntrance;
	private NotificationFloatView floatView;
	/**
	 * Stays null until the first loadRecommend with a non-null class bean; after that, later class
	 * changes never build or fetch again.
	 */
	private TimelineRecommendHolder recommendHelper;
	private NotificationBubbleView bubbleView;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		// contentView, entranceView, loadFailView and loadingView are not declared here, so these
		// lines fill inherited fields.
		rootView = inflater.inflate(R.layout.timeline_home_view_container, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		contentView = viewPager;
		kinderEntrance = (KinderEntranceView) rootView.findViewById(R.id.kinder_entrance);
        entranceView = kinderEntrance;
		loadFailView = rootView.findViewById(com.ralvodor.wallet.R.id.ly_loading_fail);
		loadingView = (ViewGroup) rootView.findViewById(com.ralvodor.wallet.R.id.ly_loading);
		floatView = (NotificationFloatView) rootView.findViewById(R.id.notificationFloatView);
		bubbleView = (NotificationBubbleView) rootView.findViewById(R.id.notificationBubbleView);
		return rootView;
	}

	@Override
	protected void initListener() {
		final Context context = getContext();
		// Create and join each open the URI read from an app meta-data key; refresh asks the
		// manager for the class list again.
		kinderEntrance.setActionPresenter(new KinderEntranceView.KinderEntranceListener() {
			@Override
			public void onCreateClick() {
				EventTracker.onEvent(context, R.string.event_clicktobuildit);
				ProtocolRouter.createIntent(context, ConfigUtil.getMetaString(context, "kindergarten_create"));
			}

			@Override
			public void onAddClick() {
				EventTracker.onEvent(context, R.string.event_clicktojoinit);
				ProtocolRouter.createIntent(context, ConfigUtil.getMetaString(context, "kindergarten_entrance"));
			}

			@Override
			public void onRefreshClick() {
				KindergartenListManager.getInstance().requestClassList(true, false);
			}
		});
	}

	@Override
	protected void initData() {
		// The adapter indexes this one-element list, so the pager holds exactly one page.
		final List<BaseListFragment> fragments = new ArrayList<>();
		fragments.add(timelineListFragment);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		showLoading(false);
	}

	public void onEvent(ChildSelectEvent event) {
		// Hands the event's fragment to the same setCurrentData that classes and kindergartens go
		// through.
		cacheData(event.fragment);
	}

	public void onEvent(KindergartenListEvent event) {
		// For a missing or failed event the method returns here, so no ClassSwitchEvent is posted
		// for it.
		if (event == null || !event.isSuccess()) {
			showLoadFail();
			return;
		}
		ClassSwitchEvent classSwitchEvent = new ClassSwitchEvent();
		// The empty view shows when logged out or when the event has neither a class nor a
		// kindergarten, and the entrance goes once one has come; handling continues either way.
		boolean hasData = hasCachedData(event);
		if (!hasData) {
			showEmptyView();
		} else {
			kinderEntrance.setVisibility(View.GONE);
		}
		showLoading(false);
		// An error code fails the screen only for type 0; for other types, an event with an error
		// is still saved and rendered.
		if (event.errcode != 0 && (event.type == 0)) {
			showLoadFail();
		} else {
			saveResult(event);
			if (rootView != null) {
				// Rendering is posted on rootView so it runs on the UI thread, after 400ms for
				// type 0 and 200ms otherwise; with rootView null nothing renders.
				long delay = event.type == 0 ? 400 : 200;
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						renderHomeData(event);
					}
				}, delay);
			}
		}
		// Type 4 is posted for every successful event, before the delayed render has run.
		classSwitchEvent.type = 4;
		EventBus.post(classSwitchEvent);
	}

	private void renderHomeData(KindergartenListEvent event) {
		Kindergarten kindergarten = event.kindergarten;
		int isManager = (kindergarten != null && kindergarten.detail != null) ? kindergarten.detail.is_manager : 0;
		// The member count comes from the class's own kindergarten when present, else from the
		// top-level kindergarten, else 0. In the empty branch below both are null, so
		// ThemeChangeEvent carries 0.
		int friendCount;
		if (event.kindergartenClass != null && event.kindergartenClass.kindergarten != null) {
			friendCount = event.kindergartenClass.kindergarten.memberCount;
		} else {
			friendCount = (kindergarten != null) ? kindergarten.memberCount : 0;
		}
		if (kindergarten == null && event.kindergartenClass == null) {
			showEmptyView();
			EventBus.post(new ThemeChangeEvent(friendCount));
		} else {
			// Type 2 only opens the class timeline screen; no binding, theme event or notification
			// guide follows.
			if (event.type == 2) {
				openClassTimeline(event);
			} else {
				// Managers get the first of all classes; others get their first member class and
				// fall back to the first of all classes. Example: a non-manager with no member
				// classes and classes [A, B] binds A. With no class at all, the kindergarten
				// itself is bound.
				if (kindergarten != null && event.kindergartenClass == null) {
					Kindergarten.KindergartenClass clazz = null;
					if (isManager == 1) {
						if (kindergarten.classes.size() > 0) {
							clazz = kindergarten.classes.get(0);
						}
					} else {
						if (!kindergarten.memberClasses.isEmpty()) {
							clazz = kindergarten.memberClasses.get(0);
						} else if (!kindergarten.classes.isEmpty()) {
							clazz = kindergarten.classes.get(0);
						}
					}
					if (clazz != null) {
						loadKindergartenData(clazz);
					} else {
						loadKindergartenEntry(kindergarten);
					}
					EventBus.post(new ClassInfoEvent(String.valueOf(kindergarten.memberCount), null, null));
				} else {
					// Reached only when kindergartenClass is non-null, because a null kindergarten
					// with a null class was already caught by the empty branch.
					KindergartenListManager.getInstance().currentClass = event.kindergartenClass;
					loadClassData(event.kindergartenClass);
                    EventBus.post(new ClassInfoEvent(event.kindergartenClass.checkinClass.kindergartenid, event.kindergartenClass.checkinClass.classid, event.kindergartenClass.checkinClass.classname));
				}
				EventBus.post(new ThemeChangeEvent(friendCount));
				showNotificationGuide();
			}
		}
		EventTracker.getInstance().trackKinderClassSwitch(getActivity(), 0);
	}

	private void loadClassData(Kindergarten.KindergartenClass kc) {
		// Class mode: bindClass with false, the class name as the chat title, the class itself
		// cached, and a recommendation load.
		if (kc == null) {
			AppLogger.logError("loadClassData null");
		} else {
			CheckinClassBean classBean = kc.checkinClass;
			timelineListFragment.getPresenter().bindClass(classBean, false);
			ChatTextEvent event = new ChatTextEvent();
			event.text = kc.className;
			EventBus.post(event);
			cacheData(kc);
			loadRecommend(classBean, null);
		}
	}

	/**
	 * The single way into the presenter's current data; callers pass a fragment, a class or a
	 * kindergarten.
	 */
	private void cacheData(Object obj) {
		timelineListFragment.getPresenter().setCurrentData(obj);
	}

	private void loadKindergartenData(Kindergarten.KindergartenClass kc) {
		// Kindergarten mode: bindClass with true, the kindergarten name as the title, and the
		// kindergarten, not the class, cached.
		if (kc == null) {
			AppLogger.logError("loadKindergartenData null");
		} else {
			CheckinClassBean classBean = kc.checkinClass;
			timelineListFragment.getPresenter().bindClass(classBean, true);
            ChatTextEvent event = new ChatTextEvent();
			event.text = kc.kindergarten.name;
			EventBus.post(event);
			cacheData(kc.kindergarten);
			loadRecommend(classBean, kc);
		}
	}

	private void loadKindergartenEntry(Kindergarten kindergarten) {
		// With no class to bind, a CheckinClassBean is built from the kindergarten itself and
		// bound in kindergarten mode; this path loads no recommendation.
		if (kindergarten == null) {
			AppLogger.logError("loadKindergartenData kindergarten=null");
		} else {
			CheckinClassBean classBean = new CheckinClassBean();
			classBean.kindergartenid =  String.valueOf(kindergarten.memberCount);
			classBean.classid = String.valueOf(kindergarten.memberCount);
			classBean.kindergartenname = kindergarten.name;
			classBean.checkinid = String.valueOf(kindergarten.sortOrder);
			timelineListFragment.getPresenter().bindClass(classBean, true);
            ChatTextEvent event = new ChatTextEvent();
			event.text = kindergarten.name;
			EventBus.post(event);
			cacheData(kindergarten);
		}
	}

	private void loadRecommend(CheckinClassBean bean, Kindergarten.KindergartenClass kc) {
		// The null check on recommendHelper makes this run once per fragment. TimelineHelper's
		// one-argument loadRecommend also limits the callback to once per day.
		if (bean != null && recommendHelper == null) {
			PublishNavigator.PublishParams params = new PublishNavigator.PublishParams();
			String kindergartenName = params.checkinIdsJoined;
			recommendHelper = new TimelineRecommendHolder(getContext());
			recommendHelper.bindCheckin(bean, kindergartenName);
			TimelineHelper.getInstance().loadRecommend(new Callback<TimelineHelperParseBean>() {
				@Override
				public void onResult(TimelineHelperParseBean result) {
					if (result != null && result.isSuccess()) {
						recommendHelper.bindData(result);
					}
				}
			});
		}
	}

	private void showLoadFail() {
		// Retry posts a refresh event instead of reloading here.
		showLoadFailView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.post(new ClassChatRefreshEvent());
			}
		});
	}

	private boolean hasCachedData(KindergartenListEvent event) {
		// True only for a logged-in user whose event carries a class or a kindergarten.
		return LoginStateHelper.isLoggedIn() && event != null && (event.kindergartenClass != null || event.kindergarten != null);
	}

	private void saveResult(KindergartenListEvent event) {
		KindergartenListManager.getInstance().checkUnread(event, "0");
	}

	private void openClassTimeline(final KindergartenListEvent event) {
		Intent intent = new Intent(getActivity(), ClassTimelineListActivity.class);
		// Request code 888; the TabSwitchEvent for the same event follows 300ms later.
		ActivityLauncher.startActivityForResult(this, intent, 888);
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				EventBus.post(new TabSwitchEvent(event));
			}
		}, 300);
	}

	public void showNotificationGuide() {
		// Runs only once the preference flag is true; the float is fetched for the presenter's
		// checkin id parsed to an int.
		if (PrefsHelper.getBoolean("hasShowNewDynamicNotificationGuideView", false)) {
			NotificationFloater floater = new NotificationFloater();
			floater.fetchFloat(StringUtils.parseInt(timelineListFragment.getPresenter().getCheckinId()), new SimpleRequestCallback<NotificationFloatBean>() {
				@Override
				public void onSuccess(NotificationFloatBean notification) {
					showFloatNotification(notification);
				}
			});
		}
	}

	private void showFloatNotification(final NotificationFloatBean notification) {
		final Context context = getContext();
		if (context != null) {
			if (!notification.valid()) {
				hideFloatNotification();
			} else {
				// A spring value of 0 is the resting position and 1 shifts the view down by its
				// own height; reaching exactly 1 hides it.
				final SpringListener expandListener;
				final Spring spring;
				// measure(0, 0) passes UNSPECIFIED specs, which gives the natural height before
				// layout has run.
				floatView.measure(0, 0);
				final int floatHeight = floatView.getMeasuredHeight();
				expandListener = new SimpleSpringListener() {
					@Override
					public void onSpringUpdate(Spring spring) {
						if (spring.getCurrentValue() == 1) {
							hideFloatNotification();
						}
						floatView.setTranslationY((float) (floatHeight * spring.getCurrentValue()));
					}
				};
				spring = SpringFactory.createDefaultSpring();
				spring.addListener(expandListener);
				floatView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideFloatNotification();
						ProtocolRouter.createIntent(context, notification.url);
					}
				});
				// The close action drives the spring to 1, which slides the float out and hides
				// it, and then shows the bubble.
				floatView.bind(notification.icon, notification.title, notification.content, notification.noAckNum, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spring.setEndValue(1);
						showBubble();
					}
				});
				floatView.setVisibility(View.VISIBLE);
				// Starting at 0.99 instead of 1 keeps the first update from meeting the exactly-1
				// hide test; the spring then settles at 0 to slide in.
				spring.setCurrentValue(1 - 0.01);
				spring.setEndValue(0);
			}
		}
	}

	private void hideFloatNotification() {
		floatView.setVisibility(View.GONE);
	}

	private void showBubble() {
		Context context = getContext();
		if (context != null) {
			bubbleView.measure(0, 0);
			// Scaling pivots at 10% of the width and 40dp down; a 200px-wide bubble pivots at x =
			// 20.
			double px = bubbleView.getMeasuredWidth() * 0.1;
			int py = DensityUtil.dip2px(context, 40);
			bubbleView.setPivotX((float) px);
			bubbleView.setPivotY(py);
			final SpringListener expandListener;
			final Spring spring;
			expandListener = new SimpleSpringListener() {
				@Override
				public void onSpringUpdate(Spring spring) {
					float scale = (float) spring.getCurrentValue();
					if (scale == 0) {
						hideBubble();
					}
					bubbleView.setScaleX(scale);
					bubbleView.setScaleY(scale);
				}
			};
			spring = SpringFactory.createDefaultSpring();
			spring.addListener(expandListener);
			int tabLeft = 0;
			// Inside ClassGuideFragmentAty the bubble lines up with the timeline tab's left edge;
			// elsewhere it keeps an x offset of 0.
			if (context instanceof ClassGuideFragmentAty) {
				tabLeft = ((ClassGuideFragmentAty) context).getTabBarView().timelineTab.getLeft();
			}
			bubbleView.setTranslationX(tabLeft);
			bubbleView.setVisibility(View.VISIBLE);
			bubbleView.postDelayed(new Runnable() {
				@Override
				public void run() {
					spring.setEndValue(0);
				}
			}, 3000);
			// The bubble grows from 0.01 to 1 now and shrinks back toward 0 after 3000ms. Starting
			// at 0.01 keeps the first update clear of the exactly-0 hide test.
			spring.setCurrentValue(0.01);
			spring.setEndValue(1);
		}
	}

	private void hideBubble() {
		bubbleView.setVisibility(View.GONE);
	}
}
