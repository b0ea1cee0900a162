/*
 * Builds a dialog listing five scheduler option strings and marks the one that matches
 * SleepScheduler's current display text. When an option is tapped, it hides the dialog and passes
 * the option to the OptionListener. The view is inflated once in the constructor, and show wraps
 * that same view in a new dialog on each call. The cancel view hides the latest dialog. Nothing
 * here changes SleepScheduler itself; applying the chosen option is left to the listener.
 */
package com.ralvodor.community.story;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.community.R;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.view.CustomListView;

import java.util.Arrays;
import java.util.List;

import mvp.adapter.holder.ViewHolder;

public class SchedulerDialog extends ViewHolder implements View.OnClickListener {
    private CustomListView listView;
    private TextView cancelView;

    private AlertDialog fullScreenDialog;
    private OptionListener optionListener;

    public SchedulerDialog(Context context) {
        super(View.inflate(context, R.layout.bm_community_story_scheduler, null));
        listView = (CustomListView) findView(R.id.listView);
        cancelView = (TextView) findView(R.id.tv_cancel);
        // Arrays.asList gives a fixed-size list, so the adapter's options cannot be added to or
        // removed later.
        List<String> datas = Arrays.asList(
                context.getString(R.string.bm_community_story_scheduler1),
                context.getString(R.string.bm_community_story_scheduler2),
                context.getString(R.string.bm_community_story_scheduler3),
                context.getString(R.string.bm_community_story_scheduler4),
                context.getString(R.string.bm_community_story_scheduler5));
        OptionAdapter adapter = new OptionAdapter(context, datas);
        listView.setAdapter(adapter);
        cancelView.setOnClickListener(this);
    }

    public void setOptionListener(OptionListener l) {
        optionListener = l;
    }

    public void show() {
        // Each call builds a new dialog around the same itemView and replaces the stored
        // reference, so onClick only hides the most recent one.
        fullScreenDialog = DialogUtil.createFullScreenDialog(getContext(), itemView);
        Window window = fullScreenDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialog_bottom_menu_animstyle);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            DialogUtil.hideDialog(fullScreenDialog);
        }
    }

    public interface OptionListener {
        void onOptionSelected(String option);
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates its own item layout and never
     * uses the default one.
     */
    private class OptionAdapter extends ArrayAdapter<String> implements View.OnClickListener {
        public OptionAdapter(Context context, List<String> options) {
            super(context, 0, options);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.bm_community_story_scheduler_item, null);
            }
            // The selection is read on every bind, so rebound rows reflect the current custom
            // text. With no custom text set, the first option is the one marked.
            String selectedText = SleepScheduler.getInstance().getDisplayText(getContext());
            String item = getItem(position);
            // The item text is stored as the container's tag, so the one shared click handler can
            // tell which row was tapped without a position.
            ViewHelper.from(convertView)
                    .setText(R.id.text, item)
                    .setVisible(R.id.icon, ClickUtil.isEqual(selectedText, item))
                    .setTag(R.id.container, item)
                    .setOnClickListener(R.id.container, this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.container) {
                // Hides the dialog before notifying, so the listener runs with the picker already
                // dismissed.
                DialogUtil.hideDialog(fullScreenDialog);
                String item = (String) v.getTag();
                if (optionListener != null) {
                    optionListener.onOptionSelected(item);
                }
            }
        }
    }
}
