/*
 * Wraps the system clipboard in a process-wide singleton that reads and writes primary clips and
 * passes clip-change events on to registered listeners. The constructor registers one system
 * change listener. Its callback cancels any pending ClipNotifier and reposts it DELAY_MS later, so
 * a burst of changes within 100 ms produces a single notification on the handler's thread. Every
 * reader of the primary clip checks hasClip first. Most readers take item 0 and coerce it to text,
 * styled text or HTML, depending on the platform level. OpenUrlClipListener is one such listener:
 * it looks for a jump link in copied text, routes it, and then overwrites the clip.
 */
package com.ralvodor.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 剪切板操作
 */
public class ClipboardHelper {
	public static final String TAG = ClipboardHelper.class.getSimpleName();

	private static ClipboardHelper instance;
	private ClipboardManager clipboard;
	private Context context;
	private Handler handler;
	private ClipNotifier notifyTask;
	private static final int DELAY_MS = 100;
	private ClipboardManager.OnPrimaryClipChangedListener clipListener;
	private List<ClipListener> listeners;

	private static final String PERSON_MIME_TYPE = "vnd.android.cursor.dir/person";

	/**
	 * Lazily builds the single instance from the application context, so the context argument of
	 * later calls is ignored. The null test is repeated inside the lock so that two threads racing
	 * past the first test still create only one helper.
	 */
	public static ClipboardHelper getInstance(Context context){
		if(instance == null){
			synchronized (ClipboardHelper.class){
				if(instance == null )
					instance = new ClipboardHelper(context.getApplicationContext());
			}
		}
		return instance;
	}

