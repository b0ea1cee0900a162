/*
 * Base chat activity that reports each resume to the chat manager via activityResumed() and gives
 * every abstract hook of the parent screen an empty body, so subclasses override only the hooks
 * they use.
 */
package easemob.ext.activity;

import android.view.View;

import com.ralvodor.teacher.activity.FrameBaseActivity;
import com.easemob.chat.EMChatManager;

public class ChattingBaseActivity extends FrameBaseActivity {

	@Override
    protected void onResume() {
        super.onResume();
        EMChatManager.getInstance().activityResumed();
    }
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void refresh(Object... param) {
	}

	@Override
	protected void loadLayout() {
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void processBiz() {
	}
}
