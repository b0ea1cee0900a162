package mvp.adapter.holder;

import android.content.Context;
import android.view.View;

/**
 * Holds an item view and looks up its child views.
 */
public class ViewHolder {

    public View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Unchecked cast. A mismatched type fails at the caller's assignment.
     */
    public <T extends View> T findView(int resId) {
        return (T) itemView.findViewById(resId);
    }
}
