/*
 * Backs a sectioned phone-contact list with a side letter index. The constructor groups contacts
 * by a one-character key from formatSortKey and records each section's first row. It also wires
 * the QuickAlphabeticBar, so tapping a letter shows it in the overlay TextView and scrolls the
 * ListView there. getView draws a section header on each group's first row, a divider between rows
 * of the same group, and the selected look from each contact's selected flag. The contact list is
 * held by reference, so the owning screen flips selected flags and calls notifyDataSetChanged to
 * redraw.
 */
package com.ralvodor.teacher.newteacher.phonecontactselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PhoneContactBean> contacts;
    /**
     * Maps each section key to the position of its first contact. It is filled once in the
     * constructor, so a changed list needs a new adapter.
     */
    private HashMap<String, Integer> letterIndexes;
    private ListView listView;

    public ContactListAdapter(Context context, List<PhoneContactBean> contacts, QuickAlphabeticBar alphabeticBar, ListView listView, final TextView dialog) {
        super();
        this.context = context;
        this.listView = listView;
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(context);

        letterIndexes = new HashMap<>();
        // Rows must already be ordered so each section is contiguous; only the first index per key
        // is kept, so keys A, A, B map to A→0 and B→2.
        for (int i = 0; i < this.contacts.size(); i++) {
            String currentKey = formatSortKey(contacts.get(i).sortKey);
            if (!letterIndexes.containsKey(currentKey)) {
                letterIndexes.put(currentKey, i);
            }
        }
        alphabeticBar.setIndexMap(letterIndexes);
        alphabeticBar.setListener(new QuickAlphabeticBar.LetterSelectListener() {

            @Override
            public void onLetterSelected(String s) {
                if (dialog != null) {
                    dialog.setVisibility(View.VISIBLE);
                    dialog.setText(s);
                }
                if (ContactListAdapter.this.listView != null && letterIndexes != null) {
                    Integer order = letterIndexes.get(s);
                    if (order != null) {
                        // ListView positions count header views too, so with one header a section
                        // starting at contact 2 is selected at position 3.
                        ContactListAdapter.this.listView.setSelection(order + ContactListAdapter.this.listView.getHeaderViewsCount());
                    }
                }
            }

            @Override
            public void onCancel() {
                if (dialog != null) {
                    dialog.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // A new row is inflated and its children cached in a ContactViewHolder tag only when no
        // recycled convertView is supplied.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.parents_invite_contact_listitem, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.text_parent_name);
            holder.alphaView = (TextView) convertView.findViewById(R.id.text_alpha);
            holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.divideView = (TextView) convertView.findViewById(R.id.text_divide);
            holder.containerView = (RelativeLayout) convertView.findViewById(R.id.rel_container);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        PhoneContactBean contact = contacts.get(position);
        holder.nameView.setText(contact.displayName);
        String currentStr = formatSortKey(contact.sortKey);
        // The neighbours' keys decide headers and dividers; formatSortKey never returns an empty
        // key, so the first row always shows its letter.
        String previewStr = (position - 1) >= 0 ? formatSortKey(contacts.get(position - 1).sortKey) : "";
        String nextStr = (position + 1) < getCount() ? formatSortKey(contacts.get(position + 1).sortKey) : "";
        if (!previewStr.equals(currentStr)) {
            holder.alphaView.setVisibility(View.VISIBLE);
            holder.alphaView.setText(currentStr);
        } else {
            holder.alphaView.setVisibility(View.GONE);
        }
        // The divider shows on the last row and where the next row shares this row's key, and
        // hides before a new section, whose header does the separating. For keys A, A, B the rows
        // get shown, hidden, shown.
        if (position == getCount() - 1 || currentStr.equals(nextStr)) {
            holder.divideView.setVisibility(View.VISIBLE);
        } else {
            holder.divideView.setVisibility(View.GONE);
        }

        holder.selectView.setTag(contact);
        // The context must implement View.OnClickListener, or this cast throws; the contact
        // travels in the tag so the handler knows which row was tapped.
        holder.selectView.setOnClickListener((View.OnClickListener) context);
        // Each bind sets the select icon and background again, so a recycled row never keeps the
        // previous contact's look.
        updateSelectState(holder, contact.selected == 1);

        return convertView;
    }

    private void updateSelectState(ContactViewHolder holder, boolean selected) {
        if (selected) {
            holder.selectView.setBackgroundResource(R.drawable.icon_selected);
            holder.containerView.setBackgroundColor(0xF8F8F8);
        } else {
            holder.selectView.setBackgroundResource(R.drawable.icon_unselected);
            holder.containerView.setBackgroundColor(0xFFFFFF);
        }
    }

    /**
     * Returns "#" for a null or blank key. Otherwise it takes the first non-space character and
     * upper-cases it in the Chinese locale when it matches the pattern, falling back to "#" when
     * it doesn't.
     */
    private String formatSortKey(String first) {
        String sortKey = "";
        if (first == null) {
            sortKey = "#";
        } else {
            if (first.trim().length() == 0) {
                sortKey = "#";
            } else {
                first = first.trim().substring(0, 1);
                char target = first.charAt(0);
                Pattern p = Pattern.compile("" + "");
                Matcher m = p.matcher(target + "");
                if (m.matches()) {
                    sortKey = (target + "").toUpperCase(Locale.CHINESE);
                } else {
                    sortKey = "#";
                }
            }
        }
        return sortKey;
    }

    /**
     * Caches a row's child views so a recycled row isn't searched again with findViewById.
     */
    private class ContactViewHolder {
        TextView nameView;
        TextView alphaView;
        ImageView selectView;
        TextView divideView;
        RelativeLayout containerView;
    }
}
