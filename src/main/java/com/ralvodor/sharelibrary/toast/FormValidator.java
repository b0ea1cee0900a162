/*
 * Enables a submit button only while every watched input is filled: each text field needs
 * non-empty text and each radio group a checked button. One shared instance holds the watched
 * views, one text watcher and one checked-change listener. Both listeners feed every edit into
 * updateSubmitState. reset must run before watchViews or unwatchViews, and setSubmitButton before
 * the first change, because the list, listeners and button all start null.
 */
package com.ralvodor.sharelibrary.toast;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单验证类
 *
 */
public class FormValidator
{

    /**
     * Lazily created shared instance; every caller of getInstance shares one list of watched
     * views.
     */
    private static FormValidator instance;

    private List<View> watchedViews = null;
    private TextView submitButton;
    private TextChangeWatcher textWatcher = null;
    private CheckedChangeWatcher checkedListener = null;

    public static FormValidator getInstance()
    {
        if (instance == null)
        {
            instance = new FormValidator();
        }
        return instance;
    }

    /**
     * Empties the list and creates new listener objects. Views watched before the call keep their
     * earlier listeners, because nothing detaches them here.
     */
    public void reset()
    {
        if (watchedViews == null)
        {
            watchedViews = new ArrayList<>();
        }
        else
        {
            watchedViews.clear();
        }
        textWatcher = new TextChangeWatcher();
        checkedListener = new CheckedChangeWatcher();
    }

    public void watchViews(final View... inputViews)
    {
        for (final View v : inputViews)
        {
            // The contains check keeps a view from being registered twice, so each view holds at
            // most one of these listeners.
            if (!watchedViews.contains(v))
            {
                // Buttons and EditTexts are TextView subclasses and take the text branch.
                if (v instanceof RadioGroup)
                {
                    ((RadioGroup) v).setOnCheckedChangeListener(checkedListener);
                }
                else if (v instanceof TextView)
                {
                    ((TextView) v).addTextChangedListener(textWatcher);
                }
                // Views of other types are still added, and they keep the button disabled while
                // watched.
                watchedViews.add(v);
            }
        }
    }

    public void unwatchViews(final View... inputViews)
    {
        for (final View v : inputViews)
        {
            // Removal uses the current textWatcher, so it detaches only listeners added since the
            // last reset.
            if (watchedViews.contains(v))
            {
                if (v instanceof RadioGroup)
                {
                    ((RadioGroup) v).setOnCheckedChangeListener(null);
                }
                else if (v instanceof TextView)
                {
                    ((TextView) v).removeTextChangedListener(textWatcher);
                }
                watchedViews.remove(v);
            }
        }
    }

    private class TextChangeWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
        {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
        }

        @Override
        public void afterTextChanged(final Editable s)
        {
            updateSubmitState();
        }
    }

    private class CheckedChangeWatcher implements RadioGroup.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(final RadioGroup group, final int checkedId)
        {
            updateSubmitState();
        }
    }

    /**
     * Checks views in list order and stops at the first empty one, then sets the button state once
     * after the loop. With no watched views the button is enabled.
     */
    private void updateSubmitState()
    {
        boolean canSubmit = true;
        for (int i = 0; i < watchedViews.size(); i++)
        {
            if (watchedViews.get(i) instanceof RadioGroup)
            {
                // getCheckedRadioButtonId returns -1 when nothing is checked.
                if (((RadioGroup) watchedViews.get(i)).getCheckedRadioButtonId() <= 0)
                {
                    canSubmit = false;
                    break;
                }
            }
            else if (watchedViews.get(i) instanceof TextView)
            {
                if (TextUtils.isEmpty(((TextView) watchedViews.get(i)).getText().toString()))
                {
                    canSubmit = false;
                    break;
                }
            }
            else
            {
                // views of any other type never count as filled in
                canSubmit = false;
            }
        }

        if (submitButton != null)
        {
            submitButton.setEnabled(canSubmit);
        }
        else
        {
            // Thrown from inside the text or radio callback, so a missing setSubmitButton shows up
            // at the first edit.
            throw new NullPointerException("你至少得调用setSubmitButton（）方法设置一个提交按钮吧");
        }
    }

    public void setSubmitButton(final TextView SubmitButton)
    {
        submitButton = SubmitButton;
    }
}
