package com.bumptech.glide.a;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 七牛图片以imageView2/1方式，缩放图片
 */
public class c implements a_2 {

    private static final String a = "?imageView2/1/";
    private static final String b = "w/%d/h/%d";
    private String d, c;

    public c(String url) {
        this.c = url;
    }

    @Override
    public String a(int wantWidth, int wantHeight) {
        String result;
        if (TextUtils.isEmpty(c)) {
            d = "";
            result = "";
        } else {
            // URLs with either prefix get a size suffix. For example, 200x100 gives url +
            // "?imageView2/1/w/200/h/100". Other URLs pass through unchanged.
            if (c.startsWith("http://qiniu-pic.example")
                    || c.startsWith("http://qiniu-avatar.example")) {
                //七牛图片
                StringBuilder builder = new StringBuilder();
                builder.append(c);
                builder.append(a);
                // A fixed locale keeps the %d digits independent of the device locale.
                builder.append(String.format(Locale.CHINA, b, wantWidth, wantHeight));
                result = builder.toString();
                d = result;
            } else {
                result = c;
                d = result;
            }
        }
        return result;
    }

    @Override
    public String a() {
        // Returns "" before the first a(int, int) call.
        return d == null ? "" : d;
    }
}
