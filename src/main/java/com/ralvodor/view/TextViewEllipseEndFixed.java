/*
 * On SDK versions below 14, END ellipsizing is not handed to the platform; instead onDraw cuts the
 * text to the allowed lines and appends an ellipsis. On newer versions the view behaves as a plain
 * TextView. On old versions, needsEllipsis false marks a cut as pending: text, size and spacing
 * changes set it so, and onDraw sets it back to true once it has run. truncatedText keeps the full
 * text, so getText still returns it after the cut.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEllipseEndFixed extends TextView {

	private static final String ELLIPSIS = "\u2026";

	private static final boolean isOldSdk = Integer.parseInt(Build.VERSION.SDK) < 14;

	private boolean singleLine;

	private int maxLines;

	private boolean needsEllipsis = !isOldSdk;

	private CharSequence truncatedText;

	private int ellipsisWidth;

	public TextViewEllipseEndFixed(Context context) {
		super(context);
	}

	public TextViewEllipseEndFixed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewEllipseEndFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		super.setSingleLine(singleLine);
	}

	@Override
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		needsEllipsis = (maxLines > 1 && isOldSdk) ? false : true;

		super.setMaxLines(maxLines);
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		needsEllipsis = !isOldSdk;
		super.setLineSpacing(add, mult);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		needsEllipsis = !isOldSdk;
		truncatedText = null;
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		needsEllipsis = !isOldSdk;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		needsEllipsis = false;
		super.setPadding(left, top, right, bottom);
	}

	// SDK 14以下版本末尾省略由onDraw自行处理
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {

		if (isOldSdk && TextUtils.TruncateAt.END.equals(where)) {
			// On old versions the ellipsis is left to onDraw, and single-line mode is turned off
			// so that the layout wraps and shows how many lines overflow.
			needsEllipsis = isOldSdk ? false : true;

			if (singleLine) {
				setSingleLine(false);
			}

		} else {
			super.setEllipsize(where);
			needsEllipsis = true;
		}
	}

	@Override
	public CharSequence getText() {
		return truncatedText != null ? truncatedText : super.getText();
	}

	// 旧版本手动截断文本并在末尾添加省略号
	@Override
	protected void onDraw(Canvas canvas) {
		if (isOldSdk && !needsEllipsis) {
			needsEllipsis = true;
			final Layout layout = super.getLayout();
			// The line limit is maxLines, or 1 when maxLines was never set above zero.
			if (layout.getLineCount() > (maxLines > 0 ? maxLines : 1)) {
				if (ellipsisWidth == 0) {
					ellipsisWidth = (int) getPaint().measureText(ELLIPSIS);
				}
				truncatedText = super.getText();
				final int maxWidth = layout.getWidth();
				final int lastLineWidth = (int) layout.getLineWidth((maxLines > 0 ? maxLines : 1) - 1);
				int endIndex = layout.getLineEnd((maxLines > 0 ? maxLines : 1) - 1);
				if ((lastLineWidth + ellipsisWidth) > maxWidth) {
					int nextWidth = (lastLineWidth + ellipsisWidth - maxWidth);
					// Backs off one character for each text size of overflow, rounding up: with
					// text size 14, an overflow of 9 drops 1 character and an overflow of 28 drops
					// 2.
					endIndex = endIndex - ((int) (nextWidth / getTextSize()) + ((nextWidth % getTextSize() != 0) ? 1 : 0));
				}
				final CharSequence fullText = truncatedText;
				super.setText(fullText.subSequence(0, endIndex) + ELLIPSIS);
				// Set again after super.setText because onTextChanged clears it; this way getText
				// returns the full text and not the cut one.
				truncatedText = fullText;
			}
		}
		super.onDraw(canvas);
	}
}
