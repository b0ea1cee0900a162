/*
 * Row holder that keeps the Button found by id in the inflated row, so binding code skips repeated
 * lookups.
 */
package com.ralvodor.homepage.conversation.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.ralvodor.sharelibrary.R;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
    Button button;
    public ButtonViewHolder(View itemView) {
        super(itemView);
        this.button = (Button) itemView.findViewById(R.id.button);
    }
}
