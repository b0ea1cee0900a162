/*
 * Builds every page of an expression keyboard up front in the constructor and serves the prebuilt
 * views to a ViewPager. Each ExpressionBean becomes one grid page whose last cell is a delete key.
 * A tap either inserts an expression at the cursor of the bound EditText and records its name in
 * ExpressionHistory, or deletes backward. setEditText must be called before taps have any effect,
 * and setupPager links page changes to the indicator dots.
 */
package com.ralvodor.teacher.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ExpressionUtil;

import easemob.ext.cache.ExpressionHistory;

import java.util.ArrayList;

public class ExpressionPagerAdapter extends PagerAdapter {

	private EditText editText;
	private ImageView[] pageIndicators;
	private ArrayList<View> pages = new ArrayList<View>();
	private LayoutInflater inflater;
	private ExpressionUtil expressionUtil;
	private ExpressionHistory recentHistory;

	public ExpressionPagerAdapter(Context context,ArrayList<ExpressionBean> list, int columnsNum){
		inflater = LayoutInflater.from(context);
		expressionUtil = ExpressionUtil.getInstance(context.getApplicationContext());
		recentHistory = ExpressionHistory.getInstance();

		// An empty list still yields one page, so the pager always has something to show.
		if(list.size() == 0){
			View emptyItem = inflater.inflate(R.layout.expression_empty_item, null);
			pages.add(emptyItem);
		}else{
			for(ExpressionBean bean:list){

				View item = inflater.inflate(R.layout.expression_grid_item, null);
				GridView grid = (GridView) item.findViewById(R.id.grid_expressionitem);
				grid.setNumColumns(columnsNum);
				//放表情数据集合
				final ArrayList<String> sources = new ArrayList<String>();
				for(ExpressionBean.Item b_item:bean.items){
					sources.add(b_item.getExpressionString());
				}
				//grid后加入一个删除按钮
				sources.add(null);
				final int count = sources.size();
				grid.setAdapter(new ExpressionGridAdapter(context, sources));
				
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> item, View view, int pos,
							long id) {
						// Taps do nothing until setEditText has bound a field.
						if(editText != null){
							String str = item.getItemAtPosition(pos)+"";
							SpannableStringBuilder span = new SpannableStringBuilder(editText.getText());
							int st = editText.getSelectionStart();
							try{
								// For example, "[smile]" is inserted at the cursor and the cursor
								// moves 7 characters on. Then "smile", the string without its
								// first and last characters, is recorded as used.
								if(pos < count -1 && pos >= 0){
									span.insert(st, expressionUtil.createEmojiText(str, (int) editText.getTextSize()));
									st += str.length();
									String name = str.substring(1, str.length()-1);
									recentHistory.recordUsage(name);
								}else if(pos == count-1){
									// If the character before the cursor is "]", everything from
									// the last "[" before the cursor is removed as one expression:
									// "hi[smile]" with the cursor at 9 becomes "hi" with the
									// cursor at 2. Otherwise one character is removed, and at
									// position 0 nothing is removed.
									String _content = st > 0 ? span.subSequence(st-1, st).toString() : "";
									int _start = 0;
									if("]".equals(_content)){
										_start = span.subSequence(0, st).toString().lastIndexOf("[");
										span.replace(_start, st, "");
									}else{
										_start = st > 0 ? st - 1 : _start;
										span.replace(_start, st, "");
									}
									st = _start;
									
								}
								editText.setText(span);
								editText.setSelection(st);
							}catch(Exception e){
								e.printStackTrace();
								editText.setSelection(editText.length());
							}

						}

					}

				});

				pages.add(item);	
			}
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same prebuilt view is added and returned, so isViewFromObject can match pages by
		// identity.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}
	
	/**
	 * 绑定editText
	 */
	public void setEditText(EditText editText){
		this.editText = editText;
	}

	
	/**
	 * 设置选中
	 */
	private void setCurrentDot(int position){
		// Before setupPager the indicator array is null and this does nothing. A position past the
		// array's end selects no dot.
		int size = pageIndicators == null ? 0 : pageIndicators.length;
		for(int i=0;i<size;i++){
			if(i==position){
				pageIndicators[i].setImageResource(R.drawable.exp_point_select);
			}else{
				pageIndicators[i].setImageResource(R.drawable.exp_point_normal);
			}
		}
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			setCurrentDot(position);			
		}
	};
	
	/**
	 * 加入indicator事件
	 */
	public void setupPager(ViewPager pager, ImageView[] inds){
		// The dots follow only the pages selected after this call; no dot is marked here.
		pageIndicators = inds;
		pager.setOnPageChangeListener(pageChangeListener);
	}
	
	/**
	 * 加入一个page
	 */
	public void addPage(View page){
		// The ViewPager picks up changes to the page list only after notifyDataSetChanged is
		// called on this adapter.
		pages.add(page);
	}
	
	/**
	 * 插入一个page
	 */
	public void insertPage(int position,View page){
		// Inserting shifts later pages up by one index; as with addPage, the pager must be
		// notified afterwards.
		pages.add(position, page);
	}

}