	/**
	 * 私有构造方法
	 * @param context 
	 */
	private ClipboardHelper(Context context){
		listeners = new ArrayList<ClipListener>();

		// A Handler built without a Looper argument binds to the looper of the thread running this
		// constructor. That is the first getInstance caller, and listener notifications run on
		// that thread.
		handler = new Handler();
		clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
			@Override
			public void onPrimaryClipChanged() {
				// Removing before reposting coalesces rapid changes. For example, changes at 0 ms
				// and 40 ms give one ClipNotifier run at about 140 ms.
				handler.removeCallbacks(notifyTask);
				handler.postDelayed(notifyTask, DELAY_MS);
			}
		};
		// notifyTask is set before the listener is registered below, so the callback never posts a
		// null runnable.
		notifyTask = new ClipNotifier();
		this.context = context;
		clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Without a clipboard service, registration is skipped and no change notifications arrive.
		if(clipboard != null)
			clipboard.addPrimaryClipChangedListener(clipListener);
	}

	/**
	 * 添加监听器
	 * @param listener
	 */
	public void addListener(ClipListener listener){
		// Duplicates are ignored by equals, so a listener added twice is still notified once per
		// change.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * 移除监听器
	 * @param listener
	 */
	public void removeListener(ClipListener listener){
		listeners.remove(listener);
	}

	/**
	 * 
	 * @return 返回是否有可用的PrimaryClip
	 */
	public boolean hasClip(){
		return clipboard.hasPrimaryClip();
	}

	/**
	 * 
	 * @return 返回ClipData中的首个Item的Text，仅适用于MINITYPE为text/plain的情况，否则返回null
	 */
	public String getPrimaryText(){
		String textClip = null;
		if(hasClip()){
			ClipData clipData = clipboard.getPrimaryClip();
			CharSequence cs = null;
			// Reads item 0's raw text only when the description declares text/plain. An HTML-only
			// clip, for example, yields null here.
			if(clipData != null && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
				cs = clipData.getItemAt(0).getText();
			textClip = (cs == null) ? null : cs.toString();
		}
		return textClip;
	}

	/**
	 * 
	 * @param context 
	 * @return 返回ClipData中的首个Item的Text
	 */
	public String getFirstText(Context context){
		return getTextAt(context, 0);
	}

	/** 
	 * @param context 
	 * @param position 
	 * @return 返回ClipData中的指定下标的Item的Text
	 */
	public String getTextAt(Context context, int position){
		String textClip = null;
		if(hasClip()) {
			ClipData clipData = clipboard.getPrimaryClip();
			if(clipData != null){
				CharSequence cs = null;
				// Only the upper bound is checked: for a clip with 2 items, position 2 leaves cs
				// null and the method returns null.
				if(clipData.getItemCount() > position)
					cs = clipData.getItemAt(position).coerceToText(context);
				textClip = (cs == null) ? null : cs.toString();
			}
		}
		return textClip;
	}

	/**
	 * 简单设置MINITYPE为text/plain的Clip
	 * @param label
	 * @param text
	 */
	public void setPlainText(String label, String text){
		ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * 设置MINITYPE为text/html的Clip
	 * @param label
	 * @param htmlText
	 * @param cs
	 */
	public void setHtmlText(String label, String htmlText, String cs){
		ClipData clip;
		// Below API 16 the HTML markup is stored as plain text, and the cs argument is not used.
		if(Build.VERSION.SDK_INT >= 16) clip = ClipData.newHtmlText(label, htmlText, cs);
		else clip = ClipData.newPlainText(label, htmlText);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * 设置MINITYPE为intent的Clip
	 * @param label
	 * @param i
	 */
	public void setIntentClip(String label, Intent i){
		ClipData clip = ClipData.newIntent(label, i);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * 设置MINITYPE为uri的Clip
	 * @param cr
	 * @param label
	 * @param uri uri
	 */
	public void setUriClip(ContentResolver cr, String label, Uri uri){
		ClipData clip = ClipData.newUri(cr, label, uri);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * 用多个Item设置指定MIMETYPE的Clip，列表为空时不做处理
	 * @param label
	 * @param mimeType
	 * @param items
	 */
	public void setItemsClip(String label, String mimeType, List<ClipData.Item> items){
		// A null or empty list leaves the clipboard unchanged.
		if(items == null || items.isEmpty())
			return;
		else{
			int len = items.size();
			// One MIME type describes all items. Item 0 goes into the constructor and the rest are
			// appended in list order.
			ClipData clip = new ClipData(label, new String[]{mimeType}, items.get(0));
			for(int i = 1; i < len; i++)
				clip.addItem(items.get(i));
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * 
	 * @return 返回Item0的Text渲染后的CharSequence
	 */
	public CharSequence getPrimaryCharSequence(){
		// Unlike getPrimaryText, this coerces item 0 whatever its MIME type.
		return hasClip() ? clipboard.getPrimaryClip().getItemAt(0).coerceToText(context) : null;
	}

	/**
	 * 
	 * @return 返回Item0的Text渲染后的StyledCharSequence
	 */
	public CharSequence getStyledText(){
		CharSequence text = null;
		if(hasClip()){
			ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0); 
			// Before API 16 this falls back to unstyled text.
			text = Build.VERSION.SDK_INT >= 16 ? item.coerceToStyledText(context) : item.coerceToText(context);
		}
		return text;
	}

	/**
	 * 
	 * @return 返回Item0的Text渲染后的HTML文本
	 */
	public CharSequence getHtmlText(){
		CharSequence text = null;
		if(hasClip()){
			ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0); 
			// Before API 16 this returns plain coerced text instead of HTML.
			text = Build.VERSION.SDK_INT >= 16 ? item.coerceToHtmlText(context) : item.coerceToText(context);
		}
		return text;
	}

	/**
	 * 
	 * @return 返回首个ClipDescription的第一个MiniTYPE
	 */
	public String getPrimaryMimeType(){
		// Only the first MIME type of the description is returned.
		return hasClip() ? clipboard.getPrimaryClipDescription().getMimeType(0) : null;
	}

	/**
	 * 返回ClipData的第一个MIMETYPE
	 * @param cd
	 */
	public String getClipDataMimeType(ClipData cd){
		return cd.getDescription().getMimeType(0);
	}

	/**
	 * 返回ClipDescription的第一个MIMETYPE
	 * @param description
	 */
	public String getDescriptionMimeType(ClipDescription description){
		return description.getMimeType(0);
	}

	/**
	 * 清除剪切板内容
	 */
	public void clearClip(){
		clipboard.setPrimaryClip(null);
	}

	/**
	 * Runs on the handler's thread after the debounce and passes the system clipboard manager to
	 * each listener in registration order.
	 */
	private class ClipNotifier implements Runnable{
		@Override
		public void run() {
			for(ClipListener cl : listeners)
				cl.onClipChanged(clipboard);
		}
	}

	/**
	 * Called once per coalesced burst of primary clip changes.
	 */
	public interface ClipListener{
		public void onClipChanged(ClipboardManager cm);
	}

	/**
	 * Holds the application context so the helper singleton can be fetched during callbacks.
	 */
	public static class OpenUrlClipListener implements ClipListener{
		private final Context appContext;
		private ClipboardManager clipboardManager;
		public OpenUrlClipListener(Context context) {
			this.appContext = context.getApplicationContext();
		}
		public void setClipboardManager(ClipboardManager clipboardManager) {
			this.clipboardManager = clipboardManager;
		}
		@Override
		public void onClipChanged(ClipboardManager cm) {
			try {
				if (cm != null) {
					ClipboardHelper clipboardHelper = ClipboardHelper.getInstance(appContext);
					ClipData data = cm.getPrimaryClip();
					// The MIME type comes from the helper's own clipboard, while the clip data
					// comes from cm.
					String mimeType = clipboardHelper.getPrimaryMimeType();
					if (data != null && data.getItemCount() > 0) {
						CharSequence cs = null;
						// HTML and plain text clips are read through the helper. Any other MIME
						// type returns without doing anything.
						if (ClipDescription.MIMETYPE_TEXT_HTML.equals(mimeType)) {
							cs = clipboardHelper.getHtmlText();
						} else if (ClipDescription.MIMETYPE_TEXT_PLAIN.equals(mimeType)) {
							cs = clipboardHelper.getPrimaryText();
						}
						else return;
						String item = "";
						// Matches the scheme, an optional p or t, then ":openURL=" and every
						// following non-whitespace character. For example, "go
						// ibeiliaop:openURL=http%3A%2F%2Fa.b now" gives item
						// "ibeiliaop:openURL=http%3A%2F%2Fa.b".
						Pattern pat = Pattern.compile("ibeiliao[pt]?:openURL=[^\\s]*");
						Matcher mat = pat.matcher(cs);
						if (mat.find()) {
							item = mat.group();// 匹配到的跳转协议内容（到空白字符为止）
						}
						String result = item.substring(item.indexOf("openURL=")
								+ "openURL=".length());
						result = URLDecoder.decode(result, "utf-8");
						AppLogger.logInfo(String.format("跳转：item=%s,result=%s", item, result));

						// 检测当前剪切板内容，合法的跳转链接
						String packageName = appContext.getPackageName();
						// The decoded value must pass StringUtils.isUrl. The p prefix counts only
						// for packages matching the first pattern, and the t prefix only for the
						// second. The bare "ibeiliao:" prefix counts for any package and does not
						// match the p or t forms, because their ninth character is not a colon.
						boolean canJump = StringUtils.isUrl(result)
								&& ((item.startsWith("ibeiliaop:") && Pattern.matches("com\\.babychat(\\.parent\\.test)?", packageName))
								|| (item.startsWith("ibeiliaot:") && Pattern.matches("com\\.babychat\\.teacher(\\.test)?", packageName))
								|| item.startsWith("ibeiliao:"));

						if (canJump) {
							ProtocolRouter.createIntent(appContext, result);
							// Replacing the clip with a single space removes the link, so the
							// change event caused by this write finds no link to route.
							ClipboardHelper.getInstance(appContext).setPlainText(" ", " ");
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
