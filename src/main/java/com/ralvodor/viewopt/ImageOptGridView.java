/*
 * A ViewGroup that shows a post's pictures as a grid of ImageView children, or as one specially
 * sized image. setDataSource takes the handler, sets itemCount (capped at maxVisible), picks the
 * column count or the single-image size, matches the child count, loads each image and tags it
 * with its index; onMeasure and onLayout then use itemCount and numColumns. Clicks on any cell go
 * through one shared listener to the data source.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ImageSizeUtils;
import com.ralvodor.wallet.R;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoaderManager;

import java.util.ArrayList;

/**
 * 填充班级图片区的gridView，没有item，散开了
 *
 */
public class ImageOptGridView extends ViewGroup {
	public static final int COLUMNS_DEFAULT = 3;//默认值
	public static final int MAX_COLUMNS_DEFAULT = 9;
	public static final int SPACING_DEFAULT = 10;//默认间距
	public static final int SPACING_VERTICAL_DEFAULT = 10;
	public static final int ROWS_DEFAULT = 1;//默认行数
	/**
	 * Fixed single-video size in dp, converted to pixels when used.
	 */
	private static final int WIDTH_DEFAULT = 188;
	private static final int HEIGHT_DEFAULT = 117;
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	ItemClickListener clickListener;
	/**
	 * Pixel size of the lone image when itemCount is 1; it is set in setDataSource before
	 * measuring uses it.
	 */
	int singleImageWidth;//1张的宽度
	int singleImageHeight;
	int itemCount;
	boolean useUrl = false;
	private int numColumns = COLUMNS_DEFAULT;//列数
	private int maxVisible = MAX_COLUMNS_DEFAULT;
	private int horizontalSpacing;
	private int verticalSpacing;
	private float itemRatio = 1;//默认值为1，
	private int itemWidth;
	private int itemHeight;
	/**
	 * Supplies the item count, the image text per index, the video flag and click handling; it is
	 * null until setDataSource.
	 */
	private ClassChatPicHandler dataSource;
	private DisplayOptions imageOptions = ImageOptions.roundedImageOptions(R.color.bigimage_savebtn_on);
	private ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();

