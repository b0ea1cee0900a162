/*
 * Menu activity that picks its layout from the message type passed in the intent and reports the
 * tapped action back to the caller as a result code: 1 copy, 2 delete, 3 forward, 4 open, 5
 * download, 6 cloud, 8 resend, and 0 after copying extUrl directly. Most results carry the message
 * position so the caller can find the message. A touch that no button consumes closes the menu.
 */
package easemob.ext.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ralvodor.teacher.R;
import com.ralvodor.util.PublicUtils;
import com.easemob.chat.EMMessage;

/**
 * 自定义的contextmenu
 * 
 */
public class ChattingContextMenu extends ChattingBaseActivity {
	private int position;
	private String extUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// type is compared against EMMessage.Type ordinals. If the extra is missing (-1) or the
		// type is not listed, no layout is set, so the tv_resent lookup below returns null.
		int type = intent.getIntExtra("type", -1);
		if (type == EMMessage.Type.TXT.ordinal()) {
			// deleteOnly switches text messages to a separate layout.
			if(getIntent().getBooleanExtra("deleteOnly", false))
				setContentView(R.layout.context_menu_for_text_delete);
			else
				setContentView(R.layout.context_menu_for_text);
		} else if (type == EMMessage.Type.IMAGE.ordinal()) {
			setContentView(R.layout.context_menu_for_image);
		} else if (type == EMMessage.Type.LOCATION.ordinal()) {
			setContentView(R.layout.context_menu_for_location);
		} else if (type == EMMessage.Type.VOICE.ordinal()) {
			setContentView(R.layout.context_menu_for_voice);
		}else if(type == EMMessage.Type.VIDEO.ordinal()){
			setContentView(R.layout.context_menu_for_video);
		}
		// Defaults to -1 when no position was passed, and resent then skips the static update.
		position = getIntent().getIntExtra("position", -1);
		extUrl = getIntent().getStringExtra("extUrl");
		View tvResent = findViewById(R.id.tv_resent);
		int status = getIntent().getIntExtra("status", -1);
		// The resend entry appears only for a failed message, and only when the chosen layout
		// contains that view.
		if(status == EMMessage.Status.FAIL.ordinal() && tvResent != null){
			tvResent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation with a fade-out. It is called right after
		// super.finish() so it applies to this exit.
		overridePendingTransition(0, android.R.anim.fade_out);
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * 复制
	 * 
	 * @param view
	 */
	public void copy(View view) {
		// With an extUrl the text is copied here and result 0 carries no position. Otherwise
		// result 1 asks the caller to copy the message at position.
		if(!TextUtils.isEmpty(extUrl)){
			PublicUtils.copyText2(extUrl, this);
			setResult(0);
		}else
			setResult(1, new Intent().putExtra("position", position));
		finish();
	}

	/**
	 * 删除
	 * 
	 * @param view
	 */
	public void delete(View view) {
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}

	/**
	 * 转发
	 * 
	 * @param view
	 */
	public void forward(View view) {
		// Forward is the only result that also passes extUrl back.
		setResult(3, new Intent().putExtra("position", position).putExtra("extUrl",extUrl));
		finish();
	}

	/**
	 * 查看位置
	 * 
	 * @param view
	 */
	public void open(View view) {
		setResult(4, new Intent().putExtra("position", position));
		finish();
	}

	public void download(View view) {
		setResult(5, new Intent().putExtra("position", position));
		finish();
	}
	
	/**
	 * 保存附件存到云盘
	 * @param view
	 */
	public void toCloud(View view){
		setResult(6, new Intent().putExtra("position", position));
		finish();
	}
	
	/**
	 * 重新发送
	 * 
	 * @param view
	 */
	public void resent(View view) {
		setResult(8, new Intent().putExtra("position",position));
		// Besides the result intent, a real position is also written to the static
		// ChattingActivity.resendPos.
		if(position != -1)
			ChattingActivity.resendPos = position;
		finish();
	}
}
