/*
 * Shows a list of rows, each built from a String array holding a title, an image address and a
 * link, and routes taps and long presses by that link. getView binds each row and stores the row's
 * link as a view tag under R.id.rel_list_item. onClick reads that tag back, sends a click
 * statistic keyed by the MD5 of the link, and then hands the link to ProtocolRouter. The
 * long-press listener is derived for each row from the one passed in.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.Md5Util;
import com.ralvodor.util.ProtocolRouter;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import easemob.ext.listener.LinkLongClickListener;

import java.util.List;

/**
 * 目录item的适配器
 *
 */
public class ChildItemAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * getView reads each array by index: 0 is the title, 1 the image, 2 the id and 3 the link, so
	 * every entry needs at least four elements or binding throws ArrayIndexOutOfBoundsException.
	 */
	private List<String[]> items;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoaderManager imageLoader;
	private DisplayOptions imageCache;
	private LinkLongClickListener longClickListener;
	
	public ChildItemAdapter(Context context, List<String[]> items, LinkLongClickListener longClickListener) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.longClickListener = longClickListener;
		imageLoader = ImageLoaderManager.getInstance();
		imageCache = ImageOptions.bigImageOptions();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) {
		ChildItemHolder holder = null;
		if (contentView == null) {
			holder = new ChildItemHolder();
			contentView = inflater.inflate(R.layout.layout_mp_lv_child_item, null);
			holder.icon = (ImageView) contentView.findViewById(R.id.iv);
			holder.title = (TextView) contentView.findViewById(R.id.tv_title);
			contentView.setTag(holder);
		} else {
			holder = (ChildItemHolder) contentView.getTag();
		}
		// New and recycled rows reach this point with a holder, so all data below is rebound on
		// every call.
		String[] item = items.get(pos);
		ImageLoadHelper.displayImageCrossFade(context, item[1], holder.icon);
		holder.title.setText(item[0]);
		String userLink = item[3];
		String itemId = item[2];

		// set rel_list_item data
		contentView.setTag(R.id.rel_list_item, userLink);
		// set listeners
		contentView.setOnClickListener(this);
		// The object returned by withLink for this row's link is stored back in the field before
		// it is set, so the next row calls withLink on that returned object.
		longClickListener = longClickListener.withLink(userLink);
		contentView.setOnLongClickListener(longClickListener);

		return contentView;
	}

	/**
	 * The request id comes from a string resource, the only parameter, "source", is the MD5 of the
	 * link, and no callback is passed.
	 */
	private void sendClickStat(String link) {

		RequestParams requestParams = new RequestParams();
		requestParams.addParamValue("source", Md5Util.md5(link));
		HttpClient.getInstance().request(R.string.teacher_question_click, requestParams, null);

	}

	private static class ChildItemHolder {
		public ImageView icon;
		public TextView title;
	}

	@Override
	public void onClick(View v) {
		String userLink = (String) v.getTag(R.id.rel_list_item);
		// A tap on a row whose link is null or empty does nothing; otherwise the statistic is sent
		// before routing.
		if (!TextUtils.isEmpty(userLink)) {
			sendClickStat(userLink);
			ProtocolRouter.createIntent(context, userLink);
		}
	}
}
