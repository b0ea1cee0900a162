/*
 * Binds recharge products to grid cells that show each productName, and tracks one selected
 * position whose cell gets the selected background while the rest get the normal one. A tap in a
 * cell's view holder calls back into the adapter to move the selection, and getSelectedProduct
 * gives the chosen product to the activity.
 */
package com.ralvodor.wallet.mywallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.bean.MyWalletInfoBean;
import com.ralvodor.wallet.R;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.RechargeViewHolder> {

    private final LayoutInflater inflater;
    private final Context context;
    private List<MyWalletInfoBean.ProductBean> products;
    /**
     * -1 means nothing is selected; getSelectedProduct then returns null.
     */
    private int selectedIndex = -1;

    public RechargeAdapter(Context context, List<MyWalletInfoBean.ProductBean> products) {
        this.products = products;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override public RechargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RechargeViewHolder(inflater.inflate(R.layout.bm_layout_recharge_item, parent, false), this);
    }

    @Override public void onBindViewHolder(RechargeViewHolder holder, int position) {
        holder.moneyText.setText(products.get(position).productName);
        holder.itemLayout.setBackgroundResource(position == selectedIndex ?
                R.drawable.bm_shape_recharge_item_selected :
                R.drawable.bm_shape_recharge_item_nomal);
    }

    /**
     * Refreshes both the old and the new position so onBindViewHolder redraws both backgrounds;
     * for example, moving from 0 to 2 redraws cell 0 as normal and cell 2 as selected.
     */
    public void setSelectedIndex(int selectedIndex) {
        notifyItemChanged(this.selectedIndex); //将之前选择的item设置为非选
        this.selectedIndex = selectedIndex;
        notifyItemChanged(this.selectedIndex); //将选择的设置为selected
    }

    public MyWalletInfoBean.ProductBean getSelectedProduct(){
        return selectedIndex >= 0 ? products.get(selectedIndex) : null;
    }

    @Override public int getItemCount() {
        // A null list counts as empty, so no cells are created.
        return products == null ? 0 : products.size();
    }

    public static class RechargeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so the static holder can reach the adapter that created it and change its
         * selection.
         */
        RechargeAdapter adapter;
        RelativeLayout itemLayout;
        TextView moneyText;


        RechargeViewHolder(View itemView, RechargeAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rel_item);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Uses the holder's current adapter position; when RecyclerView has no
                    // position for the holder this is -1, which clears the selection.
                    RechargeViewHolder.this.adapter.setSelectedIndex(getAdapterPosition());
                }
            });
        }
    }
}
