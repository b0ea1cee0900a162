/*
 * Static helpers hide or show the soft keyboard through the input method service. An instance made
 * by with(activity) and filled by the setters holds the panel and the input that switchToPanel
 * toggles between. The panel is only made visible or gone, and the keyboard comes back only when
 * an input was set.
 */
package com.ralvodor.module.chatting.widget.panel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard; an instance built with with(activity) switches an input
 * between the keyboard and a panel (emoji, extras) that takes its place.
 */
public class KeyboardUtil {

    private final Activity activity;
    private View panelView;
    private View triggerView;
    private EditText editText;

    private KeyboardUtil(Activity activity) {
        this.activity = activity;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and the call is then skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token is used, so the keyboard can still
        // be hidden.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showKeyboard(View view) {
        // Focus is requested first, since the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static KeyboardUtil with(Activity activity) {
        return new KeyboardUtil(activity);
    }

    public KeyboardUtil setPanelView(View panelView) {
        this.panelView = panelView;
        return this;
    }

    public KeyboardUtil setTriggerView(View triggerView) {
        this.triggerView = triggerView;
        return this;
    }

    public KeyboardUtil setEditText(EditText editText) {
        this.editText = editText;
        return this;
    }

    public KeyboardUtil build() {
        return this;
    }

    /** true: the keyboard goes and the panel shows; false: the panel goes and the keyboard shows. */
    public void switchToPanel(boolean showPanel) {
        if (showPanel) {
            // With no input set, the window's decor view gives the token for hiding.
            hideKeyboard(editText != null ? editText : activity.getWindow().getDecorView());
            if (panelView != null) {
                panelView.setVisibility(View.VISIBLE);
            }
        } else {
            if (panelView != null) {
                panelView.setVisibility(View.GONE);
            }
            if (editText != null) {
                showKeyboard(editText);
            }
        }
    }
}
