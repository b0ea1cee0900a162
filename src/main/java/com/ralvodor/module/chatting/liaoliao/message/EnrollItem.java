/*
 * Renders an enrollment card from the JSON in the message attribute "el". Name, class and phone
 * come from key/value pairs under data.keywords, a timestamp is shown, and tapping the card passes
 * the JSON's url to the listener's openLink.
 */
package com.ralvodor.module.chatting.liaoliao.message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.module.chatting.R;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class EnrollItem extends ChatMessageItem {

  /**
   * These view references are looked up again on every bind, so they always belong to the holder
   * bound last.
   */
  TextView phoneText;
  TextView classText;
  TextView nameText;
  TextView timeText;
  LinearLayout parentLayout;

  public EnrollItem(EMMessage message) {
    super(message);
  }

  @Override
  public int getLayoutId() {
    return R.layout.bm_chatting_liaoliao_item_mp_er;
  }

  @Override
  public void bindViewHolder(TreeViewHolder holder) {
    View view = holder.itemView;
    nameText = (TextView) view.findViewById(R.id.enroll_name);
    classText = (TextView) view.findViewById(R.id.enroll_class);
    phoneText = (TextView) view.findViewById(R.id.enroll_phone);
    timeText = (TextView) view.findViewById(R.id.tv_time);
    parentLayout = (LinearLayout) view.findViewById(R.id.ly_parent);
    EMMessage message = getData();
    // The timestamp is set before parsing, so it appears even when the JSON is missing or
    // malformed.
    setTimestamp(message, timeText);
    // Expected shape: {"data":{"keywords":[["enroll_name","…"],…]},"url":"…"}. The "" default
    // makes the JSONObject constructor throw, and the catch below handles it.
    String el = message.getStringAttribute("el", "");
    try {
      JSONObject object = new JSONObject(el);
      JSONObject data = object.getJSONObject("data");
      JSONArray keywords = data.getJSONArray("keywords");
      for (int i = 0; i < keywords.length(); i++) {
        JSONArray keyword = keywords.getJSONArray(i);
        String key = keyword.getString(0);
        String value = keyword.getString(1);
        // Unknown keys are ignored. A repeated key overwrites the earlier value, because the last
        // pair wins.
        if (key.equals("enroll_name")) {
          nameText.setText(value);
        } else if (key.equals("enroll_class")) {
          classText.setText(value);
        } else if (key.equals("enroll_phone")) {
          phoneText.setText(value);
        }
      }
      // url is read only after the keywords are applied. If it is missing, getString throws, the
      // fields already set stay, and this bind attaches no click listener.
      String url = object.getString("url");
      parentLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          listener.openLink(url);
        }
      });

    } catch (Exception e) {
      // Any failure, in parsing or a bad keyword pair, stops binding at that point without
      // crashing the list.
      e.printStackTrace();
    }
  }

  private void setTimestamp(EMMessage message, TextView time) {
    time.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
    time.setVisibility(View.VISIBLE);
  }
}
