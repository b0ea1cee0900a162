/*
 * Holds an insurance offer shown on a post and builds its one-line label lazily.
 */
package com.ralvodor.timeline.bean;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;

public class InsuranceBean implements Serializable{
	public String name ;
	public String image_url ;
	public int price;
	public String content ;
	public String insurance_url ;

	public boolean isExpanded;

	private SpannableStringBuilder showSpan;

	/**
	 * Built once and cached, so later changes to name or price are not reflected. price is divided
	 * by 100 with integer division, so 1999 shows as ￥19/人. The grey span covers only the
	 * separator text.
	 */
	public CharSequence getShowSpan(){
		if (showSpan == null){
			String priceText = String.format("￥%d/人", price / 100);
			showSpan = new SpannableStringBuilder(name == null ? "" : name);
			int priceStartPosition = showSpan.length();
			String seperate = "  | ";
			int priceEndPosition = priceStartPosition + seperate.length();
			showSpan.append(seperate).append(priceText);
			showSpan.setSpan(new ForegroundColorSpan(0xffd8d8d8), priceStartPosition, priceEndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		}
		return showSpan;
	}

}
