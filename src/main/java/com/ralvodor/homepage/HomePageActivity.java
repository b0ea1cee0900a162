package com.ralvodor.homepage;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The home page host of the chat pages (conversations, contacts): the conversation and contacts
 * title bars' "+" button opens its popup menu when they sit in such a host. The tree holds no
 * concrete host of this kind (the chat tab lives in fragment.ChatHomeFragment of
 * ClassGuideFragmentAty), so there the button does nothing.
 */
public abstract class HomePageActivity extends FragmentActivity {

    public abstract void showPopupMenu(Context context, View anchor);
}