	public ImageOptGridView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public ImageOptGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public ImageOptGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Creates the shared listener once, so every child added later gets the same instance.
		if (clickListener == null)
			clickListener = new ItemClickListener();
		// Pre-sets the single-image width to the video width; the matching height is set only in
		// setDataSource.
		singleImageWidth = DensityUtil.dip2px(context, WIDTH_DEFAULT);
		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs,
																com.ralvodor.teacher.R.styleable.ImageOptGridView);
			numColumns = typedArray.getInteger(0,
									  COLUMNS_DEFAULT);
			maxVisible = typedArray.getInteger(3,
									  MAX_COLUMNS_DEFAULT);
			horizontalSpacing = typedArray.getDimensionPixelSize(1,
														SPACING_DEFAULT);
			verticalSpacing = typedArray.getDimensionPixelSize(2,
													  SPACING_VERTICAL_DEFAULT);
			itemRatio = typedArray.getFloat(4, 1);

			typedArray.recycle();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;
		// A lone item ignores the spec and measures to the single-image size chosen in
		// setDataSource.
		if (itemCount == 1) {
			//初始化的时候，这里要填充的具体图片的宽高
			width = singleImageWidth;
			itemWidth = width;
			height = singleImageHeight;
			itemHeight = height;
		} else {
			// Rows needed for itemCount; for example 5 items in 4 columns give 2 rows.
			int row = (int) Math.ceil((float) itemCount / numColumns);
			//原样根据宽度比例显示
			width = widthSize;
			//保证图片的宽度
			itemWidth = (int) ((width - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (numColumns - 1)) / (float) numColumns);
			itemHeight = (int) (itemWidth * itemRatio);
			height = getPaddingTop() + getPaddingBottom() + (itemHeight * row) + verticalSpacing * (row - 1);
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (itemCount == 1) {
			// The lone child is placed from the top-left padding, with right and bottom set to the
			// item's width and height.
			getChildAt(0).layout(getPaddingLeft(), getPaddingTop(), itemWidth, itemHeight);
		} else {
			int row;
			int col;

			int left;
			int top;

			int right;
			int bottom;
			// Row-major placement; for example with 3 columns, item 4 lands in row 1, column 1.
			for (int i = 0; i < itemCount; i++) {
				row = (i / numColumns);
				col = (i % numColumns);

				left = getPaddingLeft() + horizontalSpacing * col + col * itemWidth;
				top = getPaddingTop() + verticalSpacing * row + row * itemHeight;
				right = left + itemWidth;
				bottom = top + itemHeight;

				View child = getChildAt(i);
				child.layout(left, top, right, bottom);
			}
		}
	}

	public void setDataSource(ClassChatPicHandler holder) {
		this.dataSource = holder;
		// Capped at maxVisible, so a handler with 12 images and the default cap of 9 shows 9.
		this.itemCount = getVisibleCount();
		int childCount = getChildCount();
		// Computed before numColumns changes; it only decides how many children to add or hide.
		int dataSourceDiff = itemCount - childCount;
		useUrl = holder.hasVideo();
		Context context = getContext();
		boolean hasPost = holder.chatList != null && holder.chatList.isPostItem();
		// Only a single item gets its own size: a video uses the fixed 188 by 117 dp, a discussion
		// post takes the screen width minus 70 dp at one third of that height, and other images
		// are sized from the handler's size text within a 144 dp limit.
		if (itemCount == 1) {
			if (useUrl) {
				//固定视频宽度
				singleImageWidth = DensityUtil.dip2px(context, WIDTH_DEFAULT);
				singleImageHeight = DensityUtil.dip2px(context, HEIGHT_DEFAULT);
			} else {
				if (hasPost) {//为讨论帖子
					int padding = DensityUtil.dip2px(getContext(), 70);
					singleImageWidth = DensityUtil.getScreenWidth(getContext()) - padding;
					singleImageHeight = singleImageWidth / 3;
				} else {
					int imageMax = DensityUtil.dip2px(context, 144);
					int[] measuredDimension = ImageSizeUtils.computeImageSize(context, holder.getVideoSizeText(), imageMax);//单张图-新的图片大小规格
					singleImageWidth = measuredDimension[0];
					singleImageHeight = measuredDimension[1];
				}
			}
		} else if (itemCount == MAX_COLUMNS_DEFAULT && !useUrl) {
			numColumns = 3;
		} else {
			if (hasPost) {
				numColumns = 3;
			} else {
				numColumns = 4;
			}
		}
		if (dataSourceDiff > 0) {//addViews
			for (int i = 0; i < dataSourceDiff; i++) {
				ImageView mImageView = new ImageView(getContext());
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageView.setOnClickListener(clickListener);
				// New children start with the previous measure's item size; layout assigns their
				// final bounds.
				addViewInLayout(mImageView, -1, new LayoutParams(itemWidth, itemHeight), true);
			}
		} else if (dataSourceDiff < 0) {//hideViews
			for (int i = 0; i < Math.abs(dataSourceDiff); i++) {
				// Surplus children are hidden rather than removed, so later calls can reuse them.
				ImageView childAt = (ImageView) getChildAt(itemCount + i);
				childAt.setVisibility(View.GONE);
			}
		}
		for (int i = 0; i < itemCount; i++) {//show
			ImageView imageView = (ImageView) getChildAt(i);
			imageView.setVisibility(View.VISIBLE);
			String itemText = dataSource.getItemText(i);
			if (itemCount == 1) {//单张图片
				//手动设置大小
				setViewSize(imageView, singleImageWidth, singleImageHeight);
				if (useUrl) {
					// A video's text is loaded as is, while a photo gets the original-size suffix;
					// both use the single-image size.
					loadImage(itemText, imageView, imageOptions.withSize(singleImageWidth, singleImageHeight));
				} else {
					itemText = ImageUrlUtil.appendOriginalSuffix(itemText);
					loadImage(itemText, imageView, imageOptions.withSize(singleImageWidth, singleImageHeight));//原图
				}
			} else {
				// In a grid only the first cell of a video post uses the raw text, and every other
				// cell gets the square-thumbnail suffix.
				if (i == 0 && useUrl) {
					//视频，使用原地址
					loadImage(itemText, imageView, imageOptions);
				} else {
					itemText = ImageUrlUtil.appendSquareSuffix(itemText);
					loadImage(itemText, imageView, imageOptions);//小图
				}
			}
			// The index tag lets the data source tell which cell was clicked.
			imageView.setTag(Integer.valueOf(i));
		}
	}


	public int getVisibleCount() {
		return Math.min(getItemCount(), maxVisible);
	}


	public int getItemCount() {
		return dataSource != null ? dataSource.getItemCount() : 0;
	}

	public void loadImage(String uri, ImageView imageView, DisplayOptions options) {
		try {
			imageLoader.displayImageWithOptions(uri, imageView, options);
		} catch (Throwable t) {
		}
	}

	/**
	 * Forwards clicks to the current data source and does nothing when none is set.
	 */
	class ItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (dataSource != null) {
				dataSource.onItemClick(v);
			}
		}
	}

	/**
	 * Writes LayoutParams only when the size actually differs, so an unchanged size does not
	 * trigger another layout; a view without LayoutParams is logged and left as it is.
	 */
	private void setViewSize(View view, int width, int height) {
		//首先判断宽高是否发生变化
		ViewGroup.LayoutParams layoutParams;
		if ((layoutParams = view.getLayoutParams()) == null) {//为空，则提示
			AppLogger.logWarn(ImageOptGridView.class.getSimpleName(), "Obtain the layout params of this view is failed");
			return;
		}
		if (layoutParams.width != width || layoutParams.height != height) {
			layoutParams.width = width;
			layoutParams.height = height;
			view.setLayoutParams(layoutParams);
		}
	}
}
