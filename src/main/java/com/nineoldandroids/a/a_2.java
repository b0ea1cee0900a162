package com.nineoldandroids.a;

import android.view.animation.Interpolator;

import java.util.ArrayList;

public abstract class a_2 implements Cloneable {
    public abstract void a(long duration);

    public abstract long c();

    public abstract void a(Interpolator value);

    public abstract boolean e();

    public boolean f() {
        return e();
    }

    public abstract a_2 b(long delay);

    public abstract long d();

    public void cancel() {
    }

    public void a() {
    }

    public void b() {
    }

    public void j() {
    }

    public void k() {
    }

    public void a(Object target) {
    }

    // Registered listeners; null while there are none.
    ArrayList<a_3> a = null;

    public void a(a_3 listener) {
        if (a == null) {
            a = new ArrayList<a_3>();
        }
        a.add(listener);
    }

    // Removes a listener and drops the list once it is empty.
    public void b(a_3 listener) {
        if (this.a != null) {
            a.remove(listener);
            if (a.size() == 0) {
                a = null;
            }

        }
    }

    /**
     * Returns the live list, or null when no listeners are registered, so callers must check for
     * null.
     */
    public ArrayList<a_3> g() {
        return a;
    }

    // Removes all listeners.
    public void h() {
        if (this.a != null) {
            a.clear();
            a = null;
        }
    }

    // Shallow copy with its own listener list.
    public a_2 i() {
        try {
            a_2 animator = (a_2) super.clone();
            if (a != null) {
                ArrayList<a_3> oldListeners = a;
                // A fresh list keeps listener changes on the copy from touching the original; the
                // listener objects themselves are shared.
                animator.a = new ArrayList<a_3>();
                int numListeners = oldListeners.size();
                for (int i = 0; i < numListeners; ++i) {
                    animator.a.add(oldListeners.get(i));
                }
            }
            return animator;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone() does not throw here.
            throw new AssertionError();
        }
    }

    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);

        void d(a_2 animation);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to i() so the copy gets its own listener list.
        return i();
    }
}
