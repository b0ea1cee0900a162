/*
 * Edits one nickname and returns it to the caller with the row position it came in with. The old
 * nick and the position arrive as extras, the input is capped at ten characters, and a clear
 * button is shown only while there is text. Confirming checks the trimmed length and finishes with
 * result 200, or shows a hint toast and stays open.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.teacher.R;

public class AddTeacherEditNickActivity extends Activity implements View.OnClickListener {
    private Button confirmButton;

    private EditText nickEdit;
    private View clearButton;
    private TextView backText;
    private View navBarLeft;
    private TextView titleView;
    /**
     * The row index passed in by the caller and echoed back unchanged, so the caller knows which
     * entry to update; -1 when the extra is absent.
     */
    private int position = -1;
    private String oldNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher_edit_nick);
        confirmButton = (Button) findViewById(R.id.right_btn);
        navBarLeft = findViewById(R.id.navi_bar_leftbtn);
        backText = (TextView) findViewById(R.id.text_back);
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        nickEdit = (EditText) findViewById(R.id.edit_content);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.contact);
        navBarLeft.setVisibility(View.VISIBLE);
        titleView.setText(R.string.add_teacher_nick);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.btn_ok);
        confirmButton.setOnClickListener(this);
        navBarLeft.setOnClickListener(this);
        position = getIntent().getIntExtra("position", -1);
        clearButton = findViewById(R.id.btn_cancel);
        clearButton.setOnClickListener(this);
        oldNick = getIntent().getStringExtra("nick");
        // The text watcher is added further down, so setting the old nick here does not fire it;
        // the clear button is shown explicitly instead.
        if (!TextUtils.isEmpty(oldNick)) {
            nickEdit.setText(oldNick);
            nickEdit.requestFocus();
            clearButton.setVisibility(View.VISIBLE);
        }
        nickEdit.setHint(R.string.add_teacher_nick_edit_hint);
        nickEdit.setTextColor(getResources().getColor(R.color.text_black));
        nickEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_6));

        // The filter blocks typing past 10 characters, which matches the upper bound checked on
        // confirm.
        InputFilter[] filters = {new InputFilter.LengthFilter(10)};
        nickEdit.setFilters(filters);

        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear button in step with the text: any character shows it, and an
                // empty field hides it.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_cancel:
                // Clearing the text also hides the clear button through the watcher.
                nickEdit.setText("");
                nickEdit.requestFocus();
                break;
            case R.id.right_btn:
                // Trimming happens before the check, so "  a  " becomes "a" with length 1 and is
                // rejected, while "ab" is accepted.
                String nick = nickEdit.getText().toString().trim();
                if (nick.length() >= 2 && nick.length() <= 10) {
                    Intent data = new Intent();
                    data.putExtra("nick", nick);
                    data.putExtra("position", position);
                    // 200 is the result code the caller looks for to read the "nick" and
                    // "position" extras.
                    setResult(200, data);
                    finish();
                } else {
                    Toast.makeText(this, R.string.add_teacher_nick_edit_hint2, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
