/*
 * Lists blocked chat users in a CusRelativeLayout whose list has pull-to-refresh and load-more
 * both turned off. BlackListPresenter owns the data: it receives the layout as its listView,
 * reloads the blacklist in every onResume so removals show on return, and asks for confirmation
 * when a row is long-pressed. Back, from the title button or the system key, goes through
 * finishWithResult so the caller gets a result.
 */
package com.ralvodor.module.setting.view;

import android.view.View;
import android.widget.AdapterView;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.module.setting.presenter.BlackListPresenter;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.FrameBaseActivity;

public class ChatBlackListAty extends FrameBaseActivity{

    private CusRelativeLayout listLayout;
    private BlackListPresenter presenter;
    
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatblacklist);
    }
    
    @Override
    protected void findViewById() {
        listLayout = (CusRelativeLayout)mFindViewById(R.id.rel_parent);
        // With both pull gestures off, the list changes only through loadBlacklist in onResume or
        // the presenter's own removals.
        listLayout.refreshListView.setPullLoadEnable(false);
        listLayout.refreshListView.setPullRefreshEnable(false);
        // Text the list layout uses for its empty state.
        listLayout.emptyMessage = getString(R.string.empty_view_tip_text);
        presenter = new BlackListPresenter(ChatBlackListAty.this);
        presenter.listView = listLayout;
    }

    @Override
    protected void setListener() {
        listLayout.backButtonView.setOnClickListener(this);
        listLayout.refreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are cast to ChatUser, so the adapter the presenter sets must hold ChatUser
                // objects. Returning true consumes the long press.
                ChatUser chatUser = (ChatUser) parent.getItemAtPosition(position);
                presenter.confirmRemoveUser(chatUser);
                return true;
            }
        });
    }

    @Override
    protected void processBiz() {
        listLayout.titleTextView.setText(com.ralvodor.wallet.R.string.heimingdan);
        listLayout.backTextView.setText(R.string.userhome_setting);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        presenter.loadBlacklist();
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * System back and the title back button share this path, so the result is set whichever way
     * the user leaves.
     */
    @Override
    public void onBackPressed() {
        presenter.finishWithResult();
    }
}
