package com.ralvodor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.view.Custom.VerticalImageSpan;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoaderManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 动态识别表情 <br>
 * 动态超链：#L*# 对应 LinkBean 的 links/ftitle，#I*# 对应 ilinks/ititle<br>
 */
public class ExpressionUtil {

	/**
	 * Read once by loadExpressionXml; the image files it names are loaded later from the same
	 * "expression/" asset folder.
	 */
	private final static String EXPRESSION_XML_PATH = "expression/expression.xml";

	/**
	 * Set only by the constructor and used by the static helpers and LinkClickableSpan, so
	 * getInstance must have run before any of them.
	 */
	private static Context appContext;
	private static ExpressionUtil instance;
	/**
	 * Static and filled while parsing; because the singleton is built once, the table is loaded
	 * once per process.
	 */
	private static ArrayList<ExpressionBean> expressionBeans = new ArrayList<ExpressionBean>();
	/**
	 * Emoji are drawn 15% larger than the text, e.g. a 40px text size gives (int)(40*1.15) = 46px
	 * images.
	 */
	public static final float TEXT_SCALE = 1.15f;
	/** 表情图片缓存 */
	private static com.bumptech.glide.util.LruCache<String, Bitmap> bitmapCache = ImageLoaderManager
			.getInstance().getMemoryCache();

	/**
	 * 链接的正则表达式
	 */
	public static final String URL_PATTERN = "(([a-zA-z]+://)|(www\\.))[^\\s]*";
	/**
	 * 表情名字与图片名字文件的对应表
	 */
	private static HashMap<String, String> itemImageNames = new HashMap<String, String>();

	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public ArrayList<ExpressionBean> getExpressionBeans() {
		return expressionBeans;
	}

	/**
	 * Keeps the application context, so the static field does not keep the caller's Activity
	 * reachable.
	 */
	private ExpressionUtil(Context context) {
		appContext = context.getApplicationContext();
		loadExpressionXml();
	}

	/**
	 * 获取ExpressionUtil的实例
	 * 
	 * @param context Context
	 * @return ExpressionUtil
	 */
	public static ExpressionUtil getInstance(Context context) {
		// Only the first caller's context is used; contexts passed to later calls are ignored.
		if (instance == null) {
			instance = new ExpressionUtil(context);
		}
		return instance;
	}

