/*
 * Vertical invite panel that inflates its layout, sizes a header image to the screen width while
 * keeping the drawable's aspect ratio, and forwards taps on the OK button to one listener. Title,
 * body and button texts are filled in afterwards through setInviteText. Clicks pass through a
 * fast-click guard before they reach the listener set with setOnButtonClickListener.
 */
package com.ralvodor.view.feature;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvodor.base.ViewHelper;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.DensityUtil;

public class InviteV4ContentView extends LinearLayout implements View.OnClickListener{


    private final ViewHelper binder;
    private View.OnClickListener clickListener;

    public InviteV4ContentView(Context context) {
        this(context,null);
    }

    public InviteV4ContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public InviteV4ContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.bm_invite_v4_content,this);

        // Decodes only the bounds of the header drawable, so outWidth and outHeight are filled
        // without allocating the bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),R.drawable.bm_invite_v4_header,options);
        int screenWidth = DensityUtil.getScreenWidth(context);
        int height;
        // Height follows the image aspect ratio at full screen width, using integer division; e.g.
        // a 750x360 image on a 1080-pixel screen gives 1080*360/750 = 518. If the bounds could not
        // be read, outWidth is not positive and a fixed 180dp is used instead, which also avoids
        // dividing by zero.
        if(options.outWidth > 0){
            height = screenWidth * options.outHeight / options.outWidth ;
        }else{
            height = DensityUtil.dip2px(context,180);
        }
        binder = ViewHelper.from(this)
                .setSize(R.id.image,screenWidth,height)
                .setImageResource(R.id.image,R.drawable.bm_invite_v4_header)
                .setOnClickListener(R.id.btn_ok,this);


    }

    public void setInviteText(String title,String textButton,String text){
        binder.setText(R.id.tv_title,title)
                .setText(R.id.tv_content,text)
                .setText(R.id.btn_ok,textButton);
    }

    public void setOnButtonClickListener(OnClickListener listener){
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when no listener is set or when ClickUtil reports a fast click.
        if(clickListener == null || ClickUtil.isFastClick()){
            return;
        }
        int viewId = v.getId();
        if(viewId == R.id.btn_ok){
            clickListener.onClick(v);
        }
    }

}
