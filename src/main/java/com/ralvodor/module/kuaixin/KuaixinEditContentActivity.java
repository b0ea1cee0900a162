/*
 * Full-screen text editor for a quick message's content, opened with the current text in the
 * "content" extra and returning the edited text with result code 999. The keyboard pops up on
 * entry, a toast warns from 5000 characters, and leaving with text still in the box asks for
 * confirmation first, while an empty box closes straight away.
 */
package com.ralvodor.module.kuaixin;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvodor.activity.base.FrameMvpActivity;
import com.ralvodor.base.ViewHelper;
import com.ralvodor.teacher.R;
import com.ralvodor.util.PublicUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.view.dialog.DialogBtnClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

public class KuaixinEditContentActivity extends FrameMvpActivity {

    private EditText editText;
    private ViewHelper viewHelper;

    @Override
    protected void loadLayout() {
        View layout = View.inflate(this, R.layout.kuaixin_edit_content_activity, null);
        setContentView(layout);
        // The bar shows a back button and a confirm button, and both clicks come back to onClick
        // here.
        viewHelper = ViewHelper.from(layout)
                .setVisible(com.ralvodor.wallet.R.id.navi_bar_leftbtn, true)
                .setVisible(com.ralvodor.wallet.R.id.text_left, false)
                .setVisible(com.ralvodor.wallet.R.id.btn_commit, true)
                .setTextRes(com.ralvodor.wallet.R.id.text_back, com.ralvodor.wallet.R.string.back)
                .setTextRes(com.ralvodor.wallet.R.id.title_bar_center_text, R.string.kuaixin_edit_content_title)
                .setTextRes(com.ralvodor.wallet.R.id.btn_commit, com.ralvodor.wallet.R.string.btn_ok)
                .setOnClickListener(com.ralvodor.wallet.R.id.navi_bar_leftbtn, this)
                .setOnClickListener(com.ralvodor.wallet.R.id.btn_commit, this);
        editText = viewHelper.findView(R.id.edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int editable_length = editable.length();
                // Checked after every change and nothing is cut off, so every edit at 5000 or more
                // characters shows the toast again.
                if (editable_length >= 5000) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.kuaixin_editcontent_tip));
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        // A missing extra gives null, which setText shows as empty text.
        String content = intent.getStringExtra("content");
        editText.setText(content);
        // Puts the cursor at the end of the existing text.
        editText.setSelection(editText.length());//光标移动到最后

        PublicUtils.showKeyboardDelayed(this, editText);//弹出软键盘,需要放在editText初始化后边
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ralvodor.wallet.R.id.navi_bar_leftbtn:
                confirmExit();
                break;
            case com.ralvodor.wallet.R.id.btn_commit:
                // The keyboard is hidden before the window closes.
                hideKeyboard();
                String content = editText.getText().toString();
                Intent i = new Intent().putExtra("content", content);
                // The caller has to check for result code 999, not RESULT_OK, to get the edited
                // text.
                setResult(999, i);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        hideKeyboard();
        // An empty box closes with no prompt; any text at all brings up the confirmation dialog.
        if (editText.length() == 0) {
            finish();
        } else {
            DialogConfirmBean dialogConfirmBean = new DialogConfirmBean();
            dialogConfirmBean.mContent = getString(R.string.kuaixin_dialog_editcontent);
            dialogConfirmBean.mOnClickBtn = new DialogBtnClickListener() {
                @Override
                public void onItemClick3(View v, int position) {
                    // Only button position 1 leaves; any other position keeps the user in the
                    // editor with the text unchanged.
                    switch (position) {
                        case 1:      //退出
                            finish();
                            break;
                        default:      //不做任何操作
                            break;
                    }
                }
            };
            showDialogConfirm(dialogConfirmBean);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the edit box's window token, so this works as long as editText is attached to the
        // window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
