/*
 * Shows a list of check items passed in through an Intent and returns the user's choice as an
 * activity result. Callers use the static startActivityForResult overloads, which put the title,
 * empty tip, mode, header layout and Serializable bean list into extras. onCreate reads them back
 * through parseIntent and closes at once if the list is missing. Rows toggle the check flag on the
 * shared beans. In single mode without confirmation, a tap returns that bean right away. Otherwise
 * the right-most button returns one bean in single mode or the list of checked beans in multiple
 * mode.
 */
package com.ralvodor.sharelibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;

public class SimpleCheckActivity extends Activity {
    /**
     * Extra keys shared by the launchers, parseIntent and the result Intent; INTENT_BEEN carries
     * the bean list in, and carries the chosen bean or the checked list back out.
     */
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_EMPTYCW = "INTENT_EMPTYCW";
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final String INTENT_BEEN = "INTENT_BEEN";

    public static final String INTENT_HEADER = "INTENT_HEADER";

    public static final String INTENT_NEED_CONFIRM = "INTENT_NEED_CONFIRM";

    /**
     * Public choice mode; the launchers store it in the Intent as TYPE_SINGLE or TYPE_MULTIPLE
     * rather than as the enum.
     */
    public static enum TYPE {
        single, multiple
    }

    private static final int TYPE_SINGLE = 1;
    private static final int TYPE_MULTIPLE = 2;

    private CusRelativeLayout contentLayout;
    private ListView listView;

    /**
     * Holds TYPE_SINGLE or TYPE_MULTIPLE as read from the Intent; isSingleChoice compares against
     * it.
     */
    private int type;
    private int headerResId;
    private String title;
    private String emptyTip;
    /**
     * Beans from the Intent; each row's check flag is changed in place here, and getCheckedItems
     * reads the flags back when building the result.
     */
    private ArrayList<SimpleCheckBean> items;
    private boolean needConfirm;

    /**
     * Passes -1 as the header id, so addHeader adds nothing, and reaches the overloads below with
     * no empty tip and no INTENT_NEED_CONFIRM extra, which parseIntent then reads as false.
     */
    public static void startActivityForResult(Activity a, String title, TYPE type, ArrayList<SimpleCheckBean> beans, int requestCode) {
        startActivityForResult(a, title, -1, type, beans, requestCode);
    }

    /**
     * Same defaults as the form above, but sets the confirm flag, so single mode can be made to
     * wait for the right-most button.
     */
    public static void startActivityForResult(Activity a, String title, TYPE type, ArrayList<SimpleCheckBean> beans, int requestCode, boolean needConfirm) {
        startActivityForResult(a, title, null, -1, type, beans, requestCode, needConfirm);
    }

    public static void startActivityForResult(Activity a, String title, int headerResId, TYPE type, ArrayList<SimpleCheckBean> beans, int requestCode) {
        startActivityForResult(a, title, null, headerResId, type, beans, requestCode);
    }

