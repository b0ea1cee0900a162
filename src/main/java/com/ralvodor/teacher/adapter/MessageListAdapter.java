/*
 * Renders class and community messages into rows whose layout depends on each message's dataType:
 * user posts with an optional quote, notices, join requests and their results, removals, and
 * system notices with fixed texts. getView first resets what every type shares and then lets a
 * switch set the rest. It then restores the saved padding and finally runs both text views through
 * ExpressionUtil. Row clicks go to the Context, which must implement View.OnClickListener and
 * finds the message in the view tags. listType chooses which bean fields feed the class label.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 班级消息适配器
 *
 */
public class MessageListAdapter extends ArrayAdapter<ClassAndCommunityMessageBean> {
	
	private Context context;
	
	/**
	 * This is the same list passed to ArrayAdapter; getView reads from this field directly.
	 */
	private List<ClassAndCommunityMessageBean> messages;
	
	private ExpressionUtil expressionUtil;
	private ImageLoaderManager imageLoader;//图片加载库
	private DisplayOptions imageCache;//图片显示选项
	/**
	 * A value of 0 labels rows with the bean's class name only, and 1 combines the channel name
	 * with the plate name. Any other value leaves both label sources empty.
	 */
	private int listType;
	
	public MessageListAdapter(Context context, List<ClassAndCommunityMessageBean> messages, int listType) {
		super(context, R.layout.home_message_item, messages);
		this.context = context;
		this.messages = messages;
		expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
		
		imageLoader = ImageLoaderManager.getInstance();
		imageCache = ImageOptions.avatarOptions();
		this.listType = listType;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		MessageItemHolder holder;
		
		ClassAndCommunityMessageBean bean = messages.get(pos);

        // A status of "class" is rewritten to "2" on the bean itself during binding, so the stored
        // list changes as rows are shown.
        if ("class".equals(bean.status)) {
            bean.status = "2";
        }

        if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_message_item, null);
			
			holder = new MessageItemHolder();
			holder.bgLayout = (LinearLayout) convertView.findViewById(R.id.bg_layout);
			// The layout's original background is kept, so a recycled row can be restored after an
			// earlier type switched it to another drawable.
			holder.defaultBg = holder.bgLayout.getBackground();
			holder.avatarLayout = (FrameLayout) convertView.findViewById(R.id.avatar_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
			holder.title = (TextView) convertView.findViewById(R.id.textTitle);
			holder.floor = (TextView) convertView.findViewById(R.id.floor);
			holder.content = (TextViewConsume) convertView.findViewById(R.id.textContent);
			holder.quoteContent = (TextViewConsume) convertView.findViewById(R.id.textContentTo);
			holder.date = (TextView) convertView.findViewById(R.id.textDate);
			holder.classLabel = (TextView) convertView.findViewById(R.id.textClass);
			// These casts throw ClassCastException unless the context implements
			// View.OnClickListener.
			holder.title.setOnClickListener((View.OnClickListener)context);
			holder.bgLayout.setOnClickListener((View.OnClickListener)context);
			holder.icon.setOnClickListener((View.OnClickListener)context);
			// The holder is stored under a resource id as the key, which leaves the plain tag
			// free.
			convertView.setTag(R.layout.home_message_item, holder);
		} else {
			holder = (MessageItemHolder) convertView.getTag(R.layout.home_message_item);
		}
		
		if (bean != null) {
			// createdatetime is treated as seconds. Multiplying by 1000L forces long arithmetic,
			// so large values do not overflow an int before formatting.
			holder.date.setText(TimeUtils.formatRelativeTime(bean.createdatetime * 1000L));
		}

		// The click handler in the context reads the message back from these tags; the icon uses
		// the R.id.image key.
		holder.bgLayout.setTag(bean);
		holder.icon.setTag(R.id.image, bean);
		holder.title.setTag(bean);

		String classname = "";
		String platename = "";
		StringBuffer classNameStr = new StringBuffer();

