/*
 * Builds list rows for insurance options, choosing between two layouts by each item's type field:
 * a full row with title, content, selection icon and remote image, or a single selection-icon row.
 * Every clickable view carries its data item as a tag and uses the adapter itself as click
 * listener. onClick reads the item back from the clicked view and forwards it to the matching
 * InsuranceActionListener callback. Rows are recycled per view type, so each converted view
 * arrives with the layout its create method expects.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.parseBean.InsuranceParseBean;
import com.ralvodor.teacher.R;
import com.lantemex.ImageLoadHelper;

public class InsuranceAdapter extends ArrayAdapter<InsuranceParseBean.DataBean> implements View.OnClickListener{

    /**
     * Must equal the number of distinct non-negative values getItemViewType returns (0 and 1).
     * Otherwise the list could hand a row of one layout to the other layout's binder.
     */
    private static final int TYPE_COUNT = 2;
    private static final int TYPE_INSURANCE = 0;
    private static final int TYPE_RECOMMEND_NONE = 1;
    private LayoutInflater inflater;
    /**
     * May be null; onClick then ignores every click.
     */
    private InsuranceActionListener listener;

	public InsuranceAdapter(Context context, InsuranceActionListener listener) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		InsuranceParseBean.DataBean item = getItem(position);
        if (item == null) {
            return -1;
        } else {
            // Item types other than 0 and 1, and null items, map to -1, for which getView binds
            // nothing and returns convertView as given.
            if (item.type == TYPE_INSURANCE||item.type == TYPE_RECOMMEND_NONE) {
                return item.type;
            } else {
                return -1;
            }
        }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
            case TYPE_INSURANCE:
                convertView = createInsuranceView(position, convertView, parent);
                break;
            case TYPE_RECOMMEND_NONE:
                convertView = createRecommendView(position, convertView, parent);
                break;
		}
		return convertView;
	}

	private View createInsuranceView(int position, View convertView, ViewGroup parent) {
        InsuranceParseBean.DataBean item = getItem(position);
        ViewHelper helper = ViewHelper.from(convertView == null ? inflater.inflate(
                R.layout.secure_recommend_activity_item, parent, false) : convertView);
        // The icon drawable is chosen from isSelect on every bind, so a recycled row never keeps
        // the previous item's selection. The item is tagged on both the icon and the whole
        // container, so either click can pass it on.
        helper.setText(R.id.tv_secure_title, item.getShowSpan())
                .setText(R.id.tv_secure_content,item.insuranceContent)
                .setImageResource(R.id.img_icon,item.isSelect ? R.drawable.icon_type_select : R.drawable.icon_type_normal)
                .setTag(R.id.img_icon,item)
                .setOnClickListener(R.id.img_icon,this)
                .setTag(R.id.rel_container,item)
                .setOnClickListener(R.id.rel_container,this);
        ImageView view = (ImageView) helper.findView(R.id.secure_image);
        // Loads the remote image each time the row is bound, replacing whatever the recycled view
        // showed.
        ImageLoadHelper.displayImageWithNothingPlaceholder(getContext(),item.imageUrl,view);
		return helper.getView();
	}

    private View createRecommendView(int position, View convertView, ViewGroup parent) {
        InsuranceParseBean.DataBean item = getItem(position);
        ViewHelper helper = ViewHelper.from(convertView == null ? inflater.inflate(
                R.layout.secure_recommend_activity_item1, parent, false) : convertView);
        helper.setImageResource(R.id.img_recommend_none, item.isSelect ? R.drawable.icon_type_select : R.drawable.icon_type_normal)
                .setTag(R.id.img_recommend_none,item)
                .setOnClickListener(R.id.img_recommend_none,this);
        return helper.getView();
    }


    @Override
    public void onClick(View v) {
        if(listener!=null){
            // Dispatch is by view id, and the create methods set each of these three views' tags
            // to the bound DataBean, which is what makes the casts hold.
            switch (v.getId()){
                case R.id.img_recommend_none:
                    listener.onRecommendNoneClick((InsuranceParseBean.DataBean) v.getTag());
                    break;
                case R.id.img_icon:
                    listener.onIconClick((InsuranceParseBean.DataBean) v.getTag());
                    break;
                case R.id.rel_container:
                    listener.onContainerClick((InsuranceParseBean.DataBean) v.getTag());
                    break;
            }
        }
    }

    public interface InsuranceActionListener{
        void onRecommendNoneClick(InsuranceParseBean.DataBean optionBean);

        void onIconClick(InsuranceParseBean.DataBean optionBean);

        void onContainerClick(InsuranceParseBean.DataBean optionBean);
    }
}
