/*
 * Shows overlay views on an activity's window DecorView and removes them again, using fade
 * animations built by LoadingAnimUtil. Each instance holds a weak reference to one activity. A
 * static WeakHashMap keyed by activity records which overlays are attached, so separate instances
 * for the same activity see and clear each other's views. show first clears every tracked overlay
 * of that activity, then adds the new view, which removes itself when tapped. dismiss fades out
 * the newest tracked view and removes the older ones.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * @desc
 * 向activity添加hint类的含义的view，view加在activity的DecorView上，并按activity记录
 */
public class GuideCache {

	public static final String TAG = GuideCache.class.getSimpleName();
	public static final int ANIM_DURATION = 500;
	/**
	 * Stays null when a Fragment constructor finds no live activity; addView and removeView then
	 * throw through checkActivity.
	 */
	private WeakReference<Activity> activityRef;	
	
	/**
	 * Keyed weakly by activity; each list holds that activity's overlays in the order they were
	 * added.
	 */
	private static WeakHashMap<Activity, List<View>> viewsByActivity = new WeakHashMap<Activity, List<View>>();
	
	public GuideCache (@NonNull Activity activity) {
		this.activityRef = new WeakReference<Activity>(activity);
	}
	
	public GuideCache (@NonNull Fragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity == null || activity.isFinishing()) {
			Log.w(TAG, "Activity is destroy or is finishing");
		} else {
			this.activityRef = new WeakReference<Activity>(activity);
		}
	}
	
	public GuideCache (@NonNull android.app.Fragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity == null || activity.isFinishing()) {
			Log.w(TAG, "Activity is destroy or is finishing");
		} else {
			this.activityRef = new WeakReference<Activity>(activity);
		}
	}
	
	protected void bindClickListener (View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeWithAnimation(v, null);
			}
		});
	}
	
	/**
	 * 向activity添加view
	 */
	public void show (View view) {
		show(view, null);
	}
	
	public GuideCache show (View view, ShowCallback cb) {
		// onBefore runs before any view is removed or added. onAfter runs right after the fade-in
		// starts, not when it ends.
		if (cb != null)cb.onBefore(view);
		removeAllTrackedViews();
		Animation animation = createFadeInAnimation(view);
		bindClickListener(view);
		addView(view);
		if (animation != null)view.startAnimation(animation);
		if (cb != null)cb.onAfter(view);
		return this;
	}
	
	/**
	 * 移除
	 */
	public GuideCache dismiss () {
		return dismiss(null);
	}
	
	public GuideCache dismiss (SimpleCallback cb) {
		List<View> views = viewsByActivity.get(activityRef.get());
		if (views != null && !views.isEmpty()) {
			// The newest overlay is taken off the tracked list before it fades, so its later
			// removeView finds nothing left to untrack.
			View autoRemoveView = views.remove(views.size() - 1); //dismiss auto while click
			if (!views.isEmpty()) {		//if the last one remove hand, remove useless
				for (View v : views) {
					removeView(v);
				}
			}
			removeWithAnimation(autoRemoveView, cb);
		}
		return this;
	}
	
	private void removeWithAnimation(View autoRemoveView, SimpleCallback cb) {
		if (cb != null)cb.onBefore(autoRemoveView);
		Animation animation = createFadeOutAnimation(autoRemoveView, cb);
		// The tag marks a view that is already fading out, so a second tap or dismiss on it
		// removes it at once instead of starting another fade. A view that already carried its own
		// tag is also removed without animation.
		if (animation != null && autoRemoveView.getTag() == null) {
			autoRemoveView.setTag(new Object());		//mark
			autoRemoveView.startAnimation(animation);
		} else {
			// With no animation, the callback's onAfter runs here; otherwise the listener from
			// createAnimationListener calls it when the fade ends.
			removeView(autoRemoveView);
			if (cb != null)cb.onAfter(autoRemoveView);
		}
	}
	
	public final void addView(View view) {
		checkActivity();
		Activity activity = activityRef.get();
		if (activity == null) {
			AppLogger.logError("Guide cache can not acquire an activity");
		} else {
			// The view is attached before it is tracked, so the list holds only views already on
			// the DecorView.
			getDecorView(activity).addView(view);
			trackView(activity, view);
		}
	}

	public void removeView(View view) {
		checkActivity();
		Activity activity = activityRef.get();
		if (activity == null) {
			AppLogger.logError("Guide cache can not acquire an activity");
		} else {
			getDecorView(activity).removeView(view);
			untrackView(activity, view);
		}
	}
	
	protected Animation createFadeInAnimation(View view) {
		return LoadingAnimUtil.createAlphaAnimation(0f, 1f, ANIM_DURATION, false, null, null);
	}
	
	protected Animation createFadeOutAnimation(View view, SimpleCallback cb) {
		// The listener passed here performs the actual removal once the fade-out animation ends.
		return LoadingAnimUtil.createAlphaAnimation(1f, 0f, ANIM_DURATION, false, null, createAnimationListener(view, cb));
	}
	
	public Animation.AnimationListener createAnimationListener (final View view, final SimpleCallback cb) {
		return new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// On end the view leaves both the DecorView and the tracking list; with no
				// callback, a no-op SimpleCallback stands in.
				removeView(view);
				if (cb != null)cb.onAfter(view);
				else new SimpleCallback().onAfter(view);
			}
		};
	}
	
	private void checkActivity() {
		if (activityRef == null) {
			throw new NullPointerException("The reference of activity has not been initialized");
		}
	}
	
	private ViewGroup getDecorView(Activity activity) {
		return (ViewGroup) activity.getWindow().getDecorView();
	}
	
	private void trackView(@NonNull Activity activity, View view) {
		List<View> views = viewsByActivity.get(activity);
		if (views == null) {
			views = new ArrayList<View>();
			viewsByActivity.put(activity, views);
		}
		views.add(view);
	}
	
	private void untrackView(@NonNull Activity activity, View view) {
		List<View> views = viewsByActivity.get(activity);
		if (views != null) {
			views.remove(view);
		}
	}
	
	/**
	 * 移除所有view
	 */
	protected void removeAllTrackedViews() {
		Activity activity = activityRef.get();
		if (activity != null) {
			List<View> views = viewsByActivity.get(activity);
			if (views != null) {
				// iterate over a copy, untrackView removes from the tracked list
				for (View view : new ArrayList<View>(views)) {//remove views
					getDecorView(activity).removeView(view);
					untrackView(activity, view); //release view, or will leak
				}
			}
		}
	}

	/**
	 * Both hooks are empty, so callers override only the ones they need.
	 */
	public static class SimpleCallback {
		public void onBefore(View view) {
		}

		public void onAfter(View view) {
		}
	}

	/**
	 * onBefore is abstract, so every show callback must supply it, while onAfter stays optional.
	 */
	public static abstract class ShowCallback {
		public abstract void onBefore(View view);

		public void onAfter(View view) {
		}
	}
}