		if (bean != null) {
			switch (listType) {
			case 0:
				platename = bean.classname;
				break;
			case 1:
				platename = bean.platename;
				classname = bean.channelname;
				break;
			default:
				break;
			}
			// classname starts as "", so with listType 0 a space is still appended: plate "X"
			// gives the label " X". With listType 1, channel "A" and plate "B" give "A B", and a
			// null channel gives just "B".
			if (classname != null) {
				classNameStr.append(classname + " ");
			}
			if (platename != null) {
				classNameStr.append(platename);
			}

			// The label is hidden by default and shown only when text was built; several cases
			// below override this.
			holder.classLabel.setVisibility(View.GONE);
			if (classNameStr.toString().length() > 0) {
				holder.classLabel.setText(classNameStr.toString());
				holder.classLabel.setVisibility(View.VISIBLE);
			}

			// Setting a background can replace a view's padding with the drawable's, so the
			// current padding is read before the switch and written back after it.
			int paddingBottom = holder.bgLayout.getPaddingBottom();
			int paddingTop = holder.bgLayout.getPaddingTop();
			int paddingRight = holder.bgLayout.getPaddingRight();
			int paddingLeft = holder.bgLayout.getPaddingLeft();

			int type = bean.dataType;

			// The background and content visibility are reset first; each case sets the rest
			// itself, because a recycled row keeps whatever state the previous type left.
			holder.bgLayout.setBackgroundDrawable(holder.defaultBg);
			holder.content.setVisibility(View.VISIBLE);
			switch (type) {
			case 1:
			case 11:
			case 29:
				// Type 29 replaces the main text with a fixed string and quotes the user's own
				// content. Types 1 and 11 show the content and the quoted text, and hide the quote
				// row when there is none.
				holder.quoteContent.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
				holder.avatarLayout.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.classLabel.setVisibility(View.VISIBLE);
				ImageLoadHelper.displayImage(context, bean.photo, holder.icon);
				holder.title.setText(bean.nick);
			      
				if (type == 29)
				{
					holder.content.setText(R.string.homemes_type29);
					holder.quoteContent.setText(buildPrefixedText("我：" + bean.content));
					break;
				}
				holder.content.setText(bean.content);
				if (bean.quotecontent == null) {
					holder.quoteContent.setVisibility(View.GONE);
				} else {
					holder.quoteContent.setText(buildPrefixedText("我：" + bean.quotecontent));
				}

				break;
			case 3:// 发布通知
				// Notice and reminder rows use the insert-message background and the sender's
				// avatar, with a fixed suffix after the nickname.
				holder.bgLayout.setBackgroundResource(R.drawable.chat_item_insertmessage_selector);
				holder.quoteContent.setVisibility(View.GONE);
				holder.avatarLayout.setVisibility(View.VISIBLE);
				ImageLoadHelper.displayImage(context, bean.photo, holder.icon);
				holder.title.setText(bean.nick + " 发布了通知");
				holder.content.setText(bean.content);
				break;
			case 4:// 提醒事项
				holder.bgLayout.setBackgroundResource(R.drawable.chat_item_insertmessage_selector);
				holder.quoteContent.setVisibility(View.GONE);
				holder.avatarLayout.setVisibility(View.VISIBLE);
				ImageLoadHelper.displayImage(context, bean.photo, holder.icon);
				holder.title.setText(bean.nick + " 创建了提醒");
				holder.content.setText(" " + bean.content);
				break;
			case 5:
				// The label row is hidden because the class and plate names move into the content.
				// The date is drawn in the top-message colour.
				holder.classLabel.setVisibility(View.GONE);
				holder.bgLayout.setBackgroundResource(R.drawable.chat_item_topmessage_selector);
				holder.quoteContent.setVisibility(View.GONE);
				holder.avatarLayout.setVisibility(View.VISIBLE);
				ImageLoadHelper.displayImage(context, bean.photo, holder.icon);
				holder.title.setText(bean.nick + " 申请加入");
				holder.date.setTextColor(context.getResources().getColor(R.color.topmsgcolor));
				holder.content.setText(classname + " " + platename);
				break;
			case 6:
				// Types 6, 8 and 9 hide the avatar and the label and put the class and plate names
				// into the content, with a fixed title or suffix.
				holder.classLabel.setVisibility(View.GONE);
				holder.bgLayout.setBackgroundResource(R.drawable.chat_item_insertmessage_selector);
				holder.quoteContent.setVisibility(View.GONE);
				holder.avatarLayout.setVisibility(View.GONE);
				holder.title.setText("加入申请");
				holder.content.setText(classname + " " + platename + ", 已通过");
				break;
			case 8:
				holder.classLabel.setVisibility(View.GONE);
				holder.bgLayout.setBackgroundResource(R.drawable.chat_item_insertmessage_selector);
				holder.quoteContent.setVisibility(View.GONE);
				holder.avatarLayout.setVisibility(View.GONE);
				holder.title.setText("加入申请");
				holder.content.setText(classname + " " + platename + ", 已拒绝");
				break;
			case 9:
				holder.classLabel.setVisibility(View.GONE);
				holder.bgLayout.setBackgroundResource(R.drawable.chat_item_insertmessage_selector);
				holder.quoteContent.setVisibility(View.GONE);
				holder.avatarLayout.setVisibility(View.GONE);
				holder.title.setText(bean.nick + " 把你请出了");
				holder.content.setText(classname + " " + platename);
				break;
			// System notices 20 to 23 use the system icon and title, pick their main text by type,
			// and quote the sender and the content in at most two lines.
			case 20:
			case 21:
			case 22:
			case 23:
				holder.quoteContent.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.VISIBLE);
				holder.avatarLayout.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.quoteContent.setMaxLines(2);

				// 系统通知的头像
				holder.icon.setImageResource(R.drawable.ic_system);
				holder.title.setText(R.string.homemes_systemtip);
				
				switch (type)
				{
				case 23:
					holder.content.setText(R.string.homemes_type23);
					break;
				case 22:
					holder.content.setText(R.string.homemes_type22);
					break;
				case 21:
					holder.content.setText(R.string.homemes_type21);
					break;
				case 20:
					holder.content.setText(R.string.homemes_type20);
					break;
				}
				

				holder.quoteContent.setText(buildPrefixedText(bean.nick + "：" + bean.content));
				break;
				
			// Type 26 allows the quote up to 20 lines and sets a fixed main text under the system
			// icon and title.
			case 26:
				holder.quoteContent.setVisibility(View.VISIBLE);
				holder.quoteContent.setMaxLines(20);
				holder.content.setVisibility(View.VISIBLE);
				holder.avatarLayout.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				
				// 系统通知的头像
				holder.icon.setImageResource(R.drawable.ic_system);
				holder.title.setText(R.string.homemes_systemtip);
				holder.content.setText(R.string.homemes_type26);
				break;
			// Every other type is drawn as a system notice, with the main text hidden and the
			// message in the quote row. Types 24, 25, 27 and 28 swap in a fixed string, while any
			// other type shows bean.content as it is.
			default: {
			    holder.content.setVisibility(View.GONE);
			    
			    holder.title.setVisibility(View.VISIBLE);
			    
				holder.quoteContent.setVisibility(View.VISIBLE);
				holder.quoteContent.setMaxLines(10);
				holder.avatarLayout.setVisibility(View.VISIBLE);

				// 系统通知
				holder.icon.setImageResource(R.drawable.ic_system);
				holder.title.setText(R.string.homemes_systemtip);
				
				String text = bean.content;

				switch (bean.dataType)
				{
				case 24:
				    text = context.getString(R.string.homemes_type24);
				    break;
				case 25:
				    text = context.getString(R.string.homemes_type25);
				    break;
				case 27:
				    text = context.getString(R.string.homemes_type27);
				    break;
				case 28:
				    text = context.getString(R.string.homemes_type28);
				    break;
				}
				
				holder.quoteContent.setText(text);
			    break;
			}
			}
			
