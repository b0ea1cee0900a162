/*
 * A plain View that CoordinatorLayout gives a default Behavior through the DefaultBehavior
 * annotation. That Behavior passes nested-scroll start and stop events to whatever Behavior was
 * assigned to the view with setBehavior. Code that needs the events subclasses Behavior, overrides
 * the delegate methods, and installs an instance on the view.
 */
package com.ralvodor.module.contact.contacts.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 通讯录（通讯录联系人搜索）<br/>
 */
@CoordinatorLayout.DefaultBehavior(ContactsCoordinator.Behavior.class)
public class ContactsCoordinator extends View {
    /**
     * The delegate that receives nested-scroll events; it is null until setBehavior is called.
     */
    Behavior behavior;

    public ContactsCoordinator(Context context) {
        super(context);
    }

    public ContactsCoordinator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCoordinator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBehavior(Behavior behavior) {
        this.behavior = behavior;
    }

    public static class Behavior extends android.support.design.widget.CoordinatorLayout.Behavior {

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
            // Casts the child, so this Behavior may only be attached to ContactsCoordinator views;
            // any other view throws ClassCastException.
            return delegateStartNestedScroll(coordinatorLayout, (ContactsCoordinator) child, directTargetChild, target, nestedScrollAxes);
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            delegateStopNestedScroll(coordinatorLayout, (ContactsCoordinator) child, target);
        }

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public boolean delegateStartNestedScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View directTargetChild, View target, int nestedScrollAxes) {
            // With no delegate, returning false means the view takes no part in the nested scroll,
            // so onStopNestedScroll is not sent for it either.
            return child.behavior != null ?
                    child.behavior.delegateStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes) : false;
        }

        public void delegateStopNestedScroll(CoordinatorLayout coordinatorLayout, ContactsCoordinator child, View target) {
            // With no delegate the stop event is dropped.
            if (child.behavior != null)
                child.behavior.delegateStopNestedScroll(coordinatorLayout, child, target);
        }
    }
}
