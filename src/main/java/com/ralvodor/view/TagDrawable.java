/*
 * Draws a tag: a coloured rounded rectangle, the bitmap scaled to half the tag's height near its
 * right edge, and white text on the left sized from that icon.
 */
package com.ralvodor.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class TagDrawable extends BitmapDrawable {
	
	private String text;
	
	private Rect bounds;
	
	private int bg_color = Color.parseColor("#7bbedf");
	
	public TagDrawable(Resources res, Bitmap bitmap, String text, float size) {
		super(res, bitmap);
		this.text = text;
		// For size 20 the tag is 22 high and 77 wide, and bounds runs from x 5 to 72, leaving 5
		// pixels free at each side.
		int height = (int) (size + 2);
		int width = (int) (3.5f * height);
		setBounds(0, 0, width, height);
		bounds = new Rect(5, 0, width - 5, height);
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		Paint paint = getPaint();
		paint.setColor(bg_color);
		canvas.drawRoundRect(new RectF(bounds), 4, 4, paint);
		Bitmap bitmap = getBitmap();
		//bounds width
		int bw = bounds.right - bounds.left;
		//bounds height
		int bh = bounds.bottom - bounds.top;
		int ih = (int) (bh * 1f / 2);
		int iw = (int) (ih * 1f * bitmap.getWidth() / (bitmap.getHeight()));
		// With bounds 67 by 22 and a square bitmap, the icon is 11 pixels and lands at
		// (52,5)-(63,16). The text is then sized 13.75, with its baseline at the icon's bottom.
		Rect r = new Rect(bw - 4 - iw, (bh - ih) / 2, bw - 4, (bh + ih) / 2);
		canvas.drawBitmap(bitmap, null, new RectF(r), paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(1.25f * (r.bottom - r.top));
		canvas.drawText(text, 15f, r.bottom, paint);
		canvas.restore();
	}

}
