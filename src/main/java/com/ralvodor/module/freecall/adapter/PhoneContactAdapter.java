/*
 * Lists phone contacts grouped by the first letter of each sortKey, with "#" for keys that are
 * empty or do not start with a Latin letter. getView decides group headers and bottom lines by
 * comparing each row's section with those of its neighbours, so the list must already be ordered
 * by section. setupAlphabeticBar links a QuickAlphabeticBar, a floating letter view and the
 * ListView. Picking a letter jumps to the first contact of that section, and scrolling highlights
 * the section of the top visible row. The letter index is built once from the list at setup time.
 */
package com.ralvodor.module.freecall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PhoneContactBean;
import com.ralvodor.teacher.R;
import com.ralvodor.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 手机通讯录适配器
 */
public class PhoneContactAdapter extends BaseAdapter {
  private Context context;
  private List<PhoneContactBean> contacts;
  private LayoutInflater inflater;

  public List<PhoneContactBean> getContacts() {
    return contacts;
  }

  public void setContacts(List<PhoneContactBean> contacts) {
    // Only the list reference changes; the index already passed to the alphabet bar is rebuilt
    // only when setupAlphabeticBar runs again.
    this.contacts = contacts;
  }

  public PhoneContactAdapter(Context context, List<PhoneContactBean> contacts) {
    this.context = context;
    this.contacts = contacts;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return contacts == null ? 0 : contacts.size();
  }

  @Override
  public Object getItem(int position) {
    return this.contacts.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View mView, ViewGroup mGroup) {
    PhoneViewHolder phoneViewHolder;
    if (mView == null) {
      phoneViewHolder = new PhoneViewHolder();
      mView = inflater.inflate(R.layout.activity_freecall_phone_contact_item, null);

      phoneViewHolder.nameView = (TextView) mView.findViewById(com.ralvodor.wallet.R.id.tv_name);
      phoneViewHolder.sectionView = (TextView) mView.findViewById(R.id.textDivider);
      phoneViewHolder.phoneView = (TextView) mView.findViewById(R.id.tv_phone_num);
      phoneViewHolder.dividerView = mView.findViewById(R.id.lineBottom);
      phoneViewHolder.sectionHeaderLayout = (RelativeLayout) mView.findViewById(R.id.relDivider);

      mView.setTag(phoneViewHolder);
    } else {
      phoneViewHolder = (PhoneViewHolder) mView.getTag();
    }
    PhoneContactBean bean = this.contacts.get(position);
    phoneViewHolder.nameView.setText(bean.displayName);
    phoneViewHolder.phoneView.setText(bean.phoneNum);

    String currentSection = sectionOfKey(bean.sortKey);
    // The first row gets "" and the last row's next section is also ""; sectionOfKey never returns
    // "", so the first row always shows a header.
    String lastSection = position > 0 ? sectionOfKey(this.contacts.get(position - 1).sortKey) : "";
    String nextSection = position < getCount() - 1 ? sectionOfKey(contacts.get(position + 1).sortKey) : "";

    phoneViewHolder.sectionView.setText(currentSection);
    // 分组头部显示
    if (!lastSection.equals(currentSection)) {
      phoneViewHolder.sectionHeaderLayout.setVisibility(View.VISIBLE);
    } else {
      phoneViewHolder.sectionHeaderLayout.setVisibility(View.GONE);
    }
    // 分组内底部显示
    if (position != getCount() - 1 && !currentSection.equals(nextSection)) {
      phoneViewHolder.dividerView.setVisibility(View.GONE);
    } else {
      phoneViewHolder.dividerView.setVisibility(View.VISIBLE);
    }
    return mView;
  }

  /**
   * Unlike sectionOfContact, this trims the key first and maps a null or blank key to "#". So a
   * key of " bob" gives "B" here, but "#" in sectionOfContact, which checks the untrimmed first
   * character.
   */
  private String sectionOfKey(String sortKey) {
    if (sortKey == null) {
      return "#";
    }
    if (sortKey.trim().length() == 0) {
      return "#";
    }
    char firstChar = sortKey.trim().substring(0, 1).charAt(0);
    Pattern pattern = Pattern.compile("^[A-Za-z]+$");
    if (pattern.matcher(firstChar + "").matches()) {
      // For an ASCII letter this yields one of A to Z.
      return (firstChar + "").toUpperCase(Locale.CHINESE);
    } else {
      return "#";
    }
  }

  private class PhoneViewHolder {
    TextView nameView;
    TextView sectionView;
    TextView phoneView;

    View dividerView;
    RelativeLayout sectionHeaderLayout;
  }

  private final String emptySection = "#";

  /**
   * When alphabeticBar is not null, listView and the contacts list must not be null either, since
   * both are used without a check inside this block.
   */
  public void setupAlphabeticBar(final ListView listView, final TextView floatingLetterView,
                                 final QuickAlphabeticBar alphabeticBar) {

    this.listView = listView;
    this.floatingLetterView = floatingLetterView;
    this.alphabeticBar = alphabeticBar;

    if (alphabeticBar != null) {
      alphabeticBar.setLetters(new String[]{
          "@", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
          "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"});

      // Maps each section to the index of its first contact; containsKey keeps the first index.
      // Sections A, A, B give A→0 and B→2, and a letter with no contacts has no entry, so picking
      // it does not scroll.
      final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

      List<PhoneContactBean> dataset = this.contacts;
      for (int i = 0; i < dataset.size(); i++) {
        String section = sectionOfContact(dataset.get(i));
        if (!indexMap.containsKey(section)) {
          indexMap.put(section, i);
        }
      }

      alphabeticBar.setIndexMap(indexMap);

      alphabeticBar.setListener(new QuickAlphabeticBar.LetterSelectListener() {
        @Override
        public void onLetterSelected(String letter) {

          if (floatingLetterView != null) {
            floatingLetterView.setVisibility(View.VISIBLE);
            floatingLetterView.setText(letter);
          }

          if (listView != null && indexMap != null) {
            Integer index = indexMap.get(letter);
            if (index != null) {
              // The map holds adapter indexes, but ListView positions count header views first, so
              // the header count is added.
              int position = index + listView.getHeaderViewsCount();
              listView.setSelection(position);
            }
          }
        }

        @Override
        public void onCancel() {
          if (floatingLetterView != null) {
            floatingLetterView.setVisibility(View.GONE);
          }
        }
      });

      listView.setOnScrollListener(new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
          // The top row is marked "#" when it is the first row, "z" when the last row is visible,
          // and otherwise its contact's section.
          PhoneContactBean topContact = (PhoneContactBean) view.getItemAtPosition(firstVisibleItem);
          String absSection = "";
          if (firstVisibleItem == 0) {
            absSection = "#";
          } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            absSection = "z";
          } else {
            absSection = sectionOfContact(topContact);
          }
          alphabeticBar.selectLetter(absSection);
        }
      });
    }
  }

  private ListView listView;
  private TextView floatingLetterView;
  private QuickAlphabeticBar alphabeticBar;

  // 获取排序关键字的首字母
  private String sectionOfContact(PhoneContactBean contact) {
    // A null contact or an empty key gives "", which matches none of the bar's letters.
    if (contact == null) {
      return "";
    }

    if (TextUtils.isEmpty(contact.getSortKey())) {
      return "";
    }

    char c = contact.getSortKey().charAt(0);
    // Only the untrimmed first character is checked, and any non-letter gives "#".
    if (Pattern.matches("[A-Za-z]", String.valueOf(c))) {
      return String.valueOf(c).toUpperCase(Locale.CHINESE);
    }

    return "#";
  }
}
