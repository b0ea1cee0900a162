/*
 * Shows a titled list of strings with two buttons in a custom AlertDialog layout, set up through
 * the nested Builder. The constructor copies the builder values, and initView inflates the layout,
 * binds the strings through an ArrayAdapter, wires the buttons and creates the AlertDialog, so all
 * settings must be given before build(). show() then places the layout in the window. Each button
 * dismisses the dialog first and then calls its own listener.
 */
package com.ralvodor.sharelibrary.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

import java.util.List;

public class ListDialog {

    /**
     * Set to null by dismiss(). A back-key or outside-touch cancel does not go through dismiss(),
     * so after a cancel the same instance can be shown again, while after a button press show()
     * does nothing.
     */
    private AlertDialog dialog;
    private Context context;
    private View contentView;
    private TextView titleView;
    private ListView listView;
    private Button leftButton;
    private Button rightButton;

    private ArrayAdapter<String> adapter;
    private String title;
    private List<String> items;
    private String leftText;
    private String rightText;
    /**
     * Both default to false through the Builder, so unless they are set the dialog cannot be
     * cancelled by the back key or an outside touch.
     */
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private LeftClickListener leftListener;
    private RightClickListener rightListener;


    /**
     * Values are copied before initView because initView reads them.
     */
    public ListDialog(Builder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.items = builder.items;
        this.leftText = builder.leftText;
        this.rightText = builder.rightText;
        this.cancelable = builder.cancelable;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
        this.leftListener = builder.leftListener;
        this.rightListener = builder.rightListener;
        initView();
    }


    private void initView() {
        contentView = View.inflate(context, R.layout.bm_listview_dialog, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        listView = (ListView) contentView.findViewById(R.id.listView);
        leftButton = (Button) contentView.findViewById(R.id.btn_left);
        rightButton = (Button) contentView.findViewById(R.id.btn_right);
        titleView.setText(title);
        // Empty or null labels fall back to built-in defaults, e.g. setLeftText("") gives the
        // default left label.
        leftButton.setText(!TextUtils.isEmpty(leftText) ? leftText : "取消");
        rightButton.setText(!TextUtils.isEmpty(rightText) ? rightText : "确定");
        // Each string fills the tv_content view of one row layout; the list is handed to the
        // adapter as given.
        adapter = new ArrayAdapter<String>(context, R.layout.bm_layout_listview_dialog_item, R.id
                .tv_content, items);
        listView.setAdapter(adapter);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the listener runs with the dialog already closed and
                // this instance no longer showable.
                dismiss();
                if (leftListener != null) {
                    leftListener.onClick2();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (rightListener != null) {
                    rightListener.onClick3();
                }
            }
        });

        // Created with no content; show() puts the custom view into its window.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);

    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Set after show() so it replaces the content AlertDialog installs when first shown;
            // the transparent background leaves only the layout's own shape.
            window.setContentView(contentView);
        }
    }


    public void dismiss() {
        // Ignores a dialog that is not showing, so calling this before show() keeps the instance
        // usable.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Called after the left button has closed the dialog; the right button uses the separate
     * interface below.
     */
    public interface LeftClickListener {
        void onClick2();
    }

    public interface RightClickListener {
        void onClick3();
    }


    /**
     * Every field keeps its Java default unless set: booleans false, strings, list and listeners
     * null.
     */
    public static class Builder {

        private String title;

        private List<String> items;

        private String leftText;

        private String rightText;

        private boolean cancelable;

        private boolean canceledOnTouchOutside;

        private Context context;

        private LeftClickListener leftListener;

        private RightClickListener rightListener;


        public Builder(Context context) {
            this.context = context;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setLeftListener(LeftClickListener listener) {
            this.leftListener = listener;
            return this;
        }

        public Builder setRightListener(RightClickListener listener) {
            this.rightListener = listener;
            return this;
        }


        public ListDialog build() {
            return new ListDialog(this);
        }


    }


}