	/**
	 * 解析表情的XML文件
	 */
	private static void loadExpressionXml() {
		ExpressionBean bean = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream stream = appContext.getAssets().open(EXPRESSION_XML_PATH);
			parser.setInput(stream, "UTF-8");

			ArrayList<ExpressionBean.Item> items = null;
			// The loop stops on END_DOCUMENT, so the END_DOCUMENT case inside the switch is never
			// reached; the stream is closed after the loop instead.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						AppLogger.logInfo("ParseMsgUtil", "parse expression xml complete");
						stream.close();
						break;
					case XmlPullParser.START_TAG:
						// Attributes are read by position: first the group name, then its id. The
						// XML must keep that attribute order.
						if (parser.getName().equals("group")) {
							bean = new ExpressionBean();
							items = new ArrayList<ExpressionBean.Item>();
							bean.groupname = parser.getAttributeValue(0);
							bean.groupid = parser.getAttributeValue(1);
						}
						// Item attributes are also positional, giving the name and then the id.
						// nextText reads the element text as the image file name and leaves the
						// parser on the item's end tag. An item outside any group finds items
						// null, and the exception is caught below.
						if (parser.getName().equals("item")) {
							ExpressionBean.Item item = new ExpressionBean.Item();
							item.itemname = parser.getAttributeValue(0);
							item.itemid = parser.getAttributeValue(1);
							item.imagename = parser.nextText();
							items.add(item);
							// Keyed by the bare name without brackets; a duplicate name keeps the
							// image of the later item.
							itemImageNames.put(item.itemname, item.imagename);
						}
						break;
					case XmlPullParser.END_TAG:
						// A group joins the list only at its closing tag, so an incomplete last
						// group is not added.
						if (parser.getName().equals("group")) {
							bean.items = items;
							expressionBeans.add(bean);
						}
						break;
				}
			}
			stream.close();
		} catch (Exception e) {
			// Any parse or I/O failure is logged, and whatever was loaded before it stays in use.
			AppLogger.logError("ParseMsgUtil", "parse expression xml Exception", e);
		}

	}

	/**
	 * 让表情字符文字，显示为图片
	 * 
	 * @param text 需要转换的文字
	 * @param textSize 文字字体大小
	 */
	public SpannableStringBuilder createEmojiText(CharSequence text, int textSize) {
		int emotionSize = (int) (textSize * TEXT_SCALE);
		if (text == null) {
			text = "";
		}

		// Spans are added onto a copy of the text, so character offsets from the matcher on str
		// stay valid.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		String str = builder.toString();
		Resources resources = appContext.getResources();
		// Matches one to four non-bracket characters inside square brackets: "[abcd]" matches,
		// while "[abcde]" and "[]" do not.
		String regex = "\\[[^\\[\\]]{1,4}\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		try {
			while (matcher.find()) {
				String face = matcher.group();
				Bitmap bm = loadEmojiBitmap(face);
				// Tokens whose name is not in the table, or whose image fails to load, stay as
				// plain text.
				if (bm != null) {
					BitmapDrawable drawable = new BitmapDrawable(resources, bm);
					drawable.setBounds(0, 0, emotionSize, emotionSize);
					VerticalImageSpan imageSpan = new VerticalImageSpan(drawable, 2);
					// The span covers the whole token, brackets included, so the image replaces
					// all of it.
					builder.setSpan(imageSpan, matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return builder;
	}

	private static void applyEmojiText(TextView tv, SpannableStringBuilder builder, boolean isLink) {
		// Text made only of emoji tokens or link markers gets a trailing space, e.g. "[ab]#L0#"
		// becomes "[ab]#L0# " while "hi[ab]" is left alone; this changes the builder that callers
		// get back.
		String smileRegex = "((\\[[^\\[\\]]{1,4}\\])|(#L\\d+#)|(#I\\d+#))+";
		String text = builder.toString();
		if (Pattern.matches(smileRegex, text)) {
			builder.append(" ");
		}

		try {
			tv.setText(builder);
		} catch (Exception e) {
			// If setting the spanned text throws, the plain string is shown without images or
			// links.
			tv.setText(builder.toString());
		}

		if (isLink) {
			// ClickableSpans only receive taps when the TextView has a link-aware movement method.
			tv.setMovementMethod(TextViewConsume.ClickLinkMovementMethod.getInstance());
		}
	}

	/**
	 * 表情显示
	 * 
	 * @param face 表情字符文字
	 * @return 图片Bitmap
	 */
	private static Bitmap loadEmojiBitmap(String face) {
		// Returns null when the name is unknown, the image fails to decode, or the asset is
		// missing.
		String imageName = getEmojiImageName(face);

		Bitmap bm = null;
		if (!TextUtils.isEmpty(imageName)) {
			// The cache comes from ImageLoaderManager and is keyed by the full token with
			// brackets, e.g. "[ab]".
			bm = bitmapCache.get(face);
			if (bm == null) {
				try {
					InputStream stream = appContext.getResources().getAssets()
							.open("expression/" + imageName);
					bm = BitmapFactory.decodeStream(stream);
					if (stream != null)
						stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed decode is not cached, so the next lookup tries the asset again.
				if (bm != null) {
					bitmapCache.put(face, bm);
				}
			}
		}

		return bm;
	}

	/**
	 * 通过表情文字，获取图片名字
	 * 
	 * @param face 表情文字，如；[微笑]
	 * @return 图片名字
	 */
	private static String getEmojiImageName(String face) {
		// Strips the first and last character: "[ab]" gives "ab". The input must be at least two
		// characters long.
		String itemName = face.substring(1, face.length() - 1);
		return itemImageNames.get(itemName);
	}

	/**
	 * 根据表情显示后的大小，设置TextView的lineSpacing
	 * 
	 * @param tv 需要设置的TextView
	 * @param builder 表情文字
	 */
	private static void applyEmojiLineSpacing(TextView tv, SpannableStringBuilder builder) {
		ImageSpan[] spans = builder.getSpans(0, builder.length(), ImageSpan.class);
		float textSize = tv.getTextSize();
		// Example: a 48px TextView gives 48*1.15 = 55.2, and 55.2/12 = 4.6px of extra spacing,
		// along with a 1.1 multiplier.
		textSize = TEXT_SCALE * textSize;
		float divisor = 12.0F;
		float spacing = textSize / divisor;
		// Spacing changes only when at least one image span exists; otherwise the TextView's
		// current spacing is left as it is.
		if (spans.length > 0) {
			tv.setLineSpacing(spacing, 1.1F);
		}

	}

	/**
	 * 识别表情，并显示表情
	 * 
	 * @param tv TextView
	 * @param text 表情文字
	 * @return SpannableStringBuilder
	 */
	public SpannableStringBuilder formatText(TextView tv, CharSequence text) {
		if (tv == null) {
			// With no TextView nothing is displayed, and an empty builder is returned.
			return new SpannableStringBuilder();
		}
		SpannableStringBuilder builder = createEmojiText(text, (int) tv.getTextSize());
		applyEmojiLineSpacing(tv, builder);
		applyEmojiText(tv, builder, false);
		return builder;
	}

	/**
	 * 识别表情，并显示表情，超链显示点击效果
	 * @param tv TextView
	 * @param text  CharSequence
	 * @return SpannableStringBuilder
	 */
	public SpannableStringBuilder formatTextWithLinks(TextView tv, CharSequence text) {
		// With null params, the default listener opens each URL unchanged.
		return formatTextWithLinkParams(tv, text, null);
	}

	/**
	 * 识别表情，并显示表情，超链显示点击效果
	 * @param tv TextView
	 * @param text  CharSequence
	 * @param params Map<String, String> 超链路径中需要添加的参数
	 * @return SpannableStringBuilder
	 */
	public SpannableStringBuilder formatTextWithLinkParams(TextView tv, CharSequence text,
			Map<String, String> params) {
		return formatTextWithClicks(tv, text, params, linkListener);
	}

	/**
	 * 识别表情，并显示表情，超链显示点击效果
	 * @param tv TextView
	 * @param text  CharSequence
	 * @param listener LinkClickListener 超链点击监听
	 * @return SpannableStringBuilder
	 */
	public SpannableStringBuilder formatTextWithListener(TextView tv, CharSequence text,
			LinkClickListener listener) {
		// Links are styled either way; with a null listener, tapping them does nothing.
		return formatTextWithClicks(tv, text, null, listener);
	}

	/**
	 * 识别表情，并显示表情，超链显示点击效果
	 * @param tv TextView
	 * @param text  CharSequence
	 * @param params Map<String, String> 超链路径中需要添加的参数
	 * @param listener LinkClickListener 超链点击监听
	 * @return SpannableStringBuilder
	 */
	private SpannableStringBuilder formatTextWithClicks(TextView tv, CharSequence text,
			final Map<String, String> params, final LinkClickListener listener) {
		if (tv == null) {
			return new SpannableStringBuilder();
		}
		SpannableStringBuilder builder = createEmojiText(text, (int) tv.getTextSize());
		applyEmojiLineSpacing(tv, builder);
		Pattern pattern = Pattern.compile(URL_PATTERN);
		// URLs are matched against the builder's characters; the offsets agree with the original
		// text because createEmojiText adds spans without changing characters.
		Matcher matcher = pattern.matcher(builder.toString());
		while (matcher.find()) {
			final String linkUrl = matcher.group();
			// Each match gets its own span, holding that URL and the shared params.
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onLinkClick(appContext, linkUrl, params);
					}
				}

				public void updateDrawState(TextPaint ds) {
					// Draws the link in the TextView's link color with an underline.
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(true);
				}
			};
			builder.setSpan(clickableSpan, matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		applyEmojiText(tv, builder, true);
		return builder;
	}

	private LinkClickListener linkListener = new LinkClickListener() {
		@Override
		public void onLinkClick(Context context, String url, Map<String, String> params) {
			openLink(context, url, params);
		}
	};

	/**
	 * 处理超链，拼上参数，处理后，进行打开
	 * @param context
	 * @param url
	 * @param params
	 */
	private void openLink(Context context, String url, final Map<String, String> params) {
		// Params are appended through UrlUtil only when present; in both branches the URL is then
		// handed to ProtocolRouter.createIntent.
		if (params != null && !params.isEmpty()) {
			url = UrlUtil.appendCommonParams(url, params);
			ProtocolRouter.createIntent(context, url);
		} else {
			ProtocolRouter.createIntent(context, url);
		}
	}

	public static interface LinkClickListener {
		public void onLinkClick(Context context, String url, Map<String, String> params);
	}

	/**
	 * 识别表情，并显示表情，超链点击效果<br>
	 * <br>
	 * 1、text中，可含两种链接标记：<br>
	 * (1)、AA#L0#BB 与linkBean中的links列表对应<br>
	 * 	(2)、AA#I0#BB 与linkBean中的ilinks列表对应<br>
	 * <br>
	 * 2、linkBean->links,ftitle<br>
	 * 	每一个与#L*#标记一一对应(*表示第几个，不能超出列表长度)<br>
	 * 3、linkBean->ilinks,ititle<br>
	 * 	同上，与#I*#标记对应<br>
	 * @param textView TextView
	 * @param text  CharSequence
	 * @param linkBean LinkBean
	 * @return SpannableStringBuilder
	 */
	public SpannableStringBuilder formatTextWithLinkBean(TextView textView, CharSequence text,
			LinkBean linkBean) {
		// Without a TextView, a LinkBean or its links list, only emoji are formatted and the
		// markers stay as text. The ilinks list is therefore used only when links is also
		// non-null.
		if (textView == null || linkBean == null || linkBean.links == null) {
			return formatText(textView, text);
		}
		float newTextSize = textView.getTextSize();
		SpannableStringBuilder spannableString = createEmojiText(text, (int) newTextSize);
		applyEmojiLineSpacing(textView, spannableString);
		Resources resources = appContext.getResources();
		// One arrow bitmap is shared by every badge; the two defaults are labelled from string
		// resources and are used until a title replaces them.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.link_arrow);
		TextLinkDrawable defaultLinkDrawable = new TextLinkDrawable(resources, bitmap,
				resources.getString(R.string.weblink), newTextSize);
		TextLinkDrawable defaultLinkDrawableIcon = new TextLinkDrawable(resources, bitmap,
				resources.getString(R.string.see_detail), newTextSize);
		String regex = "(#L\\d+#)|(#I\\d+#)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			String group = matcher.group();
			int start = matcher.start();
			int end = matcher.end();
			if (group.charAt(1) == 'L' && linkBean.links != null && linkBean.ftitle != null) {
				// "#L12#" gives substring(2, 4) = "12". A digit run too long for an int throws
				// NumberFormatException, which is not caught here.
				int index = Integer.parseInt(group.substring(2, group.length() - 1));
				// The replaced drawable stays in the variable, so a later #L marker with no title
				// of its own shows the label of the last titled one.
				if (index >= 0 && index < linkBean.ftitle.size()) {
					defaultLinkDrawable = new TextLinkDrawable(resources, bitmap,
							linkBean.ftitle.get(index), newTextSize);
				}
				// A marker whose index is past the links list keeps its characters; when in range,
				// an image span and a click span cover the same range, so the badge replaces the
				// marker and a tap opens that link.
				if (index >= 0 && index < linkBean.links.size()) {
					VerticalImageSpan imageSpan = new VerticalImageSpan(defaultLinkDrawable, 2);
					spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					LinkClickableSpan clickableSpan = new LinkClickableSpan(linkBean.links.get(index));
					spannableString.setSpan(clickableSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (group.charAt(1) == 'I' && linkBean.ilinks != null && linkBean.ititle != null) {
				int index = Integer.parseInt(group.substring(2, group.length() - 1));
				if (index >= 0 && index < linkBean.ititle.size()) {
					defaultLinkDrawableIcon = new TextLinkDrawable(resources, bitmap,
							linkBean.ititle.get(index), newTextSize);
				}
				if (index >= 0 && index < linkBean.ilinks.size()) {
					VerticalImageSpan imageSpan = new VerticalImageSpan(
							defaultLinkDrawableIcon, 2);
					spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					LinkClickableSpan clickableSpan = new LinkClickableSpan(linkBean.ilinks.get(index));
					spannableString.setSpan(clickableSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}
		applyEmojiText(textView, spannableString, true);
		return spannableString;
	}

	/**
	 * 识别表情与超链，文字较长时在越过长度上限的表情处截断，超出部分显示为...
	 * @param tv TextView
	 * @param text CharSequence
	 * @param imageTextList ArrayList<String> 超链列表，不为null时启用超链点击
	 */
	public SpannableStringBuilder formatTextWithTruncation(TextView tv, CharSequence text,
			ArrayList<String> imageTextList) {
		// A null list gives a LinkBean with null links, so formatting falls back to formatText,
		// which already sets the text once before the truncation below.
		SpannableStringBuilder builder = formatTextWithLinkBean(tv, text, new LinkBean(imageTextList));
		// The limit starts at 18 characters and grows by 2 for each emoji token that ends before
		// it. getEmojiImageName returns null rather than "" for unknown names, so any bracket
		// token widens the limit.
		int emotionCount = 18;// 显示长度上限，每遇到一个表情放宽2
		if (builder.length() > emotionCount) {
			String str = builder.toString();
			String regex = "\\[[^\\[\\]]{1,4}\\]";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(str);
			int end;
			// Example: a 30-character text with "[ab]" at 0-4 and "[cd]" at 20-24. The first token
			// ends at 4 < 18, so the limit becomes 20. The second ends at 24 >= 20, so end = 24.
			// The text keeps 24 characters plus "...". With no token ending at or past the limit,
			// end is 0 and nothing is cut.
			while (true) {
				if (!matcher.find()) {
					end = 0;
					break;
				}
				end = matcher.end();
				String face = matcher.group();
				String name = getEmojiImageName(face);
				if (end < emotionCount && !"".equals(name)) {
					emotionCount = emotionCount + 2;
					continue;
				}
				if (end >= emotionCount) {
					break;
				}
			}
			if (emotionCount > builder.length()) {
				emotionCount = builder.length();
			}
			// Cuts only when a token set end and text remains after it.
			if(end > 0 && end < builder.length())
				builder.replace(end, builder.length() , "...");
		}
		// Sets the text again after truncation, enabling link taps only when a list was given.
		applyEmojiText(tv, builder, imageTextList != null);
		return builder;
	}

	/**
	 * {@link #formatTextWithTruncation(android.widget.TextView, CharSequence, ArrayList)}
	 * @param tv TextView
	 * @param text CharSequence
	 * @return SpannableStringBuilder
	 */
	public SpannableStringBuilder formatTextSimple(TextView tv, CharSequence text) {
		return formatTextWithTruncation(tv, text, null);
	}

	/** 自定义超链描述信息，例如：URL，文字链接地址， */
	public static class LinkBean {
		/**
		 * Targets for #L n# markers; a marker is shown only when n < links.size().
		 */
		public ArrayList<String> links;
		public ArrayList<String> ftitle;
		public ArrayList<String> ficon;
		public ArrayList<String> ilinks;
		public ArrayList<String> ititle;

		public LinkBean(ArrayList<String> linkList) {
			links = linkList;
		}
	}

	/**
	 * 超链的点击事件处理
	 */
	private static class LinkClickableSpan extends ClickableSpan {
		/** 超链网址 */
		private String  mUrl;

		public LinkClickableSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			AppLogger.logWarn("LinkClickableSpan,onClick(),mUrl=" + mUrl);
			// Opens the stored URL with the application context; no params are appended on this
			// path.
			ProtocolRouter.createIntent(appContext, mUrl);
		}

	}

	/**
	 * 重写的动态超链，显示样式。
	 * 目前用于显示文字链接，自拼链接地址，文字过长时其余文字以...代替
	 */
	public static class TextLinkDrawable extends BitmapDrawable {
		private String text;
		private int backgroundColor = Color.parseColor("#7bbedf");
		private Rect bounds;

		/**
		 * The size is fixed by the text size. For 40px: height 42 and width 210, with the
		 * background rect inset 5px at each side as (5, 0, 205, 42).
		 */
		public TextLinkDrawable(Resources res, Bitmap bitmap, String text, float textSize) {
			super(res, bitmap);
			this.text = text;
			int height = (int) (textSize + 2);// 高度，根据文字大小进行固定
			int width =  5 * height;// 宽度为高度的5倍
			setBounds(0, 0, width, height);
			bounds = new Rect(5, 0, width - 5, height);
		}

		@Override
		public void draw(Canvas canvas) {
			// Saving and restoring the canvas keeps this drawing from affecting the text drawn
			// after the span.
			canvas.save();
			Paint paint = getPaint();
			paint.setColor(backgroundColor);
			RectF rec = new RectF(bounds);
			canvas.drawRoundRect(rec, 4, 4, paint);
			Bitmap bitmap = getBitmap();
			// 链接图标靠右，高度为背景的一半
			int bmpWidth = bounds.right - bounds.left;
			int bmpHeight = bounds.bottom - bounds.top;
			// With bounds 200x42, the icon is 21px high and its width follows the bitmap's aspect
			// ratio; a square bitmap gives dst (175, 10, 196, 31), placed 4px from the right.
			int linkIconHeight = (int) (bmpHeight * 1.0f / 2);
			int linkIconWidth = (int) (1.0f * linkIconHeight * bitmap.getWidth() / bitmap.getHeight());
			Rect dst = new Rect(bmpWidth - 4 - linkIconWidth, (bmpHeight - linkIconHeight) / 2, bmpWidth - 4, (bmpHeight + linkIconHeight) / 2);
			RectF dstf = new RectF(dst);
			canvas.drawBitmap(bitmap, null, dstf, paint);
			paint.setColor(Color.WHITE);
			// The label is 1.25 times the icon height, e.g. 21*1.25 = 26.25px, drawn in white.
			paint.setTextSize(1.25f * (dst.bottom - dst.top));
			// 超出部分，以...代替
			int yet = paint.breakText(text, true,  dst.left - 40, null);
			String shownText = (yet == text.length()) ? text : text.substring(0, yet) + "...";
			// The label starts 15px from the left, with its baseline at the icon's bottom edge.
			canvas.drawText(shownText, 15.0F, dst.bottom, paint);
			canvas.restore();
		}
	}
}
