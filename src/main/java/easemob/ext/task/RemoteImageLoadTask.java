/*
 * Downloads a chat image attachment from the chat service's storage to a local file, then shows it
 * in a PhotoView and hides an optional progress layout. The constructor builds the request headers
 * from the current access token. Executing the task starts the transfer on a separate thread, so
 * the task's own result is always null. All display work happens in the download callback and is
 * posted to the activity's UI thread. On error the local file, if present, is deleted and a
 * placeholder image is shown.
 */
package easemob.ext.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ralvodor.util.AppLogger;
import com.ralvodor.view.ProgressLayout;
import com.ralvodor.wallet.R;
import com.bm.library.photoview.PhotoView;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;

import easemob.ext.cache.ImageCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RemoteImageLoadTask extends AsyncTask {

	private String remoteFilePath;
	private String localFilePath;
	private Map<String, String> headers;
	private Activity activity;
	private Bitmap bitmap;
	private PhotoView photoView;
	private ProgressLayout progressLayout;
	private int placeholderRes = R.drawable.all_noimg;

	@Override
	protected Object doInBackground(Object... params) {
		return downloadImage(params);
	}

	public RemoteImageLoadTask(Activity a, String remote, String local,
			String secret, PhotoView photoView, ProgressLayout progressLayout) {
		activity = a;
		this.photoView = photoView;
		this.progressLayout = progressLayout;
		remoteFilePath = remote;
		localFilePath = local;
		headers = new HashMap<String, String>();

		// The token is read once here and fixed into the header string for this task.
		headers.put("Authorization",
				"Bearer " + EMChatManager.getInstance().getAccessToken());
		// share-secret is sent only when a non-empty secret is given.
		if (!TextUtils.isEmpty(secret))
			headers.put("share-secret", secret);
		// 远程路径为附件
		headers.put("Accept", "application/octet-stream");
		AppLogger.logVerbose("download image, remoteFilePath="+remoteFilePath);
	}

	protected Bitmap downloadImage(Object... params) {
		final HttpFileManager fileManager;
		// If the file manager cannot be created, the method returns null and neither the view nor
		// the progress layout is updated.
		try {
			fileManager = new HttpFileManager(activity,
					EMChatConfig.getInstance().getStorageUrl());
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		CloudOperationCallback callback = new CloudOperationCallback() {
			@Override
			public void onSuccess(String resultMsg) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The image is scaled for the full screen size in pixels, e.g. a 1080x1920
						// display decodes the file for 1080x1920.
						DisplayMetrics dm = new DisplayMetrics();
						activity.getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
						int screenWidth = dm.widthPixels;
						int screenHeight = dm.heightPixels;
						bitmap = ImageUtils.decodeScaleImage(localFilePath,
								screenWidth, screenHeight);
						// If decoding fails after a successful download, the placeholder is shown.
						// A good bitmap is cached under the local path.
						if (bitmap == null)
							photoView.setImageResource(placeholderRes);
						else {
							photoView.setImageBitmap(bitmap);
							ImageCache.getInstance().put(localFilePath,
									bitmap);
						}
						if(progressLayout != null)
							progressLayout.setProgressVisible(false);
					}
				});
			}

			@Override
			public void onError(String msg) {
				Log.e("###", "offline file transfer error:" + msg);
				// Deleting the file means a failed transfer leaves nothing at localFilePath.
				File file = new File(localFilePath);
				if (file.exists())
					file.delete();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressLayout != null)
							progressLayout.setProgressVisible(false);
						photoView.setImageResource(placeholderRes);
					}
				});
			}

			@Override
			public void onProgress(int progress) {
				Log.d("ease", "Progress: " + progress);
				// Every progress report also hides the progress layout.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressLayout != null)
							progressLayout.setProgressVisible(false);
					}
				});
			}
		};

		// downloadFile runs on its own thread, so doInBackground returns right away with null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				fileManager.downloadFile(remoteFilePath, localFilePath,
						EMChatConfig.getInstance().APPKEY, headers, callback);
			}
		}).start();

		return null;
	}

}
