/*
 * Decodes a local picture off the UI thread for the big-image PhotoView, scaled to the given width
 * and height, and shows either the picture or a placeholder. onPreExecute hides the view behind
 * the spinner only when the file is rotated. showResult, called from onPostExecute, always
 * restores both views and caches a successful decode under the path.
 */
package easemob.ext.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.ralvodor.view.ProgressLayout;
import com.ralvodor.wallet.R;
import com.bm.library.photoview.PhotoView;
import com.easemob.util.ImageUtils;

import easemob.ext.cache.ImageCache;

public class LocalImageLoadTask extends AsyncTask {

	private Context context;

	private String path;
	private PhotoView photoView;
	private ProgressLayout progressLayout;
	private int width;
	private int height;

	@Override
	protected Object doInBackground(Object... params) {
		// The execute arguments are ignored; all inputs come from the constructor fields.
		return decodeBitmap(new Void[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Bitmap) result);
	}

	public LocalImageLoadTask(Context context, String path, PhotoView photoView, ProgressLayout progressLayout, int width,
			int height) {
		this.context = context;
		this.path = path;
		this.photoView = photoView;
		this.progressLayout = progressLayout;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 判断是否旋转，如旋转显示菊花，底图 不显示
		int degree = ImageUtils.readPictureDegree(path);
		if (degree != 0) {
			progressLayout.setProgressVisible(true);
			photoView.setVisibility(View.INVISIBLE);
		} else {
			progressLayout.setProgressVisible(false);
			photoView.setVisibility(View.VISIBLE);
		}
	}

	protected Bitmap decodeBitmap(Void[] params) {
		// Scaled to fit width x height. May return null on failure.
		Bitmap bmp = ImageUtils.decodeScaleImage(path, width, height);
		return bmp;
	}

	protected void showResult(Bitmap bitmap) {
		// AsyncTask's own onPostExecute does nothing, so this call adds no behaviour.
		super.onPostExecute(bitmap);
		// Progress is hidden and the view shown whatever the outcome.
		progressLayout.setProgressVisible(false);
		photoView.setVisibility(View.VISIBLE);
		Bitmap showBit = null;
		if (bitmap != null) {
			showBit = bitmap;
			// Only successful decodes are cached under path. A failure shows the placeholder
			// instead.
			ImageCache.getInstance().put(path, bitmap);
		} else {
			// The placeholder is decoded again on each failure and is not cached.
			showBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.all_noimg);
		}
		photoView.setImageBitmap(showBit);
	}
}