			holder.bgLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

			// Expression conversion runs last, on whatever text the switch left in each view, so
			// it applies to every type.
			expressionUtil.formatText(holder.content, holder.content.getText());
			expressionUtil.formatTextSimple(holder.quoteContent, holder.quoteContent.getText());
		}

		return convertView;
	}

	/**
	 * 关键字高亮
	 */
	private SpannableStringBuilder highlightKeywords(String string, ArrayList<String> highlightkeys) {
		// Each key is compiled as a regular expression, so characters such as "." or "(" act as
		// regex syntax. Only the first key that matches gets a background span and a bold span
		// over its first match, and then the loop stops.
		SpannableStringBuilder result = null;
		result = new SpannableStringBuilder(string);
		Matcher m;
		if (highlightkeys == null || highlightkeys.size() == 0) {
			return result;
		}
		for (int i = 0; i < highlightkeys.size(); i++) {
			String str = highlightkeys.get(i);
			Pattern p = Pattern.compile(str);
			m = p.matcher(string);

			if (m.find()) {
				int start = m.start();
				//color
				BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.bg_keyword));
				//bold
				StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
				
				
				result.setSpan(backgroundColorSpan, start, m.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				result.setSpan(styleSpan, m.start(), m.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				
				// When the match starts after index 20, the ten characters before it are replaced
				// by "...", which shortens the text by 7 while the spans shift with it. For
				// example, a match at 25 loses characters 15 to 24.
				if(start > 20){
					result.replace(start - 10, start, "...");
				}
				break;
			}
		}
		return result;
	}
	
    private SpannableStringBuilder buildPrefixedText(String text)
    {
        // " w " is put in front, and TextFont's font span covers only the "w" at index 1. For
        // example, "我：hi" becomes " w 我：hi" with just that letter in the span's typeface.
        SpannableStringBuilder builder = new SpannableStringBuilder(" w " + text);
        builder.setSpan(TextFont.TypefaceUtils.createFontSpan(context), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return builder;
    }

	/**
	 * 消息item类,view holder模式
	 *
	 */
	private class MessageItemHolder {
		LinearLayout bgLayout;		//background
		Drawable defaultBg;			//layout background
		FrameLayout avatarLayout;	//头像布局
		ImageView icon;				//头像
		TextView title;				//标题
		TextView floor;				//楼数
		TextView date;				//时间
		TextView classLabel;		//班级信息
		TextViewConsume content;	//内容
		TextViewConsume quoteContent;	// 引用内容
			
	}

}
