/*
 * Builds list rows for a ranking of entries, each with a medal image, an avatar, a name and a
 * done-count line. getView inflates a row only when no recycled view is given, caches its child
 * views in a ViewHolder kept as the view's tag, and then hands every row to bindItem. The last row
 * replaces its separator with a bottom line and shows the bottomText passed to the constructor.
 * Each avatar load reports back through a listener, and when it is the last position's load that
 * finishes or fails, the presenter gets setCanShare(true).
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.module.habit.presenter.HabitHistoryDetailPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.teacher.R;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ImageOptions;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;

import java.util.ArrayList;

public class HabitHistoryDetailAdapter extends BaseAdapter{

	private Context context;
	/**
	 * The list passed to the constructor, kept as the same object; its size drives the row count
	 * and the last-row test in both bindItem and notifyLastItemLoaded.
	 */
	private ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks> ranks;
	/**
	 * Display options for the avatar loads in loadPhoto, built from the context.
	 */
	private DisplayOptions photoOptions;
	private ImageLoaderManager imageLoader;
	private HabitHistoryDetailPresenter callback;
	private DisplayOptions avatarOptions;

	/**
	 * Shown only under the last row.
	 */
	private String bottomText = "";
	
	public HabitHistoryDetailAdapter(Context context, HabitHistoryDetailPresenter callback,ArrayList<HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks> ranks,String bottomText) {
		this.context = context;
		this.ranks = ranks;
		this.photoOptions = ImageOptions.avatarOptionsWithContext(context);
		this.imageLoader = ImageLoaderManager.getInstance();
		this.callback = callback;
		this.avatarOptions = ImageOptions.defaultDisplayOptions();
		this.bottomText = bottomText ;
		
		
	}
	@Override
	public int getCount() {
		// The list must be non-null, as its size is read directly.
		return ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change if entries shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflating and looking up children only on a fresh view keeps scrolling cheap; a recycled
		// view brings its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.layout_habit_history_report_detail_item, null);
			
			holder.medalImage = (ImageView) convertView.findViewById(R.id.hhrt_detail_img_medal);
			holder.headImage = (RoundedCornerImageView) convertView.findViewById(R.id.hhrt_detail_img_head);
			holder.contentText = (TextView) convertView.findViewById(R.id.hhrt_detail_tv_content);
			holder.sumText = (TextView) convertView.findViewById(R.id.hhrt_detail_tv_sum);
			holder.lineView = convertView.findViewById(R.id.hhrt_lineview);
			holder.bottomLineView = convertView.findViewById(R.id.hhrt_lineview_bottom);
			holder.bottomText = (TextView) convertView.findViewById(R.id.hhrt_textview_bottom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for fresh and recycled rows alike, so bindItem sets every visibility explicitly
		// rather than relying on layout defaults.
		bindItem(holder, position);

		return convertView;
	}
	private class ViewHolder {
		public ImageView medalImage;
		public RoundedCornerImageView headImage;
		public TextView contentText;
		public TextView sumText;
		public View lineView;
		public View bottomLineView;
		public TextView bottomText;
		
	}
	private void bindItem(ViewHolder holder, int position) {
		// A null entry skips the medal, avatar and texts, but the last-row styling below still
		// runs.
		HabitHistoryReportDetailBean.HabitHistoryReportDetailRanks rank = ranks.get(position);
		
		if(rank != null){
			// Only "1", "2" and "3" set a medal image; any other value hides the medal image.
			// A null medal throws here.
			holder.medalImage.setVisibility(View.VISIBLE);
			// Medal is compared as a string, so a numeric-looking value must match exactly, e.g.
			// "01" falls to the hidden case.
			if(rank.medal.equals("1")){
				//第一名
				ImageLoadHelper.displayImageWithPlaceholder(context, 0, 0, R.drawable.habithistory_detail_gold, holder.medalImage);
			}else if(rank.medal.equals("2")){
				//第二名
				ImageLoadHelper.displayImageWithPlaceholder(context, 0, 0, R.drawable.habithistory_detail_silver, holder.medalImage);
			}else if(rank.medal.equals("3")){
				//第三名
				ImageLoadHelper.displayImageWithPlaceholder(context, 0, 0, R.drawable.habithistory_detail_copper, holder.medalImage);
			}else{
				holder.medalImage.setVisibility(View.INVISIBLE);
			}
			loadPhoto(rank.photo, holder.headImage, position);
			holder.contentText.setText(rank.name);
			// done_count fills the placeholder of the string resource.
			holder.sumText.setText(context.getString(R.string.habit_history_detail_sumday, rank.done_count));
		}
		// True only on the final position, e.g. with 5 entries only position 4 shows the bottom
		// line and text; a single entry is also position 0, the last.
		if(ranks.size() - 1 == position || ranks.size() == 1){
			holder.lineView.setVisibility(View.GONE);
			holder.bottomLineView.setVisibility(View.VISIBLE);
			holder.bottomText.setVisibility(View.VISIBLE);
			
			holder.bottomText.setText(bottomText);
		}else{
			// Resets the non-last styling, since a recycled view may come from a former last row.
			holder.lineView.setVisibility(View.VISIBLE);
			holder.bottomLineView.setVisibility(View.GONE);
			holder.bottomText.setVisibility(View.GONE);
		}
		
		// Logs at error level on each bind, with position, list size and the last-row test.
		AppLogger.logError("habithistory", "listview--position-->"+position+"======>"+ranks.size()+"is----"+(ranks.size() - 1 == position), new Object[0]);
	}
	/**
	 * The row position is captured so the listener can tell whether this load was for the last
	 * row.
	 */
	private void loadPhoto(final String photo,ImageView photoImage, final int position) {
		imageLoader.displayImageWithOptionsAndListener(photo, photoImage, photoOptions,new ImageLoadListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	// Success and failure both count, so a failed last avatar still enables sharing;
            	// start and cancel do nothing.
            	notifyLastItemLoaded(position);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	notifyLastItemLoaded(position);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
	}
    /**
     * Only the last position's load triggers the presenter, not the loads of every row; with 5
     * entries only index 4 does.
     */
    private void notifyLastItemLoaded(int i) {
    	if (ranks.size() - 1 == i || ranks.size() == 1) {
    		callback.setCanShare(true);
    	}
    }
}
