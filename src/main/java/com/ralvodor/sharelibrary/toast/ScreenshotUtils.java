/*
 * Renders views and web views into RGB_565 bitmaps, which have no alpha channel and use two bytes
 * per pixel. Each public capture method except captureViewSized calls a retrying variant. On
 * OutOfMemoryError it requests garbage collection and tries exactly once more. Any other error, or
 * a second failure, prints the stack trace and yields null.
 */
package com.ralvodor.sharelibrary.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.view.View;

import com.ralvodor.util.AppLogger;
import com.tencent.smtt.sdk.WebView;

public class ScreenshotUtils {
	
	/**
	 * capture a bitmap with a fixed size
	 */
	public static Bitmap captureViewSized(View v, int width, int height){
		// Nothing is caught here, so an OutOfMemoryError or a non-positive size reaches the
		// caller; the view draws at its current layout, clipped to width by height.
		Bitmap bmp = Bitmap.createBitmap(width, height, Config.RGB_565);
		Canvas c = new Canvas(bmp);
		c.drawBitmap(bmp, width, height, new Paint());
		v.draw(c);
		return bmp;
	}
	
	/**
	 * capture a screen bitmap
	 */
	public static Bitmap captureView(View v){
		return captureViewWithRetry(v, true);
	}
	
	public static Bitmap captureViewWithRetry(View v, boolean retry){
		Bitmap bmp = null;
		try {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			// UNSPECIFIED lets the view report its full content size, such as a list taller than
			// the screen. The view is then laid out in place at that size so draw covers all of
			// it.
			v.measure(w, w);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();
			// A zero measured width or height makes createBitmap throw IllegalArgumentException,
			// which the catch below turns into null.
			bmp = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Config.RGB_565);
			Canvas c = new Canvas(bmp);
			// 初始化画布绘制的图像到bmp上
			Paint paint = new Paint();
			c.drawBitmap(bmp, 0, v.getMeasuredHeight(), paint);
			v.draw(c);
		} catch (Throwable e) {
			if(e instanceof OutOfMemoryError && retry){
				System.gc();
				// The nested call passes false, so recursion stops after one extra attempt.
				bmp = captureViewWithRetry(v, false);
			}else{
				e.printStackTrace();
				bmp = null;
			}
		}
		return bmp;
	}
	
	/**
	 * capture a x5 webView bitmap
	 */
	public static Bitmap captureWebView(Context context, WebView webView){
		return captureWebViewWithRetry(context, webView, true);
	}
	
	private static Bitmap captureWebViewWithRetry(Context context, WebView webView, boolean retry){
		Bitmap bitmap = null;
		if(webView  != null){
			// context is only handed to the retry; the capture itself never reads it.
			context = context==null? webView.getContext(): context;
			try {
				// The bitmap is sized to the page content the WebView reports, not its on-screen
				// size, so snapshotWholePage can draw the whole page. A null webView skips all of
				// this and returns null.
				bitmap = Bitmap.createBitmap(webView.getContentWidth(), webView.getContentHeight(),Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				webView.getX5WebViewExtension().snapshotWholePage(canvas,false,false);
			} catch (Throwable e) {
				if(e instanceof OutOfMemoryError && retry){
					System.gc();
					bitmap = captureWebViewWithRetry(context, webView, false);
				}else{
					e.printStackTrace();
					bitmap = null;
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * capture a webView bitmap
	 */
	public static Bitmap captureWebPicture(WebView webView){
		return captureWebPictureWithRetry(webView, true);
	}
	
	private static Bitmap captureWebPictureWithRetry(WebView webView, boolean retry){
		Bitmap bitmap = null;
		try {
			// A null webView throws NullPointerException inside the try, so the catch turns it
			// into null like any other failure that is not a memory error.
			Picture picture = webView.capturePicture();
			int width = picture.getWidth();
			int height = picture.getHeight();
			// An empty picture returns null before any bitmap is allocated.
			if(width<=0 || height<=0) {
				return bitmap;
			}
			bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			picture.draw(canvas);
		} catch (Throwable e) {
			if(e instanceof OutOfMemoryError && retry){
				System.gc();
				bitmap = captureWebPictureWithRetry(webView, false);
			}else{
				e.printStackTrace();
				AppLogger.logError("The api may be deprecated in this system, please use another way to capture webView");
				bitmap = null;
			}
		}
		return bitmap;
	}

}
