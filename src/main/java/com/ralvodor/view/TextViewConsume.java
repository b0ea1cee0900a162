/*
 * A TextView that consumes a touch only when it hits a clickable span, plus two movement methods
 * that find the span under a touch. onTouchEvent clears linkClicked and lets the TextView pass the
 * event to its movement method. When consumeEvents is set, it then returns only whether that
 * method flagged linkClicked, so touches elsewhere fall through to parent views.
 * ClickLinkMovementMethod handles taps on spans, and LongPressLinkMovementMethod adds a long-press
 * timer and reports taps and long presses to an OnSpanClickListener. The last three overrides
 * retry with plain text when the platform throws ArrayIndexOutOfBoundsException.
 */
package com.ralvodor.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.ralvodor.util.AppLogger;

public class TextViewConsume extends TextView {

	/** 是否消耗事件 */
	boolean consumeEvents = true;
	/** 标识事件是否被SpanText消耗 */
	boolean linkClicked;

	/**
	 * 设置长按、点击监听
	 */
	public interface OnSpanClickListener {
		void onClick(View widget, int x, int y);

		void onLongPress(View widget, int x, int y);
	}
	/**
	 * 修改TextView 消耗Click事件
	 *
	 */
	public static class ClickLinkMovementMethod extends LinkMovementMethod {

		/**
		 * Created lazily and shared by all callers; the class keeps no per-touch state.
		 */
		static ClickLinkMovementMethod instance;

		public static ClickLinkMovementMethod getInstance() {
			if (instance == null) {
				instance = new ClickLinkMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			boolean result = false;
			int action = event.getAction();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Converts view coordinates to layout coordinates, removing padding and adding
				// scroll, before the line and character offset are looked up.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// An empty range at off returns the spans covering that offset; only the first is
				// used.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					result = true;
					// DOWN highlights the span and UP fires it, so the click happens on release;
					// both mark the touch as consumed.
					if (action == MotionEvent.ACTION_UP)
						link[0].onClick(widget);
					else if (action == MotionEvent.ACTION_DOWN)
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));

					// 被SpanText消耗
					if (widget instanceof TextViewConsume) {
						((TextViewConsume) widget).linkClicked = true;
					}
				} else {
					Selection.removeSelection(buffer);
					Touch.onTouchEvent(widget, buffer, event);
					// Off a span, the event still goes to Touch for scrolling but is reported as
					// unhandled.
					result = false;
				}
			} else {
				result = Touch.onTouchEvent(widget, buffer, event);
			}

			return result;
		}
	}

	/**
	 * 修改TextView 长按、点击事件
	 *
	 */
	public static class LongPressLinkMovementMethod extends LinkMovementMethod {

		/**
		 * State is kept per instance across one gesture, so a single instance shared between views
		 * would mix their gestures.
		 */
		private Runnable longPressRunnable;
		private boolean longPressed;//是否触发长按事件
		private OnSpanClickListener listener;
		private long downTime;//按下时间

		public LongPressLinkMovementMethod setListener(OnSpanClickListener listener) {
			this.listener = listener;
			return this;
		}

		public static LongPressLinkMovementMethod newInstance() {
			return new LongPressLinkMovementMethod();
		}

		@Override
		public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
			boolean result = false;
			int action = event.getAction();

			// 只处理按下、抬起事件
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				AppLogger.logInfo(String.format("x=%s, y=%s, action=%s, index=%s, pointCount=%s", x, y, event.getAction(), event.getActionIndex(), event.getPointerCount()));

				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				// 被SpanText消耗
				if (widget instanceof TextViewConsume) {
					((TextViewConsume) widget).linkClicked = true;
				}

				if (action == MotionEvent.ACTION_DOWN) {
					// The timer starts on every DOWN, so long presses off spans also reach the
					// listener.
					startLongPressTimer(widget, event);
					if (link.length != 0) {
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
						// downTime is recorded only for a DOWN on a span; the UP check below uses
						// it to tell a tap from a held press.
						downTime = System.currentTimeMillis();
					} else {
						Selection.removeSelection(buffer);
						// 把touch交给TextView处理
						Touch.onTouchEvent(widget, buffer, event);
					}
				} else {
					if (longPressed) {
						// 已经触发长按事件，停止处理事件
						return true;
					}
					// Cancels the pending long press so it cannot fire after the finger lifts.
					widget.removeCallbacks(longPressRunnable);

					if (link.length != 0) {
						// 按下时长小于长按时间，判定为点击事件
						long up_time = System.currentTimeMillis();
						// Example: with a 500 ms timeout, a 200 ms press calls the span's onClick,
						// while a 700 ms press whose timer has not yet run triggers the long press
						// here instead.
						if ((up_time - downTime) > 0 && (up_time - downTime) < ViewConfiguration.getLongPressTimeout()) {
							link[0].onClick(widget);
						} else if (!longPressed) {
							if (longPressRunnable != null)
								longPressRunnable.run();
						}
					} else {
						Selection.removeSelection(buffer);
						Touch.onTouchEvent(widget, buffer, event);
						// Off a span, a pending long press is run at once on UP only if the press
						// lasted the long-press timeout; shorter presses reach listener.onClick.
						if (!longPressed && longPressRunnable != null && (event.getEventTime() - event.getDownTime()) >= ViewConfiguration.getLongPressTimeout()) {
							longPressRunnable.run();
						} else {
							if (listener != null) {
								// The raw event coordinates are passed, not the padding- and
								// scroll-adjusted ones used for the span lookup.
								listener.onClick(widget, (int) event.getX(), (int) event.getY());
							}
						}
					}
				}
				result = true;
			} else {
				// Any other action, such as MOVE or CANCEL, drops the timer, so a long press fires
				// only if no such event arrives within the timeout.
				widget.removeCallbacks(longPressRunnable);
				// 取消长按计时，其余触摸事件交给Touch处理
				result = Touch.onTouchEvent(widget, buffer, event);
			}
			return result;
		}

		private void startLongPressTimer(final TextView view, final MotionEvent event) {
			// Reset here so that the flag from an earlier gesture does not swallow this gesture's
			// UP.
			longPressed = false;
			longPressRunnable = new Runnable() {
				@Override
				public void run() {
					// Set before calling the listener so that the following UP returns early
					// without a click.
					longPressed = true;
					if (listener != null) {
						listener.onLongPress(view, (int) event.getX(), (int) event.getY());
					}
				}
			};
			view.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
		}
	}

	public TextViewConsume(Context context) {
		super(context);
	}

	public TextViewConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before super so that the result reflects only this event.
		linkClicked = false;
		boolean flag = super.onTouchEvent(event);
		return consumeEvents ? linkClicked : flag;
	}

	/** 
	 * 考虑部分手机上textView异常 
	 * 
	 * */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Retries with the text as a plain String, which drops spans and styling.
			setText(getText().toString());
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 
	 * 考虑部分手机上textView异常 
	 * 
	 * */
	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		} catch (ArrayIndexOutOfBoundsException e) {
			setText(getText().toString());
			super.setGravity(gravity);
		}
	}

	/** 
	 * 考虑部分手机上textView异常 
	 * 
	 * */
	@Override
	public void setText(CharSequence text, BufferType type) {
		try {
			super.setText(text, type);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Falls back to plain text; this call comes back into this method with a String.
			setText(text.toString());
		}
	}
}
