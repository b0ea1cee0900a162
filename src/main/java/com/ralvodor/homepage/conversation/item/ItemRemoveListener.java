/*
 * Callback for row deletion and row clicks, both identified by adapter position.
 */
package com.ralvodor.homepage.conversation.item;

import android.view.View;

public interface ItemRemoveListener {
    void onItemDelete(int position);

    void onItemClick(View itemView, int position);
}
