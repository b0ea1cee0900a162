/*
 * Renders public push messages in one of three layouts chosen by each message's dataType. Type 9
 * is a digest with a lead item and an optional child list, type 10 is a card with a configurable
 * header and keyword-highlighted body, and type 0 is a plain received chat row. getView picks the
 * layout and delegates to one bind method per type. The digest and card binders first parse
 * JSON-encoded string fields of the message into string arrays, then fill views. Clicks route URLs
 * through openUrl, which depends on the sourceType given at construction, and long presses remove
 * the message from PushMessageCache.
 */
package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.util.TimeUtils;
import com.ralvodor.util.ViewHolder;
import com.ralvodor.view.CircleImageView;
import com.ralvodor.view.CustomListView;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.umeng.analytics.MobclickAgent;

import app.prefs.UiUtils;
import easemob.ext.listener.LinkLongClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class PublicMessageAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Assigned by reference in the constructor, so getCount and getView always read the caller's
	 * current list.
	 */
	private List<PublicMessageBean> messages;
	private DisplayOptions avatarOptions;
	private DisplayOptions imageOptions;
	
	/**
	 * Filled with a keyword name, e.g. "score" gives the literal text "{score.DATA}", which
	 * replaceText then swaps for the keyword's value.
	 */
	private static final String DATA_TEMPLATE = "{%s.DATA}";
	/**
	 * Shared by every card and single-digest row; binding calls withLink on it each time.
	 */
	private LinkLongClickListener chatHelper;

	private static final int VIEW_TYPE_ZERO = 0;
	private static final int VIEW_TYPE_ONE = 1;
	
	/**
	 * Used only when a card message has both a head image and head text; the value 2 makes such
	 * messages render as a card.
	 */
	private int headStyle = 2;
	
	/**
	 * Only the value 8 changes how openUrl builds its intent.
	 */
	private int sourceType;

	public PublicMessageAdapter(Activity activity,List<PublicMessageBean> messages, int sourceType) {
		this.sourceType = sourceType;
		this.activity = activity;
		this.messages = messages;
		chatHelper = new LinkLongClickListener(activity, 0, null, null);
		imageOptions = ImageOptions.bigImageOptions();
		avatarOptions = ImageOptions.avatarOptions();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}
	
	public PublicMessageBean getMessage(int position){
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public int getViewTypeCount() {
		// Three layouts are recycled separately. The values 0, 1 and 2 from getItemViewType must
		// stay in step with the dataType cases in getView.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Mapping: dataType 10 gives 1, 9 gives 0, 0 gives 2; any other dataType or a null message
		// gives -1.
		PublicMessageBean bean = messages.get(position);
		int result;
		if(bean == null){
			return -1;
		}
		switch (bean.dataType) {
		case 10:
			result = VIEW_TYPE_ONE;
			break;
		case 9:
			result = VIEW_TYPE_ZERO;
			break;
		case 0:
			result = 2;
			break;

		default:
			result = -1;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublicMessageBean publicMessageBean = messages.get(position);
		ViewHolder viewHolder = null;
		ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance();
		int screenWidth = UiUtils.getScreenWidth(activity);

		// The digest image spans the screen minus the list margin on both sides, at half that
		// height. For example, a 1080 px screen with a 30 px margin gives 1020 by 510.
		int width = screenWidth
				- activity.getResources().getDimensionPixelSize(
						R.dimen.chat_mp_lv_margin) * 2;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width * 0.5f));
		int dataType = publicMessageBean.dataType;
		switch (dataType) {
		case 9:// dp items
			viewHolder = ViewHolder.get(activity, convertView, parent,
					R.layout.layout_mp_lv_dp_item, position);
			bindDpItem(viewHolder, imageLoaderManager, publicMessageBean, layoutParams, position);
			break;
		case 10:// body
			viewHolder = ViewHolder.get(activity, convertView, parent,
					R.layout.layout_mp_lv_mb_item, position);
			bindReceivedMessage(viewHolder,imageLoaderManager,publicMessageBean,screenWidth,position);
			break;
		case 0:
			viewHolder = ViewHolder.get(activity, convertView, parent,
					R.layout.row_received_message, position);
			bindChatItem(viewHolder,imageLoaderManager,publicMessageBean);
			break;
		default:
			viewHolder = ViewHolder.get(activity, convertView, parent,
					-1, position);
			break;
		}
		convertView = viewHolder.getConvertView();
		return convertView;
	}

	private void bindReceivedMessage(ViewHolder viewHolder,
			ImageLoaderManager imageLoaderManager, PublicMessageBean publicMessageBean, int screenWidth,int loc) {
		TextView tv_time = (TextView)viewHolder.findView(R.id.tv_time);
		ImageView iv = (ImageView) viewHolder.findView(R.id.iv);
		TextView tv = (TextView) viewHolder.findView(R.id.tv);
		
		LinearLayout ly_card = (LinearLayout) viewHolder
				.findView(R.id.ly_card);
		CircleImageView iv_card = (CircleImageView) viewHolder
				.findView(R.id.iv_card);
		TextView tv_big = (TextView) viewHolder.findView(R.id.tv_big);
		TextView tv_small = (TextView) viewHolder.findView(R.id.tv_small);
		View line = viewHolder.findView(R.id.line);

		LinearLayout ly_second_parent = (LinearLayout) viewHolder
				.findView(R.id.ly_second_parent);
		TextView tv_bottom_text = (TextView) viewHolder.findView(R.id.tv_bottom_text);
		LinearLayout ly_content = (LinearLayout) viewHolder.findView(R.id.ly_content);
		TextView tv_content = (TextView) viewHolder.findView(R.id.tv_content);
		LinearLayout ly_parent = (LinearLayout) viewHolder.findView(R.id.ly_parent);
		
		bindCardContent(imageLoaderManager, publicMessageBean, loc, iv, tv_content, screenWidth, tv,ly_card,iv_card,tv_big,tv_small,line,tv_bottom_text,ly_content,ly_parent,tv_time);
		
	}

	private void bindCardContent(
			final ImageLoaderManager imageLoaderManager,
			final PublicMessageBean publicMessageBean, final int loc, final ImageView imageView_head,
			TextView tv_content, final int screenWidth, TextView tv_head_text,
			LinearLayout ly_card, CircleImageView iv_card, TextView tv_big,
			TextView tv_small, View line, TextView tv_bottom_text, LinearLayout ly_content, LinearLayout ly_parent, TextView tv_time) {
		// The header is bound first, then the body. A malformed keywords JSON only logs its stack
		// trace, so the body text view keeps what it showed before.
		if(publicMessageBean != null){
			
			bindHeader(imageLoaderManager, imageView_head, screenWidth,
					tv_head_text,ly_card,iv_card,tv_big,tv_small,line,ly_content,ly_parent,publicMessageBean,tv_time);
			try {
				applyKeywordHighlight(tv_content, tv_bottom_text, publicMessageBean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String url = publicMessageBean.url;
			// The url is captured per bind, so a recycled row opens the current message's url; an
			// empty url makes the click do nothing.
			ly_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(url)){
						openUrl(url);
					}
				}
			});
			chatHelper.withLink(null);
			ly_parent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					// Removes the message from PushMessageCache by id and returns true, consuming
					// the long press so no click follows.
					PushMessageCache.getInstance().deletePublicMessage(publicMessageBean.id);
					return true;
				}
			});
		}
	}

	/*
	 * open url according to the related source
	 */
	private void openUrl(String url){
		// Source 8 passes an extra source tag to ProtocolRouter; every other source uses the
		// two-argument call.
		switch(sourceType){
		case 8:
			ProtocolRouter.createIntent(activity, url, "post_source_6");
			break;
		default:
			ProtocolRouter.createIntent(activity, url);
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void applyKeywordHighlight(TextView tv, TextView tv_tail, PublicMessageBean publicMessageBean)
			throws JSONException {
		String tailText = publicMessageBean.tail_text;
		// Tail text is set only when non-empty, so a recycled row keeps the previous tail if this
		// message has none.
		if(!TextUtils.isEmpty(tailText)){
			tv_tail.setText(tailText);
		}
		// keywords is a JSON array of string arrays like [["score","95","#FF0000"]]. Index 0 is
		// the placeholder name, index 1 the replacement text and index 2 an optional colour; the
		// loops below read all three indexes of every entry.
		JSONArray keywords = new JSONArray(publicMessageBean.keywords);
		List<String[]> keywordList = new ArrayList<String[]>();
		for (int i = 0; i < keywords.length(); i++) {
			JSONArray array_item = keywords.getJSONArray(i);
			String[] strings = new String[array_item.length()];
			for(int j = 0; j < strings.length; j++){
				strings[j] = array_item.getString(j);
			}
			keywordList.add(strings);
		}
		if(keywordList != null && publicMessageBean.content != null){
			String source = publicMessageBean.content;
			// Turns each literal backslash-n pair in the content into a real line break before any
			// placeholder is replaced.
			String sourceString = source.replace("\\n", "\n");
			for (String[] strings : keywordList) {
				// For example, content "Score: {score.DATA}" with keyword ["score","95",...]
				// becomes "Score: 95".
				String regex = String.format(DATA_TEMPLATE, strings[0]);
				sourceString = replaceText(regex, strings[1], sourceString);
			}
			SpannableString ss = new SpannableString(sourceString);
			int count = 0;
			// Each keyword with a colour colours one match of its text: the n-th coloured keyword,
			// counting from zero, colours match number n. With coloured keywords "95" then "A" in
			// "95 A 95 A", the first "95" and the second "A" are coloured. Keywords with an empty
			// colour do not advance the counter.
			for (String[] strings : keywordList) {
				String color = strings[2];
				if(!TextUtils.isEmpty(color)){
					// the keyword is plain text, so match it literally
					Matcher matcher = Pattern.compile(Pattern.quote(strings[1])).matcher(ss);
					int m = 0;
					while(matcher.find()){
						m++;
						if(count == m - 1){
							int start = matcher.start();
							int end = matcher.end();
							try {
								// An unparsable colour is caught here, so only that one span is
								// skipped and the rest still apply.
								ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)),start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					count++;
				}
			}

			// The base colour is reset on every bind before the text and its spans are applied.
			tv.setTextColor(activity.getResources().getColor(R.color.text_title));
			tv.setText(ss);
		}
	}
	
	/**
	 * Replaces every occurrence of regex, matched as plain text rather than as a regular
	 * expression, scanning left to right. For example, ("{a.DATA}", "x", "1{a.DATA}2{a.DATA}")
	 * returns "1x2x"; any null argument returns null.
	 */
	public String replaceText(String regex, String replacement,String text) {
		if(text == null || regex == null || replacement == null){
			return null;
		}
		StringBuffer sf = new StringBuffer("");
		int index = -1;
		while ((index = text.indexOf(regex)) != -1) {
			// Appends the text before the match plus the replacement, then continues only on the
			// remainder, so inserted replacement text is never rescanned.
			sf.append(text.substring(0, index) + replacement);
			text = text.substring(index + regex.length());
			index = text.indexOf(regex);
		}
		sf.append(text);
		return sf.toString();
	}

	private void bindHeader(ImageLoaderManager imageLoaderManager,
			final ImageView imageView, final int screenWidth,
			TextView tv_head_text, LinearLayout ly_card, CircleImageView iv_card,
			TextView tv_big, TextView tv_small, View line,
			LinearLayout ly_content, LinearLayout ly_parent, PublicMessageBean message, TextView tv_time) {
		// 0: head image, 1: head text, 2: card
		int headStyle = TextUtils.isEmpty(message.head_image) ? 1
				: 0;
		// Resulting style: image only gives 0, text only gives 1, neither gives 2, and both gives
		// the headStyle field, currently 2. The local variable shadows that field.
		if(TextUtils.isEmpty(message.head_image)){
			headStyle = TextUtils.isEmpty(message.head_text) ? 2 : 1;
		}
		// Multiplied by 1000 in long arithmetic, which keeps the product from overflowing an int
		// before it reaches TimeUtils.
		tv_time.setText(TimeUtils.formatRelativeTime(message.createdatetime * 1000l));
		if(!TextUtils.isEmpty(message.head_image) && !TextUtils.isEmpty(message.head_text)){
			headStyle = this.headStyle;
		}
		// Rows are recycled, so every header part is hidden and the default background restored
		// first. Each case then shows only its own parts, and case 2 also swaps the background.
		hideHeaderViews(imageView, tv_head_text, ly_card, line);
		ly_parent.setBackgroundResource(R.drawable.selector_bg_mp_white_gray);
		
		switch (headStyle) {
		case 0:
			imageView.setVisibility(View.VISIBLE);
			int width = screenWidth - activity.getResources().getDimensionPixelSize(R.dimen.padding_20) * 2;
			int height = 0;
			// Keeps a 540:200 ratio in integer math; a 1000 px width gives 370.
			height = width * 200 / 540;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String path = message.head_image;
			ImageLoadHelper.displayImageWithNothingPlaceholder(activity,path, imageView);
			break;
		case 1:
			tv_head_text.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
			tv_head_text.setText(message.head_text);
			break;
			
		case 2:
			ly_parent.setBackgroundResource(R.drawable.selector_bg_mp_orangecorner_gray);
			ly_card.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			ly_content.setVisibility(View.VISIBLE);
			String iconPath = message.image;
			String largeText = message.text1;
			String smallText = message.text2;
			
			// Card fields are written only when non-empty, so an empty value leaves whatever a
			// recycled row showed.
			if(!TextUtils.isEmpty(iconPath)){
				ImageLoadHelper.displayImage(activity, iconPath, iv_card);
			}
			if(!TextUtils.isEmpty(largeText)){
				tv_big.setText(largeText);
			}
			if(!TextUtils.isEmpty(smallText)){
				tv_small.setText(smallText);
			}
		}
	}

	private void hideHeaderViews(ImageView imageView, TextView tv_head_text, LinearLayout ly_card, View line) {
		imageView.setVisibility(View.GONE);
		tv_head_text.setVisibility(View.GONE);
		ly_card.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
	}
	

	private void bindDpItem(ViewHolder viewHolder,
			ImageLoaderManager imageLoaderManager, PublicMessageBean publicMessageBean, RelativeLayout.LayoutParams layoutParams, int loc) {
		ImageView imageView = (ImageView) viewHolder.findView(R.id.iv);
		// Applies the half-height params computed in getView.
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		TextView tvTitle = (TextView) viewHolder.findView(R.id.tv_title);
		TextView tvContent = (TextView) viewHolder.findView(R.id.tv_content);
		LinearLayout layoutContent = (LinearLayout) viewHolder.findView(R.id.ly_item);
		CustomListView listView = (CustomListView) viewHolder
				.findView(R.id.lv_chilid);
		LinearLayout layoutReadInfo = (LinearLayout) viewHolder.findView(R.id.ly_read);
		TextView tvTime = (TextView)viewHolder.findView(R.id.tv_time);
		LinearLayout layoutListView = (LinearLayout) viewHolder.findView(R.id.ly_lv_child);
		// A malformed data JSON only logs, leaving the row as it was last bound.
		try {
			bindChildList(imageLoaderManager,publicMessageBean,imageView,tvContent,tvTitle,layoutContent,layoutReadInfo,layoutListView,listView,tvTime,loc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bindChildList(ImageLoaderManager imageLoaderManager,
			final PublicMessageBean publicMessageBean, ImageView imageView, TextView tvContent,
			TextView tvTitle, LinearLayout layoutContent, LinearLayout layoutReadInfo, LinearLayout layoutListView, CustomListView listView, TextView tvTime, int loc) throws JSONException {
		if(publicMessageBean == null || TextUtils.isEmpty(publicMessageBean.data)){
			return;
		}
		// data is a JSON array of string arrays. The first array is the lead item, read as [title,
		// image, description, url], and the rest become child rows. One array gives single style
		// 0; two or more give multiple style 1.
		JSONArray datas = new JSONArray(publicMessageBean.data);
		List<String[]> dataList = new ArrayList<String[]>();
		for (int i = 0; i < datas.length(); i++) {
			JSONArray array_item = datas.getJSONArray(i);
			String[] strings = new String[array_item.length()];
			for(int j = 0; j < strings.length; j++){
				strings[j] = array_item.getString(j);
			}
			dataList.add(strings);
		}
		if (dataList != null && dataList.size() > 0) {
			int style = dataList != null && dataList.size() > 1 ? 1 : 0;
			String[] parentInfo = dataList.get(0);
			String description = "", title = "", imagePath = "",mentionUrl="";
			// Empty strings keep the default "", and positions past 3 are ignored. An empty first
			// array ends binding before the time is set.
			if (parentInfo != null && parentInfo.length > 0) {
				for (int j = 0; j < parentInfo.length; j++) {
					String content = parentInfo[j];
					if(!TextUtils.isEmpty(content)){
						switch (j) {
						case 0:
							title = content;
							break;
						case 1:
							imagePath = content;
							break;
						case 2:
							description = content;
							break;
						case 3:
							mentionUrl = content;
							break;
						}
					}
				}
			} else {
				return;
			}
			tvTime.setText(TimeUtils.formatRelativeTime(publicMessageBean.createdatetime * 1000l));
			switch (style) {
			case 0://single
				// Single style makes the whole content block open the url on click, shows the
				// description and read info, and makes the image itself non-clickable.
				imageView.setClickable(false);
                tvContent.setVisibility(View.VISIBLE);
                layoutReadInfo.setVisibility(View.VISIBLE);
                layoutListView.setVisibility(View.GONE);
                tvContent.setText(description);
                tvTitle.setText(title);
                imageLoaderManager.displayImageWithOptions(imagePath, imageView,imageOptions);
                final String url = mentionUrl;
                layoutContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrl(url);
					}
				});
                chatHelper.withLink(mentionUrl);
                layoutContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						PushMessageCache.getInstance().deletePublicMessage(publicMessageBean.id);
						return true;
					}
				});
				break;
			case 1://multiple
                // Multiple style makes the lead image the click target and logs the
                // CLK_SUBSCRIBE_MESSAGE analytics event when it opens the url. The description and
                // read info are hidden in favour of the child list.
                imageView.setClickable(true);
                layoutListView.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                layoutReadInfo.setVisibility(View.GONE);
                tvTitle.setText(title);
                imageLoaderManager.displayImageWithOptions(imagePath, imageView,imageOptions);
                

				final String thisUrl = mentionUrl;
                
                imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openUrl(thisUrl);
						MobclickAgent.onEvent(activity, "CLK_SUBSCRIBE_MESSAGE");
					}
				});
                
                chatHelper.withLink(thisUrl);
                
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						PushMessageCache.getInstance().deletePublicMessage(publicMessageBean.id);
						return true;
					}
				});
                List<String[]> childListDatas = new ArrayList<String[]>();
                childListDatas.addAll(dataList);
                // ArrayList.remove uses equals, which for arrays is identity, so exactly the lead
                // array is removed and the remaining entries stay in order for ChildItemAdapter.
                childListDatas.remove(parentInfo);
                // Each child list gets its own LinkLongClickListener, built with this row's
                // position.
                listView.setAdapter(new ChildItemAdapter(activity,childListDatas,new LinkLongClickListener(activity, loc, null, null)));
				break;
			}
		}
	}
	
	private void bindChatItem(ViewHolder viewHolder,ImageLoaderManager imageLoaderManager, PublicMessageBean publicMessageBean){
		ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_userhead);
		TextViewConsume tv = (TextViewConsume) viewHolder.findView(R.id.tv_chatcontent);
		TextView timeView = (TextView)viewHolder.findView(R.id.timestamp);;
		TextView titleView = (TextView) viewHolder.findView(R.id.tv_userid);
		// Chat rows only show avatar, name, text and time; this method attaches no click or
		// long-press handler.
		imageLoaderManager.displayImageWithOptions(publicMessageBean.photo, imageView,avatarOptions);
		titleView.setText(publicMessageBean.name);//name
		tv.setText(publicMessageBean.text);
		timeView.setText(TimeUtils.formatRelativeTime(publicMessageBean.createdatetime * 1000l));
	}
	
	
}
