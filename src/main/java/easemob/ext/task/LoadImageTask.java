/*
 * Decodes a chat image message in the background, then shows it in an ImageView on the UI thread
 * and caches it under its thumbnail path. execute takes seven positional objects: thumbnail path,
 * local full-size path, remote path, chat type, ImageView, Activity and message. Their casts fail
 * if the order differs. The fields they fill are read back in onPostExecute.
 */
package easemob.ext.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ralvodor.util.AppLogger;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.ImageUtils;

import easemob.ext.cache.ActivityUtils;
import easemob.ext.cache.ImageCache;

import java.io.File;

public class LoadImageTask extends AsyncTask{

	EMMessage.ChatType chatType;
	
	Activity activity;
	
	private ImageView imageView = null;
	String localFullSizePath = null;
	String thumbnailPath = null;
	String remotePath = null;
	EMMessage message = null;
	
	@Override
	protected Object doInBackground(Object... params) {
		
		return decodeImages(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}
	
	protected Bitmap decodeImages(Object[] params) {
		thumbnailPath = (String) params[0];
		localFullSizePath = (String) params[1];
		remotePath = (String) params[2];
		chatType = (EMMessage.ChatType) params[3];
		imageView = (ImageView) params[4];
		activity = (Activity) params[5];
		message = (EMMessage) params[6];
		Bitmap bmp = null;
		File file = new File(thumbnailPath);
		AppLogger.logVerbose("thumbnailPath="+thumbnailPath+", localFullSizePath="+localFullSizePath+", remotePath="+remotePath);
		// An existing thumbnail file is decoded scaled for 160x160. Without one, a message sent
		// from this device decodes its local original for 480x480. A received message with no
		// thumbnail yields null.
		if (file.exists()){
			bmp = ImageUtils.decodeScaleImage(thumbnailPath, 160, 160);
		}else if(message.direct == EMMessage.Direct.SEND){
			bmp = ImageUtils.decodeScaleImage(localFullSizePath, 480, 480);
		}
		return bmp;
	}
	
	protected void showBitmap(Bitmap bitmap){
		if (bitmap != null){
			imageView.setImageBitmap(bitmap);
			ImageCache.getInstance().put(thumbnailPath, bitmap);
			// The view's tag records the thumbnail path it now shows.
			imageView.setTag(thumbnailPath);
		}else{
			
			// With no bitmap, a failed message is fetched again on a new thread, but only while
			// the activity is still alive.
			if(message.status == EMMessage.Status.FAIL){
				if(ActivityUtils.isAlive(activity)){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							 EMChatManager.getInstance().asyncFetchMessage(message);
						}
					}).start();
				}
			}
			
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
