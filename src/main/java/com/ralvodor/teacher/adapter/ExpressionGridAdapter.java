/*
 * Fills one grid of expression cells from a list of strings, where a null entry stands for a
 * delete key. Non-null strings are rendered through ExpressionUtil.formatText. The null cell shows
 * a delete drawable drawn over placeholder text.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;

import java.util.ArrayList;

public class ExpressionGridAdapter extends BaseAdapter {
    
    private ArrayList<String> items;
    private Context context;
    private ExpressionUtil expressionUtil;
    
    public ExpressionGridAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());

    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.expression_text_item, null);
            ExpressionItemHolder holder = new ExpressionItemHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_expressionitem);
            convertView.setTag(holder);
        }

        String text = items.get(pos);
        // The holder is read after the inflate branch, so new and recycled views take the same
        // path from here.
        ExpressionItemHolder holder = (ExpressionItemHolder) convertView.getTag();
        if (text != null) {
            expressionUtil.formatText(holder.textView, text);
        } else {
            // The placeholder text gives the span characters to cover. The ImageSpan runs over its
            // whole length, so the drawable is drawn in place of all of it.
            holder.textView.setText("[\u5220\u9664]");
            SpannableStringBuilder span = new SpannableStringBuilder(holder.textView.getText());
            // The icon's edge is 1.15 times the text size, truncated to an int. For example, 40 px
            // text gives a 46 px square.
            int size = (int) (holder.textView.getTextSize() * 1.15f);
            Drawable drawable = context.getResources().getDrawable(R.drawable.exp_del_nor);
            drawable.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(drawable), 0, holder.textView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textView.setText(span);
        }
        return convertView;
    }

    private class ExpressionItemHolder {
        TextView textView;//文本item布局中的textview
    }
}
