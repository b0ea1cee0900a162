/*
 * Abstract animation base. Subclasses supply the start delay, duration, interpolator and running
 * state, and the lifecycle hooks do nothing unless overridden. Listeners live in a list that is
 * created on first add and reset to null once empty. copy() and clone() make a shallow copy that
 * gets its own listener list.
 */
package com.nineoldandroids.a;

import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class Animator implements Cloneable {
    public abstract void setStartDelay(long startDelay);

    public abstract long getStartDelay();

    public abstract void setInterpolator(Interpolator value);

    public abstract boolean isRunning();

    /**
     * Returns isRunning() unless a subclass overrides it.
     */
    public boolean isStarted() {
        return isRunning();
    }

    public abstract Animator setDuration(long duration);

    public abstract long getDuration();

    /**
     * This hook and the ones below are no-ops here, so a subclass that does not override them does
     * nothing on these calls.
     */
    public void cancel() {
    }

    public void start() {
    }

    public void end() {
    }

    public void setupStartValues() {
    }

    public void setupEndValues() {
    }

    public void setTarget(Object target) {
    }

    // Registered listeners; null while there are none.
    ArrayList<AnimatorListener> listeners = null;

    public void addListener(AnimatorListener listener) {
        // The list is created lazily, and duplicates are not checked, so adding the same listener
        // twice stores it twice.
        if (listeners == null) {
            listeners = new ArrayList<AnimatorListener>();
        }
        listeners.add(listener);
    }

    // Removes a listener and drops the list once it is empty.
    public void removeListener(AnimatorListener listener) {
        if (this.listeners != null) {
            listeners.remove(listener);
            if (listeners.size() == 0) {
                // Resetting to null keeps the "null means no listeners" state that getListeners()
                // exposes.
                listeners = null;
            }

        }
    }

    public ArrayList<AnimatorListener> getListeners() {
        // Returns the live list itself, or null when there are none, so callers must check for
        // null.
        return listeners;
    }

    // Removes all listeners.
    public void removeAllListeners() {
        if (this.listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    // Shallow copy with its own listener list.
    public Animator copy() {
        try {
            // super.clone() copies the fields, so without the new list below both objects would
            // share one list and adding or removing a listener on one would change the other.
            Animator animator = (Animator) super.clone();
            if (listeners != null) {
                ArrayList<AnimatorListener> oldListeners = listeners;
                animator.listeners = new ArrayList<AnimatorListener>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    animator.listeners.add(oldListeners.get(i));
                }
            }
            return animator;
        } catch (CloneNotSupportedException e) {
            // Cannot occur, because the class implements Cloneable.
            throw new AssertionError();
        }
    }

    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);

        void onAnimationRepeat(Animator animation);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy() so the copy gets its own listener list.
        return copy();
    }
}
