/*
 * Wires up two text inputs found inside a parent view, each sitting in its own container with a
 * cancel button under the same child ids. The constructor caps both inputs at 16 characters.
 * bindHints then shows or hides each input's parent depending on whether an EditBean is given. For
 * a shown input it sets the hint, makes the cancel button clear the text, and adds a watcher that
 * toggles the cancel button and forwards every callback to the caller's watcher. The caller's
 * watchers are looked up when each event fires, so setTextWatchers may be called before or after
 * bindHints.
 */
package com.ralvodor.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvodor.teacher.R;

public class ComplexEditUtil {
    private View firstContainer;
    private View secondContainer;
    private View firstCancelButton;
    private View secondCancelButton;
    /**
     * Each instance keeps its own references, so its getters and click listeners work on its own
     * views.
     */
    private EditText firstEditText;
    private EditText secondEditText;
    private TextWatcher firstWatcher;
    private TextWatcher secondWatcher;

    public ComplexEditUtil(Context context, View parentView) {
        this.firstContainer = parentView.findViewById(R.id.edit_text1);
        this.secondContainer = parentView.findViewById(R.id.edit_text2);
        // Both containers use the same ids for their cancel button and input, so each lookup must
        // be scoped to its own container rather than to parentView.
        this.firstCancelButton = this.firstContainer.findViewById(com.ralvodor.wallet.R.id.btn_cancel);
        this.secondCancelButton = this.secondContainer.findViewById(com.ralvodor.wallet.R.id.btn_cancel);
        this.firstEditText = (EditText) this.firstContainer.findViewById(com.ralvodor.wallet.R.id.edit_content);
        this.secondEditText = (EditText) this.secondContainer.findViewById(com.ralvodor.wallet.R.id.edit_content);
        // One LengthFilter array is shared by both inputs; typed or pasted text is cut to at most
        // 16 characters.
        InputFilter[] lengthFilters = new InputFilter[1];
        lengthFilters[0] = new InputFilter.LengthFilter(16);
        this.firstEditText.setFilters(lengthFilters);
        this.secondEditText.setFilters(lengthFilters);
    }

    public String getFirstText() {
        return this.firstEditText.getText().toString();
    }

    public String getSecondText() {
        return this.secondEditText.getText().toString();
    }

    public EditText getFirstEditText() {
        return this.firstEditText;
    }

    public EditText getSecondEditText() {
        return this.secondEditText;
    }

    /**
     * Only stores the watchers; the internal watchers added in bindHints read these fields on each
     * event, and a null watcher simply receives nothing.
     */
    public void setTextWatchers(TextWatcher firstWatcher, TextWatcher secondWatcher) {
        this.firstWatcher = firstWatcher;
        this.secondWatcher = secondWatcher;
    }

    /**
     * A null bean hides that input's parent, and a non-null bean shows it. Each call adds another
     * internal watcher to each shown input.
     */
    public void bindHints(EditBean first, EditBean second) {
        if (first != null) {
            if (this.firstCancelButton != null)
                this.firstCancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Setting empty text fires onTextChanged with length 0, which hides this
                        // cancel button again; requestFocus keeps the cursor in the cleared field.
                        firstEditText.setText("");
                        firstEditText.requestFocus();
                    }
                });
            ((ViewGroup) this.firstEditText.getParent()).setVisibility(View.VISIBLE);
            this.firstEditText.setHint(first.hint);
            this.firstEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The cancel button is visible only while the field holds at least one
                    // character; for example, typing "a" shows it and deleting "a" hides it.
                    if (s.length() > 0) {
                        firstCancelButton.setVisibility(View.VISIBLE);
                    } else {
                        firstCancelButton.setVisibility(View.GONE);
                    }
                    // Forwarding happens after the visibility update, so the caller's watcher sees
                    // the button already in its new state.
                    if (firstWatcher != null) {
                        firstWatcher.onTextChanged(s, start, before, count);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (firstWatcher != null) {
                        firstWatcher.beforeTextChanged(s, start, count, after);
                    }
                }

                public void afterTextChanged(Editable s) {
                    if (firstWatcher != null) {
                        firstWatcher.afterTextChanged(s);
                    }
                }
            });
        } else {
            ((ViewGroup) this.firstEditText.getParent()).setVisibility(View.GONE);
        }
        if (second != null) {
            if (this.secondCancelButton != null)
                this.secondCancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        secondEditText.setText("");
                        secondEditText.requestFocus();
                    }
                });
            ((ViewGroup) this.secondEditText.getParent()).setVisibility(View.VISIBLE);
            this.secondEditText.setHint(second.hint);
            this.secondEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same rule as the first field: the button shows only for non-empty text.
                    if (s.length() > 0) {
                        secondCancelButton.setVisibility(View.VISIBLE);
                    } else {
                        secondCancelButton.setVisibility(View.GONE);
                    }
                    if (secondWatcher != null) {
                        secondWatcher.onTextChanged(s, start, before, count);
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (secondWatcher != null) {
                        secondWatcher.beforeTextChanged(s, start, count, after);
                    }
                }

                public void afterTextChanged(Editable s) {
                    if (secondWatcher != null) {
                        secondWatcher.afterTextChanged(s);
                    }
                }
            });
        } else {
            ((ViewGroup) this.secondEditText.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * Carries only the hint text; passing a bean at all is what makes the matching input visible
     * in bindHints.
     */
    public static class EditBean {
        public String hint;

        public EditBean(String hint) {
            this.hint = hint;
        }
    }
}
