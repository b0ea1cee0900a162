package com.ralvodor.performance.ruler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layer of the performance panel (a ruler, a grid …) that the panel can show or hide by name.
 */
public abstract class LayerView extends View {

    public LayerView(Context context) {
        super(context);
    }

    public abstract String getName();

    /** Sets the layer's size in the panel. */
    public abstract ViewGroup.LayoutParams configureLayout(ViewGroup.LayoutParams params);
}
