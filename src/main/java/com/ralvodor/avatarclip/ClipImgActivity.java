/*
 * Builds its screen in code and works from one bitmap. onCreate decodes the picked file into
 * source. The confirm button's onClick then crops, scales, PNG-encodes and sends it, and the HTTP
 * callback closes the screen. The crop is always the largest centred square, and the user cannot
 * move it. The output size is read from the intent only at click time.
 */
package com.ralvodor.avatarclip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvodor.event.AvatarChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.util.GsonUtil;

import java.io.ByteArrayOutputStream;

/**
 * The crop screen after picking an avatar (MediaSelectActivity with "isChangImg", UserHomeFragment):
 * shows the picked image ("path" extra or the intent's file URI) and, on 确定, uploads its centre
 * square scaled to outputX x outputY (400 by default) through teacher_userupdate (photostring, as
 * UserSettingAct.uploadAvatar builds it), posts AvatarChangedEvent with the photo the server
 * answers and closes.
 */
public class ClipImgActivity extends Activity implements View.OnClickListener {

    /**
     * The decoded picture. It is null when no path came or the file could not be decoded; then the
     * screen shows nothing and the button only closes it.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        // The "path" extra wins; the data URI's path is used as a file path only when that extra
        // is absent.
        if (path == null && getIntent().getData() != null) {
            path = getIntent().getData().getPath();
        }
        source = path == null ? null : BitmapFactory.decodeFile(path);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(source);
        // Height 0 with weight 1 lets the image take all the height the button leaves.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(this);
        layout.addView(confirm);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        if (source == null) {
            finish();
            return;
        }
        // Worked example: a 600x800 picture gives side 600 and offsets (0, 100), so rows 100 to
        // 699 are kept, then scaled to 400x400 unless outputX/outputY say otherwise.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        Bitmap avatar = Bitmap.createScaledBitmap(square, getIntent().getIntExtra("outputX", 400), getIntent().getIntExtra("outputY", 400), true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
        RequestParams params = new RequestParams();
        params.setActivityShowLoading(this, true);
        params.addParam("photostring", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        params.addParam("photoname", "avatar.png");
        HttpClient.getInstance().request(R.string.teacher_userupdate, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                MemberInfoParseBean answer = GsonUtil.fromJson(result, MemberInfoParseBean.class);
                // The event and RESULT_OK go out only when the answer parses, succeeds and carries
                // data; otherwise the screen still closes, with no result set.
                if (answer != null && answer.isSuccess() && answer.data != null) {
                    AvatarChangedEvent event = new AvatarChangedEvent();
                    event.setContent(answer.data.photo);
                    EventBus.post(event);
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
