/*
 * Provides a TextView that draws its text in an icon font from assets. It also holds static
 * helpers that load each typeface once per asset path and build spannables that apply the icon
 * font to a single character.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 使用 assets 中图标字体的 TextView
 *
 */

public class TextFont extends TextView {

	public TextFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

	public TextFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public TextFont(Context context) {
		super(context);
		applyFont(context);
	}

	private void applyFont(Context context) {
		// Skips asset loading in the layout editor preview, where the view keeps its default
		// typeface.
		if(!isInEditMode()) {
			setTypeface(TypefaceUtils.getDefaultTypeface(context));
		}
	}

	/**
	 * 字体缓存及字体 Span 相关的工具类
	 */
	public static class TypefaceUtils {
		private static final String FONT_ASSET_PATH = "fonts/image_font.ttf";

		/**
		 * Keyed by asset path; after its first load a Typeface stays here for the life of the
		 * process.
		 */
		private static HashMap<String,Typeface> typefaceCache =
					new HashMap<String,Typeface>();

		public static Typeface getDefaultTypeface(Context context) {
			return getTypeface(context,FONT_ASSET_PATH);
		}

		public static Typeface getTypeface(Context context, String fontPath) {
			Typeface t = typefaceCache.get(fontPath);
			if(t==null) {
				t = Typeface.createFromAsset(context.getAssets(), fontPath);
				typefaceCache.put(fontPath,t);
			}
			return t;
		}

		public static TypefaceInSpan createFontSpan(Context context) {
			return new TypefaceInSpan(getDefaultTypeface(context));
		}

		/**
		 * A color of 0 leaves the text color unchanged, because applyStyle skips zero.
		 */
		public static TypefaceInSpan createColoredFontSpan(Context context, int argbColor) {
			TypefaceInSpan span = new TypefaceInSpan(getDefaultTypeface(context));
			span.setColor(argbColor);
			return span;
		}

		public static SpannableStringBuilder createPaddedCharSpan(Context context, char c) {
			// The char is wrapped in spaces, so 'a' gives " a " and the span [1,2) covers only the
			// char.
			String padded = String.format(" %s ",c);
			SpannableStringBuilder spaned = new SpannableStringBuilder(padded);
			spaned.setSpan(createFontSpan(context),1,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spaned;
		}

		public static SpannableStringBuilder createPrefixSpan(Context context, char prefix, String text) {
			String originalText = String.format("%s%s", prefix, text);
			SpannableStringBuilder span = new SpannableStringBuilder(originalText);
			// Only index 0 gets the icon font; the rest of the text keeps the TextView typeface.
			span.setSpan(createFontSpan(context),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}

		public static SpannableStringBuilder createSuffixSpan(Context context, char suffix, String text) {
			String originalText = String.format("%s%s", text, suffix);
			SpannableStringBuilder span = new SpannableStringBuilder(originalText);
			int len = span.length();
			// Example: suffix 'x' with text "ab" gives "abx", length 3, so the span [2,3) covers
			// only the x.
			span.setSpan(createFontSpan(context),len-1,len,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return span;
		}
	}
}
