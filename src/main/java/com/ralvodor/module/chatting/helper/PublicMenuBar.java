package com.ralvodor.module.chatting.helper;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.MenuBean;

import java.util.List;

/**
 * The menu bar under a service account's messages: one cell a menu entry, side by side. An entry
 * with sub-entries opens them in a pop-up; a "view" entry opens its url, any other entry sends its
 * id to the account.
 */
public class PublicMenuBar {

    private final LinearLayout container;

    public PublicMenuBar(LinearLayout container) {
        this.container = container;
    }

    public void bind(final int publicId, List<MenuBean> menus, final NotificationApi api) {
        container.removeAllViews();
        for (final MenuBean menu : menus) {
            TextView cell = new TextView(container.getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setText(menu.name);
            container.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menu.sub_button == null || menu.sub_button.isEmpty()) {
                        onEntry(api, publicId, menu.type, menu.url, menu.id);
                        return;
                    }
                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    for (int i = 0; i < menu.sub_button.size(); i++) {
                        popup.getMenu().add(Menu.NONE, i, i, menu.sub_button.get(i).name);
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            MenuBean.SubButtonBean sub = menu.sub_button.get(item.getItemId());
                            onEntry(api, publicId, sub.type, sub.url, sub.id);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
    }

    private void onEntry(NotificationApi api, int publicId, String type, String url, String id) {
        if ("view".equals(type)) {
            api.onItemClick(url, null);
        } else {
            api.onItemClick(publicId, id, null);
        }
    }

    /** What a tap on an entry asks of the screen. */
    public interface NotificationApi {
        /** A "view" entry: open url. */
        void onItemClick(String url, String toast);

        /** Any other entry: send its key (the entry's id) to the account remoteid. */
        void onItemClick(int remoteid, String key, String toast);
    }
}