    /**
     * Writes no INTENT_NEED_CONFIRM extra, which leaves needConfirm false in the started activity.
     */
    public static void startActivityForResult(Activity a, String title, String emptyTip, int headerResId, TYPE type,
                                              ArrayList<SimpleCheckBean> beans, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_EMPTYCW, emptyTip);
        // Any value other than TYPE.single, including null, maps to TYPE_MULTIPLE.
        intent.putExtra(INTENT_TYPE, type == TYPE.single ? TYPE_SINGLE : TYPE_MULTIPLE);
        intent.putExtra(INTENT_BEEN, beans);
        intent.putExtra(INTENT_HEADER, headerResId);
        intent.setClass(a, SimpleCheckActivity.class);
        ActivityLauncher.startActivityForResult(a, intent, requestCode);
    }

    public static void startActivityForResult(Activity a, String title, String emptyTip, int headerResId, TYPE type,
                                              ArrayList<SimpleCheckBean> beans, int requestCode, boolean needConfirm) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_EMPTYCW, emptyTip);
        intent.putExtra(INTENT_TYPE, type == TYPE.single ? TYPE_SINGLE : TYPE_MULTIPLE);
        intent.putExtra(INTENT_BEEN, beans);
        intent.putExtra(INTENT_HEADER, headerResId);
        intent.putExtra(INTENT_NEED_CONFIRM, needConfirm);
        intent.setClass(a, SimpleCheckActivity.class);
        ActivityLauncher.startActivityForResult(a, intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm_general_layout_custom);
        contentLayout = (CusRelativeLayout) findViewById(R.id.rel_content);
        listView = contentLayout.refreshListView;

        // Pull-to-refresh and load-more are switched off because the list is fixed; the instanceof
        // check matters only when the layout supplies a RefreshListView.
        if (listView instanceof RefreshListView) {
            ((RefreshListView) listView).setPullRefreshEnable(false);
            ((RefreshListView) listView).setPullLoadEnable(false);
        }

        // Without a bean list there is nothing to choose from, so the activity closes before any
        // of the view setup below runs.
        if (!parseIntent()) {
            finish();
            return;
        }

        // In single mode without confirmation a row tap already returns the result, so the confirm
        // button is hidden; INVISIBLE keeps its space in the title bar.
        contentLayout.rightMostButton.setVisibility((isSingleChoice() && !needConfirm) ? View.INVISIBLE : View.VISIBLE);

        addHeader(listView, headerResId);
        bindTitle(contentLayout.titleTextView);
        setupCancel(contentLayout.backButtonView, contentLayout.backTextView, contentLayout.leftTextFont);
        setupConfirm(contentLayout.rightMostButton);
        // An empty but non-null list reaches this point; the caller's tip replaces the default
        // empty view only when one was passed.
        if (items == null || items.isEmpty()) {
            if (emptyTip == null) {
                contentLayout.showEmptyView();
            } else {
                contentLayout.setEmptyText(emptyTip);
            }
        } else {
            bindAdapter(listView);
        }
        contentLayout.leftTextFont.setVisibility(View.VISIBLE);
    }

    protected boolean parseIntent() {
        // Missing extras fall back to single mode, no header (-1) and no confirmation.
        type = getIntent().getIntExtra(INTENT_TYPE, TYPE_SINGLE);
        headerResId = getIntent().getIntExtra(INTENT_HEADER, -1);
        title = getIntent().getStringExtra(INTENT_TITLE);
        emptyTip = getIntent().getStringExtra(INTENT_EMPTYCW);
        needConfirm = getIntent().getBooleanExtra(INTENT_NEED_CONFIRM, false);
        // An extra of the wrong type is caught here and leaves items null, which the check below
        // turns into a false return.
        try {
            items = (ArrayList<SimpleCheckBean>) getIntent().getSerializableExtra(INTENT_BEEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items == null) {
            AppLogger.logError("Check been is null, please send correct check been");
            return false;
        }
        return true;
    }

    protected void addHeader(ListView lv, int headerResId) {
        // Only positive ids are treated as a layout resource; the launchers' default of -1 skips
        // the header.
        if (headerResId > 0) {
            lv.addHeaderView(getLayoutInflater().inflate(headerResId, lv, false));
        }
    }

    protected void bindTitle(TextView tv) {
        // Null or empty titles are shown as an empty string.
        tv.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    /**
     * Cancel ends the activity without calling setResult, so the caller receives RESULT_CANCELED.
     */
    protected void setupCancel(View backButtonView, TextView backTextView, TextFont leftTextFont) {
        backTextView.setText(R.string.cancel);
        leftTextFont.setVisibility(View.VISIBLE);
        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setupConfirm(Button btOK) {
        btOK.setText(R.string.btn_sure);
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the mode so that submitResult knows whether to return one bean or a list.
                submitResult(isSingleChoice());
            }
        });
    }

    protected void bindAdapter(ListView lv) {
        lv.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            // Views are recycled through the ViewHolder tag, but the click listener is replaced on
            // every bind because it must capture this position's bean.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.bm_general_item_simple_check, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final SimpleCheckBean bean = items.get(position);
                holder.nameText.setText(bean.name);
                holder.checkIcon.setSelected(bean.check);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In single mode clearChecks first unchecks every bean, so the toggle
                        // always ends checked. For example, tapping a row that is already checked
                        // clears it to false and then flips it back to true. In multiple mode
                        // clearChecks does nothing, and the tap simply flips the row.
                        clearChecks(items);
                        bean.check = !bean.check;
                        // Redraws the rows so every icon matches the changed flags, including rows
                        // unchecked by clearChecks.
                        notifyDataSetChanged();

                        if (isSingleChoice() && !needConfirm ) {
                            finishWithResult(bean);
                        }
                    }
                });
                return convertView;
            }
        });

    }

    /**
     * Returns RESULT_OK with the given bean under INTENT_BEEN or, when bean is null, with the list
     * of checked beans.
     */
    private void finishWithResult(SimpleCheckBean bean) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        if (bean == null){
            intent.putExtra(INTENT_BEEN, getCheckedItems(items));
        }else {
            intent.putExtra(INTENT_BEEN, bean);
        }
        finish();
    }

    /**
     * The argument is the single-choice flag. Multiple mode returns an ArrayList of checked beans,
     * which may be empty. Single mode returns the first checked bean as a single object, so
     * callers must read INTENT_BEEN with the type that matches the mode.
     */
    private void submitResult(boolean refreshOnSingle) {
        Intent intent = new Intent();
        if (!refreshOnSingle) {
            intent.putExtra(INTENT_BEEN, getCheckedItems(items));
        } else {
            // With nothing checked in single mode, the activity shows a toast and stays open
            // instead of returning.
            if (ListUtil.isEmpty(getCheckedItems(items))) {
                Toast.makeText(this, "请选择一个选项", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra(INTENT_BEEN, getCheckedItems(items).get(0));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a new list of the checked beans in their original order; it adds the same bean
     * objects rather than new ones.
     */
    private ArrayList<SimpleCheckBean> getCheckedItems(ArrayList<SimpleCheckBean> originItems) {
        ArrayList<SimpleCheckBean> tmpItems = new ArrayList<SimpleCheckBean>();
        for (SimpleCheckBean bean : originItems) {
            if (bean.check) {
                tmpItems.add(bean);
            }
        }
        return tmpItems;
    }

    private void clearChecks(ArrayList<SimpleCheckBean> originItems) {
        // Only single mode needs exclusive selection; in multiple mode each row keeps its own
        // flag.
        if (originItems == null || !isSingleChoice()) return;
        for (SimpleCheckBean bean : originItems) {
            bean.check = false;
        }
    }

    private boolean isSingleChoice() {
        return TYPE_SINGLE == type;
    }

    /**
     * Serializable so the whole ArrayList can travel as an Intent extra; check carries the initial
     * selection in and is then changed by row taps.
     */
    public static class SimpleCheckBean implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String name;
        public String extra;
        public boolean check;

        public SimpleCheckBean() {
        }

        public SimpleCheckBean(String id, String name, String extra, boolean check) {
            this.id = id;
            this.name = name;
            this.extra = extra;
            this.check = check;
        }

    }

    /**
     * Caches the two child views of a row layout, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView checkIcon;
        TextView nameText;

        public ViewHolder(View view) {
            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            nameText = (TextView) view.findViewById(R.id.tv_name);
        }
    }

}
