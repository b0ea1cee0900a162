/*
 * Holds an insurance offer and builds, once, a display line made of its name, a grey separator and
 * the price per person.
 */
package com.ralvodor.bean;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;

public class InsuranceBean implements Serializable {
    public String name;
    public String content;
    public int price;
    public String insurance_url;
    public String image_url;
    public boolean isExpanded;
    private transient SpannableStringBuilder showSpan;

    /**
     * Built on first call and cached in a transient field, so it is rebuilt after deserialization
     * but later changes to name or price don't show. price is divided by 100 with integer
     * division, so 1999 shows as ￥19/人.
     */
    public CharSequence getShowSpan() {
        if (showSpan == null) {
            final String priceStr = String.format("￥%d/人", price / 100);
            showSpan = new SpannableStringBuilder(name == null ? "" : name);
            final int end = showSpan.length();
            final String spaceZone = "  | ";
            showSpan.append(spaceZone).append(priceStr);
            final String color = "#d8d8d8";
            // Only the four separator characters are coloured; the span runs from the end of the
            // name to the end of the separator.
            showSpan.setSpan(new ForegroundColorSpan(Color.parseColor(color)), end, end + spaceZone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return showSpan;
    }
}
