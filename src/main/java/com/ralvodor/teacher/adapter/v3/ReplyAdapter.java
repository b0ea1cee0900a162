/*
 * Builds the rows for the pending replies of one information-collection record, with each row
 * shown as a single styled line of text. The constructor takes the record and reads its pending
 * list, and setReplyList can swap that list later; getCount, getItem and getView all read
 * whichever list is current. getView joins a clickable sender name, an optional " 回复 " and quoted
 * name, the emoji-formatted content, and a trailing inline picture when the content held the image
 * marker. Every clickable span stores a code in the text view's tags and then forwards the tap to
 * the Context, which must therefore implement View.OnClickListener.
 */
package com.ralvodor.teacher.adapter.v3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean.InfomationMonitoringData;
import com.ralvodor.parseBean.v3.InformationMonitoringListParseBean.ReplyList;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.TextViewConsume;

import java.util.ArrayList;

/**
 * 信息收集列表-回复（待处理）列表
 */
public class ReplyAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The whole record is kept so that getView can attach it to each row's text view as a tag.
	 */
	private InfomationMonitoringData infoData;// 接收到的数据
	private ArrayList<ReplyList> replyList;
	private ExpressionUtil expressionUtil;
	
	public ReplyAdapter(Context context,InfomationMonitoringData infodata) {
		this.context = context;
		this.infoData = infodata;
		// The list is shared with the record's pending list, not copied. getCount calls size() on
		// it directly, so it must not be null.
		this.replyList = infodata.pending;
		// The singleton is fetched with the application context, so it does not hold on to an
		// Activity.
		expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
	}
	
	
	/**
	 * The adapter does not refresh itself. The list view shows the new rows only after
	 * notifyDataSetChanged is called.
	 */
	public void setReplyList(ArrayList<ReplyList> replyList){
		this.replyList = replyList;
	}

	@Override
	public int getCount() {
		return replyList.size();
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view. Recycled rows reuse the
		// holder stored in the view's tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.class_chat_list_reply_information_item, null);
			
			holder.content = (TextViewConsume) convertView.findViewById(R.id.text_chatlist2_content);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ReplyList model = (ReplyList) getItem(position);
		/* 回复列表内容 */
		String strContent = model.content;
		boolean isShowImage = false;
		if (!TextUtils.isEmpty(strContent)) {
			// Every marker is stripped from the text, but at most one picture is appended. For
			// example, "ok[图片]" is shown as "ok" followed by the picture.
			if (strContent.contains("[图片]")) {
				isShowImage = true;
				strContent = model.content.replace("[图片]", "");
			}
		}
		
		// A missing status or "1" gets the normal reply colour. Any other value, such as "0", gets
		// the deleted colour.
		if(model.status == null || "1".equals(model.status)){
			holder.content.setTextColor(context.getResources().getColor(R.color.text_reply));
		}else{
			holder.content.setTextColor(context.getResources().getColor(R.color.text_reply_delete));
		}
		
		SpannableStringBuilder builder;
		//非直接回复显示
		if (!TextUtils.isEmpty(model.quotename)) {
			builder = buildNameSpan(model, 1, holder.content)
					.append(" 回复 ")
					.append(buildNameSpan(model, 2, holder.content))
					.append(": ");
		} else { //直接回复显示
			builder = buildNameSpan(model, 1, holder.content).append(": ");
		}
		
		//内容
		SpannableStringBuilder contentSb = expressionUtil.formatText(holder.content,strContent);
		// The content span uses code -1, so a tap on the body can be told apart from a tap on
		// either name.
		contentSb.setSpan(createClickSpan(holder.content, -1), 0, contentSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(contentSb);
		
		//图片
		if (isShowImage) {
			Drawable d = context.getResources().getDrawable(R.drawable.item_reply_img);
			int oWidth = d.getIntrinsicWidth();
			int oHeight = d.getIntrinsicHeight();
			int imageSize = (int) context.getResources().getDimension(R.dimen.class_reply_iamge_size);
			// The picture is scaled to imageSize high and its width keeps the drawable's aspect
			// ratio. For example, a 40x20 drawable with imageSize 30 gives 30*40/20 = 60 wide.
			int nWidth = imageSize * oWidth / oHeight;
			d.setBounds(0, 0, nWidth, imageSize);
			ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			// A single space carries the ImageSpan, which draws the picture in its place.
			SpannableString ss = new SpannableString(" ");
			ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(ss);
		}
		holder.content.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
		holder.content.setText(builder);
		// The record and the reply are attached to the view so that the Context's click handler
		// can read them back from the view it receives.
		holder.content.setTag(R.layout.class_chat_list_reply_item, infoData);
		holder.content.setTag(R.id.text_chatlist2_content, model);
		holder.content.setBackgroundResource(R.drawable.translucent_selector);

		return convertView;
	}
	/**
	 * 
	 * @param model 回复数据
	 * @param type  回复类型 1.回复，默认值 2.回复的回复 
	 */
	private SpannableStringBuilder buildNameSpan(ReplyList model, int type, TextView textView) {
		//回复名称
		String replyNick;
		// Type 1 takes the sender's nick. Any other type takes the quoted name.
		if(type == 1){
			replyNick = model.nick;
		}else{
			replyNick = model.quotename;
		}

		SpannableStringBuilder sbsName;
		// An empty name gives an empty builder without a span, so the row then begins with ": " or
		// " 回复 ".
		if (replyNick == null || replyNick.length() == 0) {  //昵称为空
			sbsName = new SpannableStringBuilder();
		} else {
			sbsName = new SpannableStringBuilder(replyNick);
			sbsName.setSpan(createClickSpan(textView, type), 0, replyNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sbsName;
	}
	
	/**
	 * 
	 * @param position
	 *            没有position时为-1
	 */
	private LinkSpan createClickSpan(final TextView textView, final int position) {
		return new LinkSpan(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code (1 for the sender, 2 for the quoted name, -1 for the content) is stored
				// before forwarding, so the listener can read which part was tapped.
				textView.setTag(R.id.text_chatlist_reply, position);
				((View.OnClickListener) context).onClick(v);
			}
		}, position);
	}
	
	private class ViewHolder{
		/**
		 * The only view held per row is the reply text.
		 */
		TextViewConsume content;// 回复内容
	}

}
