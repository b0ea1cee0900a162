/*
 * Shows a timeline of BabyMemoryBean rows, each either a system message (rtype 3) or an image or
 * video entry, and handles selecting, deleting and opening those entries. getView chooses the row
 * form, sizes the image from the screen width, loads the thumbnail through the shared image loader
 * and attaches click handling through bindClickListener. In edit mode, clicks toggle isSelected
 * and report the selected count to the hosting BabyMemoryAty. deleteSelected posts the selected
 * ids, and DeleteCallback removes those beans on success. Outside edit mode, a click collects
 * every media bean into parallel lists on the clicked bean and opens BigImageActivity or
 * VideoDownloadAct, which reads memoryIds as filled by setMemoryIds.
 */
package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bigimage.BigImageActivity;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.parseBean.LifeListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.activity.BabyMemoryAty;
import com.ralvodor.util.ActivityLauncher;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.StringUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.video.download.VideoDownloadAct;
import com.ralvodor.sharelibrary.view.TextFont;
import com.ralvodor.view.TextViewConsume;
import com.lantemex.ImageLoaderManager;
import com.lantemex.DisplayOptions;
import com.lantemex.display.EmptyDisplayMode;
import com.lantemex.assist.FailReason;
import com.lantemex.listener.ImageLoadListener;
import app.prefs.PrefsHelper;
import app.prefs.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BabyMemoryAdapter extends BaseAdapter {

	/** 列表显示文章信息 */
	private ArrayList<BabyMemoryBean> beans;
	/**
	 * Must be an Activity because the constructor casts it. For selection and edit-mode changes it
	 * must also be a BabyMemoryAty.
	 */
	private Context context;
	private LifeListParseBean lifeListBean;
	/**
	 * When true, image rows show their edit tag, and clicking the image toggles selection instead
	 * of opening the viewer.
	 */
	private boolean editMode = false;// 是否为编辑模式
	/**
	 * Captured once in the constructor. setImageSize uses screenWidth as the target width and
	 * screenHeight as the height cap.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Reassigned on every getView call. Each listener gets the holder as a parameter, so it keeps
	 * the holder of its own row.
	 */
	ViewHolder viewHolder;

	private HttpCallback deleteCallback = new DeleteCallback();
	/**
	 * Indexed by position within the media-only list when opening a video, so it has to line up
	 * with that list.
	 */
	private ArrayList<String> memoryIds = new ArrayList<String>(); // 一个时光所有照片的ID，进入bigimage时用

	private ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
	/**
	 * Thumbnail options: disk caching, EXIF orientation, the same drawable for loading, error and
	 * empty URLs, and RGB_565 to use two bytes per pixel.
	 */
	private DisplayOptions imageOptions = new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true)
			.considerExifParams(true).stubImage(R.drawable.bg_babymemory_item)
			.errorImage(R.drawable.bg_babymemory_item).emptyImage(R.drawable.bg_babymemory_item)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new EmptyDisplayMode(0)).build();

	/**
	 * Options for the type icons in system rows, with memory_type1 as the placeholder.
	 */
	private DisplayOptions typeImageOptions = new DisplayOptions.DisplayOptionsBuilder().cacheOnDisk(true)
			.considerExifParams(true).stubImage(R.drawable.memory_type1)
			.errorImage(R.drawable.memory_type1).emptyImage(R.drawable.memory_type1)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new EmptyDisplayMode(0)).build();
	/**
	 * Filled by deleteSelected before the request is sent. DeleteCallback removes these beans from
	 * the list and empties this queue on success.
	 */
	private ArrayList<BabyMemoryBean> deletedBeans = new ArrayList<BabyMemoryBean>();
	
	/**
	 * Holds the caller's list reference directly, so the caller's later changes to it appear after
	 * notifyDataSetChanged.
	 */
	public BabyMemoryAdapter(Context context, ArrayList<BabyMemoryBean> beans) {
		super();
		this.context = context;
		this.beans = beans;
		int[] size =  UiUtils.getScreenSize((Activity)context);
		this.screenWidth = size[0];
		this.screenHeight = size[1];
	}

	/**
	 * 设置时光
	 * 
	 * @param lifeListBean
	 */
	public void setLifeListBean(LifeListParseBean lifeListBean) {
		this.lifeListBean = lifeListBean;
	}

	@Override
	public int getCount() {
		// Counts every bean, system rows included. setBeans replaces the list that is counted.
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when earlier rows are deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A holder is created only when a view is inflated, then stored as the view's tag.
		// Recycled views skip all the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_babymemory_list_item_image, null);
			viewHolder = new ViewHolder();

			viewHolder.imgItemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_img_item);
			viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rel_content);
			viewHolder.systemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_system);

			viewHolder.vLine = convertView.findViewById(R.id.ly_v_line);
			viewHolder.editTag = (ImageView) convertView.findViewById(R.id.img_edit_tag);
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.img_item);
			viewHolder.videoIcon = (TextFont) convertView.findViewById(R.id.tv_video_icon);
			viewHolder.mengcengImage = (ImageView)convertView.findViewById(R.id.img_mengceng);
		

			viewHolder.verticalLine = convertView.findViewById(R.id.ly_vertical_line);
			viewHolder.vLineBottom = convertView.findViewById(R.id.ly_v_line_bottom);

			viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.img_icon);
			viewHolder.systemLine = (ImageView) convertView.findViewById(R.id.img_system_line);
			viewHolder.systemLineTop = (ImageView) convertView.findViewById(R.id.img_system_line_top);
			viewHolder.systemLineBottom = (ImageView) convertView.findViewById(R.id.img_system_line_bottom);

			viewHolder.contentText = (TextViewConsume) convertView.findViewById(R.id.text_content);
			viewHolder.contentTime = (TextView) convertView.findViewById(R.id.text_content_time);

			viewHolder.systemContent = (TextView) convertView.findViewById(R.id.text_system_content);
			viewHolder.systemTime = (TextView) convertView.findViewById(R.id.text_system_content_time);

			viewHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.proLoading); 
			viewHolder.whiteMengceng = convertView.findViewById(R.id.view_white_mengceng);
			viewHolder.overSelectLayout = (LinearLayout) convertView.findViewById(R.id.ll_over_select);
			
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final BabyMemoryBean bean = beans.get(position);

		// All three sections are hidden first so a recycled view does not keep the form of the row
		// it showed before. Exactly one section is shown again below.
		viewHolder.imgItemLayout.setVisibility(View.GONE);
		viewHolder.contentLayout.setVisibility(View.GONE);
		viewHolder.systemLayout.setVisibility(View.GONE);
		
		// Only the video branch further down makes the overlay visible again.
		viewHolder.mengcengImage.setVisibility(View.GONE);//强制设定为隐藏蒙层

		// Any bean without rtype 3 is drawn as an image or video entry in the else branch.
		if (bean != null && bean.rtype == 3) {// 系统消息
			viewHolder.systemLayout.setVisibility(View.VISIBLE);
			viewHolder.systemContent.setText(bean.data);
			viewHolder.systemTime.setText(formatDate(bean.timeadd));
			Log.i("===", "1");
			// All three connector lines are reset here, then at most one is shown according to
			// position.
			viewHolder.systemLine.setVisibility(View.INVISIBLE);
			viewHolder.systemLineTop.setVisibility(View.INVISIBLE);
			viewHolder.systemLineBottom.setVisibility(View.GONE);

			// 根据类型设置图标
			if (bean.type == 4) {
				switch (bean.typetext) {
				case 1:
					viewHolder.iconImage.setImageResource(R.drawable.memory_type1);
					break;
				case 2:
					viewHolder.iconImage.setImageResource(R.drawable.memory_type2);
					break;
				case 3:
					viewHolder.iconImage.setImageResource(R.drawable.memory_type3);
					break;
				default:
					imageLoader.displayImageWithOptions(String.format(context.getString(R.string.babymemory_icon_url), bean.typetext), viewHolder.iconImage,typeImageOptions);
					break;
				}// end switch
			}

			// In normal mode, the first row gets the top line, the last row gets the bottom line
			// and middle rows get the full line. A single-row list shows only the top line because
			// position 0 is tested first. Edit mode leaves all three hidden.
			if (!editMode) {// 普通模式
				if (position == 0) { 
					viewHolder.systemLineTop.setVisibility(View.VISIBLE);
				} else if (position == beans.size() - 1) { 
					viewHolder.systemLineBottom.setVisibility(View.VISIBLE);
				} else {
					viewHolder.systemLine.setVisibility(View.VISIBLE);
				}
			}

		} else {

			viewHolder.imgItemLayout.setVisibility(View.VISIBLE);

			int imageWidth = bean.width;
			int imageHeight = bean.height;

			// 1 means the view size is already set, so the listener only toggles the progress bar.
			// 0 means the listener resizes the view from the loaded bitmap.
			int listenerType = 0;
			// For videos, original_definition is a "WxH" string such as "400x300" that
			// applyImageSize turns into the view size.
			if (bean.type == 3) {// 视频缩略图按视频原始尺寸的比例显示
				String size = "";
				if (bean != null && bean.vinfo != null) {
					size = bean.vinfo.original_definition;
				}
				sizeApplied = applyImageSize(viewHolder,size);
				listenerType = 1;
			}

			// Non-video beans with positive stored dimensions are sized before loading. Beans
			// without them are resized once the bitmap arrives.
			if (!sizeApplied && imageWidth > 0 && imageHeight > 0) {
				setImageSize(viewHolder.itemImage, imageWidth, imageHeight);
				listenerType = 1;
			}

			// 尚未设置显示大小时，加载完成后按图片尺寸调整
			ImageLoadListener lis = createImageListener(viewHolder, bean, listenerType);

			// Both branches load the same thumbnail. They differ only in whether the video icon
			// and overlay are shown.
			if (bean.type == 3){//视频类型显示视频图标
				imageLoader.displayImageWithOptionsAndListener(bean.thum, viewHolder.itemImage, imageOptions, lis);
				viewHolder.videoIcon.setVisibility(View.VISIBLE);
				viewHolder.mengcengImage.setVisibility(View.VISIBLE);
			}else {		
				imageLoader.displayImageWithOptionsAndListener(bean.thum, viewHolder.itemImage, imageOptions, lis);
				viewHolder.videoIcon.setVisibility(View.GONE);
				viewHolder.mengcengImage.setVisibility(View.GONE);
			}

					
			
			// The caption block shows for a bean with rid 0, for the last bean of a run of equal
			// rids, and for the final row, and only when rtext is non-null. For example, with rids
			// 5, 5, 7, row 0 hides it while rows 1 and 2 show it.
			if ( position < beans.size() - 1 && bean.rid == 0) {
				if(bean.rtext != null){
					viewHolder.contentLayout.setVisibility(View.VISIBLE);
				}	
			} else if (position < beans.size() - 1 && bean.rid != beans.get(position + 1).rid) {
				if(bean.rtext != null){
					viewHolder.contentLayout.setVisibility(View.VISIBLE);
				}	
			} else if (position == beans.size() - 1) {
				if(bean.rtext != null){
					viewHolder.contentLayout.setVisibility(View.VISIBLE);
				}	
			}

			// An empty but non-null rtext still makes the caption visible above, and this fallback
			// then supplies the default text.
			String defaultImgText = "";
			if (!TextUtils.isEmpty(bean.rtext)) {
				defaultImgText = bean.rtext;
			} else {
				defaultImgText = context.getString(R.string.babymemory_defaulttext1);
			}

			ExpressionUtil.getInstance(context.getApplicationContext()).formatText(viewHolder.contentText, defaultImgText);
			// rtime is treated as seconds by formatDate.
			viewHolder.contentTime.setText(formatDate(bean.rtime));

			// Selection is restored from the bean because the view may be recycled. The edit-mode
			// block below sets the final visibility of the tag.
			if (bean.isSelected) {
				viewHolder.editTag.setVisibility(View.VISIBLE);
				viewHolder.editTag.setImageResource(R.drawable.icon_selected);
				viewHolder.whiteMengceng.setVisibility(View.VISIBLE);
			} else {
				viewHolder.editTag.setImageResource(R.drawable.icon_unselected);
				viewHolder.whiteMengceng.setVisibility(View.GONE);
			}

			// Both branches lay out the connector lines the same way. Only the edit tag's
			// visibility differs.
			if (editMode) {// 编辑模式
				viewHolder.editTag.setVisibility(View.VISIBLE);
				viewHolder.verticalLine.setVisibility(View.VISIBLE);
				if (position == 0) { // 第一个
					viewHolder.vLine.setVisibility(View.GONE);
				} else {
					viewHolder.vLine.setVisibility(View.VISIBLE);
				}
				if (position == beans.size() - 1) { // 最后一个
					viewHolder.vLineBottom.setVisibility(View.VISIBLE);
				} else {
					viewHolder.vLineBottom.setVisibility(View.GONE);
				}
			} else {
				viewHolder.editTag.setVisibility(View.GONE);
				viewHolder.verticalLine.setVisibility(View.VISIBLE);
				if (position == 0) { // 第一个
					viewHolder.vLine.setVisibility(View.GONE);
				} else {
					viewHolder.vLine.setVisibility(View.VISIBLE);
				}
				if (position == beans.size() - 1) { // 最后一个
					viewHolder.vLineBottom.setVisibility(View.VISIBLE);
				} else {
					viewHolder.vLineBottom.setVisibility(View.GONE);
				}
			}
		}// end if
		// The listeners are rebound on every bind so a recycled view acts on the bean now at this
		// position.
		bindClickListener(viewHolder, position);
		return convertView;
	}// end method



	private boolean sizeApplied = false;// 视频缩略图是否已按视频尺寸设置显示大小
	/**
	 * Sets the image to full screen width, with height scaled by the "WxH" ratio. It returns true
	 * on success and false if anything throws, for example when the string has no "x" and index 1
	 * of the split does not exist.
	 */
	private boolean applyImageSize(final ViewHolder viewHolder, String size) {

			try {
				//若为空则默认给400x300，防止空指针的情况
			    if(TextUtils.isEmpty(size)){
			    	size = "400x300";
			    }

				// The split must yield two parts. Otherwise the second index throws and the catch
				// returns false.
				int width = StringUtils.parseInt(size.split("x")[0]);
				int height = StringUtils.parseInt(size.split("x")[1]);



				int screenWidth = UiUtils.getScreenSize(context)[0];
				int imageWidth = screenWidth;
				// The height is height/width times the screen width. For example, "400x300" on a
				// 1080 px wide screen gives 0.75 × 1080 = 810.
				int imageHeight = (int)(1.0f*height/width*screenWidth);



				// Replacing the layout params assumes the image's parent is a RelativeLayout.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(imageWidth,imageHeight);

				viewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.itemImage.setLayoutParams(rlp);



				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	}


	/**
	 * Type 1 returns a listener that only shows the progress bar at start and hides it on
	 * completion. Any other type also resizes the view to the bitmap's aspect ratio and sets the
	 * bitmap on completion.
	 */
	private ImageLoadListener createImageListener(final ViewHolder viewHolder, final BabyMemoryBean bean, int type) {

		ImageLoadListener lis;

		switch (type){
			case 1:
				lis = new ImageLoadListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						viewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewHolder.loadingBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						viewHolder.loadingBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
					}
				};
				break;
			default:
					lis = new ImageLoadListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							viewHolder.itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							viewHolder.loadingBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {

							// The view is sized from the decoded bitmap because this row had no
							// size before loading.
							setImageSize(viewHolder.itemImage,bitmap.getWidth(),bitmap.getHeight());
							viewHolder.itemImage.setImageBitmap(bitmap);

							viewHolder.loadingBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					};
				break;
		}

		return lis;
	}

	/**
	 * Uses the screen width as the view width and scales the height by the bitmap's ratio, capped
	 * at screen height. On a 1080x1920 screen, a 600x400 bitmap gives 720, and a 400x1000 bitmap
	 * gives 2700, which is capped to 1920 and center-cropped.
	 */
	private void setImageSize(ImageView imageView, int bitmapWidth, int bitmapHeight) {
		int w = bitmapWidth;
		int h = bitmapHeight;
		int width = screenWidth;
		int vh = (int)(1.0f*width*h/w);

		int height;
		if(vh > screenHeight){
			height = screenHeight;

			/**
			 * 大于屏幕高度时，中心剪裁
			 */
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else{
			height = vh;
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		int imageWidth = width;
		int imageHeight = height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		imageView.setLayoutParams(lp);
	}

	/**
	 * 为图片控件绑定事件
	 * 
	 * @param viewHolder
	 *            绑定事件图片所属的ViewHolder
	 */
	private void bindClickListener(ViewHolder viewHolder, int position) {
		// The bean is read once at bind time and captured by the listener.
		final BabyMemoryBean item = beans.get(position);

		if (item != null) {
			View.OnClickListener clickListener = new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					// One listener serves both the edit tag and the image, and the view id tells
					// them apart.
					switch (view.getId()) {
					case R.id.img_edit_tag:
						toggleSelected(viewHolder, item);
						break;
					case R.id.img_item:

						if (editMode) {
							toggleSelected(viewHolder, item);
						} else {

							// These lists are rebuilt on every click. They are parallel, with one
							// entry per media bean in list order, and travel with the clicked bean
							// to the viewer.
							item.pics = new ArrayList<String>();
							item.texts = new ArrayList<String>();
							item.videoMap = new HashMap<String,LifeListParseBean.VideoInfo>();

							item.ridList = new ArrayList<Integer>();
							item.rtidList = new ArrayList<String>();
							item.rstyleList = new ArrayList<String>();

							int position = 0;
							int i = 0;
							for (BabyMemoryBean bean : BabyMemoryAdapter.this.beans) {
								// Only types 1, 2, 3 and 5 count as media. System rows and other
								// types are left out of the lists and the position count.
								if (bean.type == 1 || bean.type == 2||bean.type==3||bean.type==5) {// 为图片或视频
									if (bean.type == 3){
										// For a video, the thumbnail URL is both the pics entry
										// and the videoMap key. The bean's data and thum are
										// copied into vinfo so the player receives them.
										item.pics.add(bean.thum);//如果是视频，缩略图统一从外层取
										if(bean.vinfo != null){
											bean.vinfo.data =  bean.data;
											bean.vinfo.thum =  bean.thum;

											item.videoMap.put(bean.thum, bean.vinfo);
										}

									}else {
										item.pics.add(bean.data);
									}

									item.texts.add(bean.rtext);
									item.ridList.add(bean.rid);
									item.rtidList.add(bean.rtid);
									item.rstyleList.add(bean.rstyle);
									
									// position becomes the index of the clicked bean among media
									// beans only. For example, in [system, image, video, image],
									// clicking the last image gives 2.
									if (bean.equals(item)) {
										position = i;
									}
									i++;
								} // end if
							} // end for
							
							// Videos open in VideoDownloadAct with downloading disabled.
							// Everything else opens BigImageActivity with the whole bean, the
							// index and memoryIds.
							if(item.type == 3){
								openVideo(item,false, position, item.pics);
							}else{
								AppLogger.logDebug("", "选中" + item, new Object[0]);
								Intent intent = new Intent(context, BigImageActivity.class);
								intent.putExtra("position", position);

								intent.putExtra("BabyMemoryBean",item);//整体对象封装到一个对象中传输
								intent.putStringArrayListExtra("BabyMemoryID", memoryIds);

								intent.putExtra("ATY_BABYMEMORY", true);

								ActivityLauncher.startActivity(context, intent);

								UmengUtils.onEvent(context,context.getString(R.string.event_time_album_big_size_photo));

							}

						}
						break;
					}
				}
			};
			viewHolder.editTag.setOnClickListener(clickListener);
			viewHolder.itemImage.setOnClickListener(clickListener);
		}
	}

	/**
	 * Looks up the video info by the thumbnail URL at position, then builds a ClassChatDetailBean
	 * from the clicked bean's timeline fields plus that info. memoryIds must hold more than
	 * position entries or the get throws.
	 */
	private void openVideo(final BabyMemoryBean bean, boolean  canDownload, int position, ArrayList<String> pics){

		if(bean == null ||bean.videoMap == null ){
			return;
		}
		
		// info is null when the video bean had no vinfo. In that case the video fields stay unset
		// and no video_definition extra is added.
		LifeListParseBean.VideoInfo info = bean.videoMap.get(pics.get(position));
		
		Intent intent = new Intent(context,VideoDownloadAct.class);
		intent.putExtra("from", 3);
		intent.putExtra("ishuati", true);
		intent.putExtra("canshare", true);
		intent.putExtra("download", canDownload);
		intent.putExtra("memoryId", memoryIds.get(position));

		ClassChatDetailBean tempClassChatDetailBean = new ClassChatDetailBean();
		tempClassChatDetailBean.timelineid = bean.rtid;

		tempClassChatDetailBean.unique_id = bean.unique_id;

		tempClassChatDetailBean.style = bean.rstyle;
		tempClassChatDetailBean.content = bean.rtext;
		tempClassChatDetailBean.video_thum = bean.pics.get(position);//第几张图片

		if(info != null){
			tempClassChatDetailBean.video_url = info.data;
			tempClassChatDetailBean.video_size = info.size;
			tempClassChatDetailBean.video_length = info.length;
			tempClassChatDetailBean.video_status = info.status;
			tempClassChatDetailBean.original_definition = info.original_definition;//视频质量
			// A null definition is sent as an empty string so the extra is always present when
			// info exists.
			if(info.original_definition != null) {
				intent.putExtra("video_definition", info.original_definition);
			}else{
				intent.putExtra("video_definition", "");
			}
		}
		
		intent.putExtra("bean",tempClassChatDetailBean);
		ActivityLauncher.startActivity(context, intent);
	}


	/**
	 * 切换选中状态
	 * 
	 * @param viewHolder
	 * @param bean
	 */
	private void toggleSelected(ViewHolder viewHolder, BabyMemoryBean bean) {
		// Flips the flag and updates only this row's views directly. It then recounts selected
		// beans across the whole list and reports the total to the activity.
		bean.isSelected = !bean.isSelected; // 选中删除切换

		if (bean.isSelected) {
			viewHolder.editTag.setImageResource(R.drawable.icon_selected);
			viewHolder.whiteMengceng.setVisibility(View.VISIBLE);
		} else {
			viewHolder.editTag.setImageResource(R.drawable.icon_unselected);
			viewHolder.whiteMengceng.setVisibility(View.GONE);
		}

		int selectCount = 0;
		for (BabyMemoryBean item : beans) {
			if (item.isSelected) {
				selectCount++;
			}
		}

		((BabyMemoryAty) context).setDeleteText(selectCount);
	}

	/**
	 * 设置为编辑模式
	 * 
	 * @param editMode
	 */
	public void setEditMode(boolean editMode) {
		// Leaving edit mode clears every selection and resets the count to 0. Entering it keeps
		// the current selections. notifyDataSetChanged then rebinds all rows.
		this.editMode = editMode;
		if (!editMode) {
			for (BabyMemoryBean item : beans) {
				item.isSelected = false;
			}

			((BabyMemoryAty) context).setDeleteText(0);
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces memoryIds with the ids of the given list, in its order. A null list leaves the
	 * existing ids untouched.
	 */
	public void setMemoryIds(ArrayList<BabyMemoryBean> beans) {
		if (memoryIds == null || beans == null) {
			return;
		}

		memoryIds.clear();
		for (int i = 0; i < beans.size(); i++) {
			BabyMemoryBean bean = beans.get(i);
			memoryIds.add(bean.id);
		}
	}

	/**
	 * Joins the selected ids with commas and trims the trailing comma, so ids 12 and 15 become
	 * "12,15". No request is sent when nothing is selected.
	 */
	public void deleteSelected() {
		StringBuilder sb = new StringBuilder();
		for (BabyMemoryBean item : beans) {
			if (item.isSelected) {
				sb.append(item.id).append(",");
				deletedBeans.add(item);
			}
		}
		if (sb.length() > 1) {
			String deleteIds = sb.substring(0, sb.length() - 1);
			RequestParams params = new RequestParams();
			params.addParam("ids", deleteIds);
			HttpClient.getInstance().request(R.string.teacher_lifetime_deletes, params, deleteCallback);
		}
	}


	/**
	 * Only swaps the reference. The caller still needs notifyDataSetChanged, and memoryIds is left
	 * as it was.
	 */
	public void setBeans(ArrayList<BabyMemoryBean> beans) {
		this.beans = beans;
	}

	private class ViewHolder {

		RelativeLayout imgItemLayout;
		RelativeLayout contentLayout;
		RelativeLayout systemLayout;

		View vLine;
		ImageView editTag;
		ImageView itemImage;
		ImageView mengcengImage;
		TextFont videoIcon;//Text style for video
		View whiteMengceng;//白色蒙层
		LinearLayout overSelectLayout;//覆盖选中框图层

		View verticalLine;
		View vLineBottom;

		ImageView iconImage;
		ImageView systemLine;
		ImageView systemLineTop;
		ImageView systemLineBottom;

		TextViewConsume contentText;
		TextView contentTime;

		TextView systemContent;
		TextView systemTime;

		ProgressBar loadingBar;

	}

	/**
	 * 时间转换为 2014年08月14日格式
	 */
	private String formatDate(String timeStr) {
		// Multiplies the seconds string by 1000 to get milliseconds, so "1408000000" becomes
		// 1408000000000 ms, and formats it in the default time zone. Any parse failure returns an
		// empty string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
		String dateTime = "";
		try {
			long time = 1000L * StringUtils.parseLong(timeStr);
			Date curDate = new Date(time);
			dateTime = formatter.format(curDate);
		} catch (Exception e) {

		}
		return dateTime;
	}

	/**
	 * Only onSuccess is handled. The switch makes sure the response belongs to the delete request
	 * before the list is changed.
	 */
	private class DeleteCallback extends HttpCallback2 {
		@Override
		public void onSuccess(int id, String json) {
			switch (id) {
			case R.string.teacher_lifetime_deletes:
				// removeAll matches beans with equals. The queue is then cleared so the next
				// deletion starts empty.
				beans.removeAll(deletedBeans);
				deletedBeans.clear();
				if (context instanceof BabyMemoryAty) {
					((BabyMemoryAty)context).resetEmptyView();
					//如果删完了，直接设为true
					if(getCount() == 0){
						// Written synchronously only when the list became empty.
						PrefsHelper.putBooleanSync("BabyMemoryDelete", true);
					}
				}
				
				notifyDataSetChanged();
				ToastUtils.showCenterToast(context, context.getString(R.string.delete_success));
				// Broadcasts a refresh so other subscribers can reload after the deletion.
				EventBus.post(new RefreshEvent());
				break;
			}
		}
	}
}
