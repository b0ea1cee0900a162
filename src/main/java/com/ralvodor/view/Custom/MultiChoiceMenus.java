/*
 * A vertical LinearLayout whose rows come from a pluggable ItemAdapter. addItem asks the adapter
 * for a view, and on the first successful add also asks it for a container that is added to this
 * layout. The item is then appended to the container and the adapter is told. Without setAdapter,
 * getAdapter hands back a fresh DefaultItemAdapter whose createItemView returns null, so addItem
 * logs and returns null.
 */
package com.ralvodor.view.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MultiChoiceMenus extends LinearLayout {

    public MultiChoiceMenus(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Every constructor calls this to force vertical orientation; it is protected so a subclass
     * can add its own setup.
     */
    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
    }

    public MultiChoiceMenus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiChoiceMenus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    
    /**
     * Returns the attached view, or null when the adapter made none; convertView is always passed
     * as null.
     */
    public View addItem(Object data) {
        ItemAdapter adapter = getAdapter();
        View itemView = adapter.createItemView(null, data);
        if(itemView == null) {
            Log.e("MultiChoiceMenus", "item View is null");
            return null;
        }
        // The container is created once, on the first item, and later items go into the same one.
        if(container == null) {
            attachContainer();
        }
        container.addView(itemView);
        adapter.onItemAttached(itemView);
        return itemView;
    }
    
    
    /**
     * Calling this again makes a new container and adds it to the layout; earlier items stay in
     * the old one.
     */
    public void attachContainer() {
        container = getAdapter().createContainer(null);
        addView(container);
    }
    
    
    private ViewGroup container;
    
    private ItemAdapter adapter;
    
    /**
     * A default adapter is built on each call and never stored.
     */
    private ItemAdapter getAdapter() {
        if(adapter == null) {
            return new DefaultItemAdapter();
        }
        return adapter;
    }
    
    /**
     * Set this before the first addItem, because the container is built from the adapter in place
     * at that time.
     */
    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
    }
    
    /**
     * createItemView must return a view or null, createContainer supplies the parent for items,
     * and onItemAttached runs after each item is added.
     */
    public static abstract class ItemAdapter {
        public abstract View createItemView(View convertView, Object data);
        
        /**
         * In this class it is always called with null.
         */
        public abstract ViewGroup createContainer(LinearLayout layout);
        
        public void onItemAttached(View itemView) {
            
        }
    }
    
    /**
     * A non-static inner class, so every instance is tied to a MultiChoiceMenus.
     */
    public class DefaultItemAdapter extends ItemAdapter {
        
        @Override
        public View createItemView(View convertView, Object data) {
            return null;
        }

        @Override
        public ViewGroup createContainer(LinearLayout layout) {
            return null;
        }
        
    }
}
