/*
 * Shows a reply box for a timeline entry or a topic post, where the user can type text, insert
 * expressions from a paged picker, and attach a picture chosen in MediaSelectActivity. The reply
 * target and any earlier draft arrive as intent extras read in processBiz. Leaving without sending
 * hands the draft back as the result. Sending either uploads the first selected image and then
 * calls sendReply, or calls sendReply directly. sendReply then either posts a filled
 * TimelineReplyBean on the event bus, or makes one of two HTTP requests whose answer
 * ReplyResponseHandler turns into a result intent or an event before closing.
 */
package com.ralvodor.teacher.activity;

import com.ralvodor.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.UiUtils;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ExpressionBean;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.util.EventPoster;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.UploadManager2;
import com.ralvodor.mediathum.MediaLibrary;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.SelectedImages;
import com.ralvodor.parseBean.TimeLineAddParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.adapter.ExpressionPagerAdapter;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ImageOptions;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.ToastUtils;
import com.ralvodor.util.UmengUtils;
import com.ralvodor.util.UriUtils;
import com.lantemex.DisplayOptions;
import com.lantemex.ImageLoadHelper;
import com.lantemex.ImageLoaderManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文快捷回复
 */
public class QuickReplyActivity extends FrameBaseActivity {

    /**
     * Extra key shared by start() and processBiz() for the serialized TimelineReplyBean.
     */
    private static final String TIMELINE_REPLY_BEAN_KEY = "TIMELINE_REPLY_BEAN";
    /**
     * what code of the delayed message that ReplyMessageHandler answers by making the expression
     * pager's parent visible.
     */
    private static final int MSG_SHOW_PANEL = 100;
    private View container, sendButton, expressionButton, extrasButton;
    private EditText editContent;
    private ImageView quickReplyImage;
    private ViewPager expressionPager;
    private LinearLayout pointsLayout;
    private InputMethodManager inputMethodManager;

    private String timelineId;
    private String quoteId;
    /**
     * When present, sendReply fills this bean and posts it on the event bus instead of making its
     * own HTTP request.
     */
    private TimelineReplyBean timelineReplyBean;
    /**
     * Reply text: filled from a restored draft or from the edit box on send or exit, and replaced
     * by a placeholder string in sendReply when empty.
     */
    private String replyContent;
    private CheckinClassBean checkinBean;
    /**
     * Image URL returned by the uploader, sent as pics or vpic; stays null when no picture was
     * uploaded.
     */
    private String uploadedPic;
    /**
     * Chooses the topic-reply request in sendReply, and on success an event bus post with
     * RESULT_CANCELED instead of a result intent.
     */
    private boolean isReplyTopic;
    private String postId;
    /**
     * Only the exact value ClassChatDetailActivity makes a send tap log the extra detail-page
     * analytics event.
     */
    private String fromActivity;
    // 用于先占住焦点的占位控件
    private TextView notUseText;
    private ClassChatItemDataBean.ReplyData replyData;
    private String nick;
    private String checkinId;
    /**
     * "1" or "0" taken from the INFORMATIONMONITORING boolean extra; it picks the edit hint and is
     * sent as the pend parameter.
     */
    private String informationMonitoringFlag;

    /**
     * One callback serves both reply requests; onSuccess switches on its flag against the two
     * request resource ids.
     */
    private HttpCallback httpCallback = new ReplyResponseHandler();
    /**
     * 启动图文快捷回复的跳转方法
     *
     * @param context
     * @param bean
     */
    public static void start(Context context, TimelineReplyBean bean) {
        // Only the TimelineReplyBean extra is set here, so sendReply takes the event bus path and
        // every other extra read in processBiz is absent.
        context.startActivity( new Intent( context, QuickReplyActivity.class ).putExtra( TIMELINE_REPLY_BEAN_KEY, bean ) );
    }

    /**
     * 表情的工具类
     */
    private ExpressionUtil expressionUtil;

    private ExpressionPagerAdapter expressionAdapter;
    private ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
    private DisplayOptions imageOptions = ImageOptions.bigImageOptions();
    /**
     * Current attachments; replaced by a picker result or a restored draft, and only the first
     * entry is previewed or uploaded.
     */
    private ArrayList<Image> selectedImages = new ArrayList<Image>();
    /**
     * Selection limit passed to MediaSelectActivity as select_image_max.
     */
    private int maxImageCount = 1;
    private Handler handler;
    private int panelMode = 0;
    /**
     * Bitmaps decoded for the preview; each preview refresh that decodes adds one more, and all of
     * them are recycled in onDestroy.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

    @Override
    protected void loadLayout() {
        // The same transition pair is applied again whenever the screen closes in finishWithResult
        // or after a reply response.
        overridePendingTransition( R.anim.switch_bottom_in, R.anim.switch_bottom_out );
        setContentView( R.layout.activity_quick_reply );

        // 软键盘弹出时调整布局大小
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

        expressionUtil = ExpressionUtil.getInstance( getApplicationContext() );
    }

    @Override
    protected void findViewById() {
        mSwipeBackLayout.setEnableGesture(false);
        setStatusBarRescoure( R.color.translucent );
        container = findViewById( R.id.rel_container );
        editContent = (EditText) findViewById( R.id.edit_content );
        sendButton = findViewById( R.id.btn_send );
        expressionButton = findViewById( R.id.img_expression );
        extrasButton = findViewById( R.id.img_extras );
        quickReplyImage = (ImageView) findViewById( R.id.img_quick_reply );
        expressionPager = (ViewPager) findViewById( R.id.viewpager_expression );
        pointsLayout = (LinearLayout) findViewById( R.id.lin_points );
        notUseText = (TextView) findViewById(R.id.text_notuse);
    }

    @Override
    protected void setListener() {
        // A tap on the outer container closes the screen through finishWithResult, which keeps the
        // draft.
        container.setOnClickListener( this );
        sendButton.setOnClickListener( this );
        expressionButton.setOnClickListener( this );
        extrasButton.setOnClickListener( this );
        quickReplyImage.setOnClickListener( this );
        editContent.setOnKeyListener( new View.OnKeyListener() {
             // 监听返回键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the default back handling does not run
                // and the activity closes through finishWithResult with the draft.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    hideKeyboard();
                    finishWithResult();
                    return true;
                }

                return false;
            }
        } );
        editContent.addTextChangedListener( new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-enables send; the toast fires only when the length is exactly
                // 1000.
                enableSendButton();
                if(s.length()==1000){
                    ToastUtils.showCenterToast( getBaseContext(),getString(R.string.publish_has_intercepted));
                }
            }
        } );

        editContent.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch ( event.getAction() ) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch on the box switches back to keyboard mode and hides the
                        // expression panel; returning false lets the EditText still handle the
                        // touch itself.
                        showPanel( 0 );
                        break;

                    default:
                        break;
                }
                return false;
            }
        } );
    }

    @Override
    protected void processBiz() {

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        handler = new ReplyMessageHandler( this );

        Intent intent = getIntent();
        // The boolean extra becomes "1" or "0" so it can be compared for the hint and sent
        // unchanged as pend.
        informationMonitoringFlag = intent.getBooleanExtra("INFORMATIONMONITORING", false) ? "1" : "0";
        // Hint priority: monitoring mode first, then the reply text plus nick when nick is
        // non-empty, else the plain reply text.
        nick = intent.getStringExtra("nick");
        //编辑框的提示
        if("1".equals(informationMonitoringFlag)){
            editContent.setHint(R.string.information_monitoring_reply_edit_hint);
        } else if(!TextUtils.isEmpty(nick)){
            editContent.setHint(getString(R.string.reply) + nick);
        } else {
            editContent.setHint(getString(R.string.reply));
        }
        timelineId = intent.getStringExtra( "timelineid" );
        checkinId = intent.getStringExtra("checkinid");
        // Any of these extras may be absent; missing strings stay null and are passed as-is to
        // addParam in sendReply.
        timelineReplyBean = (TimelineReplyBean) intent.getSerializableExtra( TIMELINE_REPLY_BEAN_KEY );
        replyData = intent.getParcelableExtra( "ReplyData" );
        isReplyTopic = intent.getBooleanExtra( "isReplyHuati", false );
        quoteId = intent.getStringExtra( "replyid" );
        postId = intent.getStringExtra( "post_id" );
        checkinBean = (CheckinClassBean) intent.getParcelableExtra( "checkinBean" );
        fromActivity = intent.getStringExtra( "ClassChatDetailActivity" );

        ArrayList<ExpressionBean> list = expressionUtil.getExpressionBeans();
        expressionAdapter = new ExpressionPagerAdapter( this, list, 7 );
        expressionAdapter.setEditText( editContent );
        // One indicator dot is built per entry of the expression list before the adapter is
        // attached.
        expressionAdapter.setupPager( expressionPager, createPointIndicators( list.size() ) );
        expressionPager.setAdapter( expressionAdapter );
        expressionPager.setCurrentItem( 0 );

        // Runs after the views are bound, so the restored text can be put in the edit box and the
        // cursor moved.
        restoreDraft();

        MediaLibrary.getInstance().resetSelection();
    }

    /**
     * Reads the same quickReplyContent and quickReplyImages keys that finishWithResult returns, so
     * a returned draft can be supplied again when reopening; a missing extra leaves the current
     * text or images untouched.
     */
    private void restoreDraft() {

        // 恢复上次未发送的回复正文和图片
        String quickReplyContent = getIntent().getStringExtra( "quickReplyContent" );
        ArrayList<Image> quickReplyImages = (ArrayList<Image>) getIntent().getSerializableExtra( "quickReplyImages" );
        if ( quickReplyContent != null ) {
            replyContent = quickReplyContent;
            editContent.setText( replyContent );
            // Places the cursor after the restored text, e.g. a 12-character draft puts it at
            // index 12.
            editContent.setSelection( replyContent.length() );
        }
        if ( quickReplyImages != null ) {
            selectedImages.clear();
            selectedImages.addAll( quickReplyImages );
            SelectedImages.setSelectedImages( quickReplyImages );
        }
        AppLogger.logInfo( "replyContent=" + replyContent + ",selectImgList=" + selectedImages );
    }

    @Override
    public void refresh(Object...param) {

        // After 300 ms the placeholder stops being focusable and the edit box takes focus with the
        // keyboard; the runnable goes through the handler, so onDestroy drops it if it is still
        // pending.
        notUseText.requestFocus();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                notUseText.setFocusable( false );
                editContent.requestFocus();
                showPanel( 0 );
            }
        }, 300 );
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.rel_container:
                finishWithResult();
                break;

            case R.id.img_expression:
                // The expression panel is the pager's parent: when visible the tap returns to
                // keyboard mode, when hidden it opens the panel.
                View panel = (View) expressionPager.getParent();
                if ( panel.getVisibility() == View.VISIBLE ) {
                    showPanel( 0 );
                } else {
                    showPanel( 1 );
                }

                try {
                    JSONObject jsonObject = new JSONObject();
                    // kid and classid are attached only when a check-in bean was passed; otherwise
                    // the event carries an empty JSON object.
                    if(checkinBean != null){
                        jsonObject.put("kid", checkinBean.kindergartenid);
                        jsonObject.put("classid", checkinBean.classid);
                    }
                    UmengUtils.onEvent( this, getString( R.string.event_reply_emotion_click ), jsonObject );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.getInstance().trackHomepageDetailMore(this, 5);
                break;

            case R.id.img_quick_reply:
            case R.id.img_extras:
                // The current selection is published before the picker opens; its answer comes
                // back in onActivityResult under request code 888.
                SelectedImages.setSelectedImages(selectedImages);
                Intent intent = new Intent();
                intent.setClass(this, MediaSelectActivity.class);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", maxImageCount);
                startActivityForResult(intent, 888);
                try {
                    JSONObject jsonObject = new JSONObject();
                    if(checkinBean != null){
                        jsonObject.put("kid", checkinBean.kindergartenid);
                        jsonObject.put("classid", checkinBean.classid);
                    }
                    UmengUtils.onEvent(this,getString(R.string.event_reply_photo_take_click), jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.getInstance().trackHomepageDetailMore(this, 4);
                EventTracker.getInstance().trackKinderAnswer(this, 1);

                break;

            case R.id.btn_send:
                // With an image, the first one is uploaded and the reply is sent from the upload
                // callback; with text only it is sent now; with neither a toast is shown. Both
                // sending paths make the button unclickable until a failure or a response handler
                // restores it.
                if (UiUtils.isNetworkConnected(this)) {
                    replyContent = editContent.getText().toString();
                    if (!selectedImages.isEmpty()) {
                        sendButton.setClickable(false);
                        uploadImageThenSend(selectedImages.get(0));
                        hideKeyboard();
                    } else if (!TextUtils.isEmpty(replyContent)) {
                        sendButton.setClickable(false);
                        sendReply(replyContent);
                        hideKeyboard();
                    } else {
                        ToastUtils.showToastRes( this, R.string.chatreply_empty );
                    }
                } else {
                    ToastUtils.showToastLong( this, getString( R.string.check_net_error ) );
                }

                //友盟统计回复发送
                JSONObject jsonObject = new JSONObject();
                try {
                    if (checkinBean != null) {
                        jsonObject.put( "kid", checkinBean.kindergartenid );
                        jsonObject.put( "classid", checkinBean.classid );
                    }
                    UmengUtils.onEvent( this, getString( R.string.event_click_reply_send ), jsonObject );
                    if ( "ClassChatDetailActivity".equals( fromActivity ) ) {
                        UmengUtils.onEvent( this, getString( R.string.event_moment_detail_send_reply ), jsonObject );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isReplyTopic) {
                    EventTracker.getInstance().trackHomepageDetailMore(this,6);
                } else {
                    EventTracker.getInstance().trackKinderAnswer(this, 2);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request 888 with result 999 and data replaces the selection; any other result keeps
        // the previous images, while the send button is re-enabled in every case.
        if (requestCode == 888 && resultCode == 999 && data != null) {
            ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra("selectImages");
            selectedImages.clear();
            selectedImages.addAll(images);
            refreshImagePreview();
            AppLogger.logWarn("selectImgList=" + selectedImages);
        }
        enableSendButton(); //让发送按钮可用
    }

    /**
     * Closes while handing the draft back: empty text with no images gives RESULT_CANCELED,
     * anything else gives code 999 with the text, the images and DO_NOT_LOAD_THE_LAST. The text is
     * reread from the box after the log line, so the log shows the previously stored value.
     */
    private void finishWithResult() {

        AppLogger.logWarn( "replyContent=" + replyContent + ",selectImgList=" + selectedImages );
        Intent intent = new Intent();
        replyContent = editContent.getText().toString();
        if ( TextUtils.isEmpty( replyContent ) && selectedImages.isEmpty() ) {
            setResult( Activity.RESULT_CANCELED );
        } else {
            intent.putExtra( "quickReplyContent", replyContent );
            intent.putExtra( "quickReplyImages", selectedImages );
            intent.putExtra( "DO_NOT_LOAD_THE_LAST", true );// 如果回复中已经选择了图片或输入了正文内容，标记为 true
            setResult( 999, intent );
        }
        hideKeyboard();
        finish();
        overridePendingTransition( R.anim.switch_bottom_in, R.anim.switch_bottom_out );
    }

    /**
     * Shows either the first image's thumbnail or the extras button, never both; when local
     * decoding returns null, the image loader draws it from the path turned into a URI string.
     */
    private void refreshImagePreview() {
        extrasButton.setVisibility( View.GONE );
        quickReplyImage.setVisibility( View.GONE );
        if ( null != selectedImages && !selectedImages.isEmpty() ) {
            quickReplyImage.setVisibility( View.VISIBLE );
            Bitmap bitmap = ImageUtils.loadBitmap( selectedImages.get( 0 ).path );
            if ( bitmap != null ) {
                quickReplyImage.setImageBitmap( bitmap );
                // Kept only so onDestroy can recycle it; repeated refreshes add a new bitmap each
                // time.
                bitmaps.add( bitmap );
            } else {
                ImageLoadHelper.displayImageCrossFade(this, UriUtils.toUriString( selectedImages.get( 0 ).path ), quickReplyImage);
            }
        } else {
            extrasButton.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Builds pic_sizes as WxH pairs joined by commas: images of 640x480 and 1080x720 give
     * "640x480,1080x720" once the trailing comma is cut, and no images give an empty string.
     */
    private void sendReply(String replyString) {

        StringBuilder sizeBuilder = new StringBuilder();
        for( Image image: selectedImages ) {
            image.checkImageWidth();
            sizeBuilder.append( image.width ).append( "x" ).append( image.height ).append( "," );
        }
        String pic_sizes = "";
        if( sizeBuilder.length() > 0) {
            pic_sizes = sizeBuilder.substring( 0, sizeBuilder.length() - 1 );
        }

        // An empty text is replaced by a placeholder string, so an image-only reply still carries
        // content.
        this.replyContent = TextUtils.isEmpty( replyString ) ? getString( R.string.chatreply_emptyimg ) : replyString;

        // With a TimelineReplyBean the reply is handed off through the event bus and the screen
        // closes without any request; uploadedPic comes from the upload step when an image was
        // attached.
        if( timelineReplyBean != null ) {
            timelineReplyBean.setContent( this.replyContent )
                    .setVpic( this.uploadedPic )
                    .setSize( pic_sizes );

            EventBus.post( timelineReplyBean );
            finish();
        } else {
            AppLogger.logDebug( currentPageName, "进行回复,size=" + pic_sizes, new Object[]{} );
            RequestParams parms = new RequestParams();
            parms.setActivityCancelOnDestroy( this, true );
            parms.addParam( "quoteid", quoteId );
            parms.addParam( "content", this.replyContent );
            // Topic replies use post_id, pics and pic_sizes; timeline replies use checkinid, vpic,
            // timelineid, size and pend.
            if ( isReplyTopic ) {
                parms.addParam( "post_id", postId );
                parms.addParam( "pics", uploadedPic );// 上传的图片
                parms.addParam( "pic_sizes", pic_sizes );


                AppLogger.logDebug( "ReqParam", parms.toString(), new Object[]{} );
                HttpClient.getInstance().request( R.string.api_teacher_reply_add, parms , httpCallback);
            } else {
                parms.addParam( "checkinid", checkinId );
                parms.addParam( "quoteid", quoteId );
                parms.addParam( "content", this.replyContent);
                parms.addParam( "vpic", uploadedPic );// 上传的图片
                parms.addParam( "timelineid", timelineId );
                parms.addParam( "size", pic_sizes );
                parms.addParam("pend", informationMonitoringFlag);

                AppLogger.logDebug( "ReqParam", parms.toString(), new Object[]{} );
                HttpClient.getInstance().request( R.string.teacher_timelinereply, parms , httpCallback);
                // The monitoring event is counted only on the timeline branch and reads the intent
                // extra again rather than the flag field.
                if (getIntent().getBooleanExtra("INFORMATIONMONITORING", false)){
                    UmengUtils.onEvent(this,getString(R.string.event_information_monitoring_timeline_reply_count));
                }
            }
        }
    }

    /**
     * Replaces the old dots with count image views, each with 5 px margins and vertically centred;
     * the first uses the focused shape, and the array is returned for setupPager.
     */
    private ImageView[] createPointIndicators(int count) {
        pointsLayout.removeAllViews();
        ImageView[] arr = new ImageView[count];
        for ( int i = 0; i < count; i++ ) {
            arr[i] = new ImageView( this );
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            layoutParams.setMargins( 5, 5, 5, 5 );
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            arr[i].setLayoutParams( layoutParams );
            if ( i == 0 ) {
                arr[i].setBackgroundResource( R.drawable.shape_oval_focus );
            } else {
                arr[i].setBackgroundResource( R.drawable.shape_oval_narmal );
            }
            pointsLayout.addView( arr[i] );
        }
        return arr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if( handler != null ) {
            // Drops the pending panel message and the 300 ms focus runnable so neither runs after
            // destruction.
            handler.removeCallbacksAndMessages( null );
        }
        recycleBitmaps();
    }

    /**
     * Recycles each tracked bitmap not already recycled, then empties the list so a second call
     * does nothing.
     */
    private void recycleBitmaps() {
        int length = bitmaps.size();
        for ( int i = 0; i < length; i++ ) {
            if ( bitmaps.get( i ) != null && !bitmaps.get( i ).isRecycled() ) {
                bitmaps.get( i ).recycle();
                AppLogger.logInfo( "bitmap被回收" );
            }
        }
        bitmaps.clear();
    }

    /**
     * 上传单张图片，上传成功之后，调用接口提交回复
     *
     * @param image
     */
    private void uploadImageThenSend(Image image) {
        // The progress dialog opened here is dismissed in the failure path below or at the start
        // of ReplyResponseHandler.
        DialogUtil.showProgressDialog( this, getString( R.string.classchat_uploading ) );
        UploadManager2.getInstance().uploadMode2( image.path, new UploadManager2.UploadCallback() {
            @Override
            public void onUploaded(UploadImageParseBean data) {
                // A null upload result is treated as a failure, so the dialog and the button are
                // restored the same way.
                if ( data != null ) {
                    // Stored before sendReply, which reads it into the pics or vpic parameter.
                    uploadedPic = data.imageurl;
                    sendReply( replyContent );
                } else {
                    onFailed( null );
                }
            }

            @Override
            public void onFailed(Exception e) {
                // The uploader reports a failure on its own thread.
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissProgressDialog();
                        sendButton.setClickable( true );
                        ToastUtils.showCenterToastRes( QuickReplyActivity.this.getBaseContext(), R.string.bm_community_write_post_send_failed );
                    }
                } );
            }
        }, null );
    }

    private void hideKeyboard() {

        // Uses the focused view's window token; with nothing focused the keyboard is left as it
        // is.
        View v = getCurrentFocus();
        if( v != null ) {
            inputMethodManager.hideSoftInputFromWindow( v.getWindowToken(), 0 );
        }
    }

    private void showKeyboard( EditText editText ) {
        inputMethodManager.showSoftInput( editText, 0 );
    }

    /**
     * Always hides the expression panel and refreshes the preview first; mode 0 then shows the
     * keyboard, mode 1 hides it and has the handler show the panel 80 ms later, and any other mode
     * leaves only the hidden panel.
     */
    private void showPanel( int mode ) {
        panelMode = mode;
        ((View) expressionPager.getParent()).setVisibility( View.GONE );
        refreshImagePreview();

        switch ( mode ) {

            case 0:
                showKeyboard( editContent );
                break;

            case 1:
                hideKeyboard();
                Message msg = Message.obtain();
                msg.what = MSG_SHOW_PANEL;
                msg.obj = expressionPager;
                handler.sendMessageDelayed( msg, 80 );
                break;

            default:
                break;
        }
    }
    /**
     * 使发送按钮可用
     */
    private void enableSendButton(){
        // Only enables; clickability during sending is switched separately through setClickable.
        sendButton.setEnabled(true);
    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep it alive; a message
     * arriving after the activity is collected is ignored.
     */
    private static class ReplyMessageHandler extends Handler {

        private final WeakReference<Context> contextRef;

        public ReplyMessageHandler(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Context context = contextRef.get();
            if ( context != null ) {
                switch ( msg.what ) {
                    case MSG_SHOW_PANEL:
                        // msg.obj carries the pager, and its parent is the panel being shown.
                        View view = (View) ((View) msg.obj).getParent();
                        view.setVisibility( View.VISIBLE );
                        break;

                    default:
                        break;

                }
            }
        }
    }


    /**
     * Handles the replies to both requests: it closes the screen once a body parses, and makes the
     * send button usable again after network failures.
     */
    private class ReplyResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int flag, String response) {
            DialogUtil.dismissProgressDialog();
            // When the body parses, the screen closes and break leads to the re-enable below; when
            // parsing yields null the method returns before it, and a flag matching neither case
            // goes straight to it.
            switch ( flag ) {
                case R.string.api_teacher_reply_add:
                    TopicReplyListParseBean replyInfo = GsonUtil.fromJson( response, TopicReplyListParseBean.class );
                    if ( replyInfo != null ) {
                        // Code 0 builds the result, 3041 shows its own toast, and any other code
                        // closes the screen without a message.
                        if ( replyInfo.errcode == 0 ) {
                            ToastUtils.showCenterToast( getBaseContext(), getString( R.string.chatreply_tip ) );
                            // Copies the post id onto the returned reply before it is passed on.
                            replyInfo.reply.post_id = postId;
                            Intent intent = new Intent();
                            intent.putExtra("ReplyData", replyData);
                            intent.putExtra("COMMUNITY_REPLY", replyInfo.reply);
                            // When an image was attached, an image marker is appended to the
                            // returned text.
                            if (selectedImages.size() > 0) {
                                intent.putExtra("replyContent", replyContent + "[图片]");
                            } else {
                                intent.putExtra("replyContent", replyContent);
                            }
                            // Topic replies go out as a PostReplyEventBus event while the caller
                            // receives RESULT_CANCELED; otherwise the built intent is returned
                            // with code 999.
                            if ( isReplyTopic ) {
                                setResult( Activity.RESULT_CANCELED );
                                PostReplyEventBus postReplyEventBus = new PostReplyEventBus();
                                postReplyEventBus.setReply(replyInfo.reply);
                                EventBus.post(postReplyEventBus);
                            } else {
                                setResult( 999, intent );
                            }
                        } else if ( replyInfo.errcode == 3041 ) {
                            ToastUtils.showCenterToast( QuickReplyActivity.this, getString( R.string.errcode_3041 ) );
                        }
                        finish();
                        overridePendingTransition( R.anim.switch_bottom_in, R.anim.switch_bottom_out );
                        break;
                    }
                    return;

                case R.string.teacher_timelinereply:
                    TimeLineAddParseBean reply = GsonUtil.fromJson( response, TimeLineAddParseBean.class );
                    if ( reply != null ) {
                        // Code 0 returns nick, text and replyid with code 999; any other code is
                        // shown by HttpErrorHandler, and the screen closes either way.
                        if ( reply.errcode == 0 ) {
                            ToastUtils.showCenterToast( QuickReplyActivity.this.getBaseContext(), getString( R.string.chatreply_tip ) );

                            Intent intent = new Intent();
                            intent.putExtra("ReplyData", replyData);
                            intent.putExtra("nick", reply.nick);
                            if (selectedImages.size() > 0) {
                                intent.putExtra("replyContent", replyContent + "[图片]");
                            } else {
                                intent.putExtra("replyContent", replyContent);
                            }
                            intent.putExtra("replyid", reply.replyid);
                            setResult( 999, intent );
                        } else {
                            HttpErrorHandler.showErrorToast( QuickReplyActivity.this, reply.errcode, reply.errmsg );
                        }
                        finish();
                        overridePendingTransition( R.anim.switch_bottom_in, R.anim.switch_bottom_out );
                        break;
                    }
                    return;
            }
            sendButton.setClickable( true );
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {
            // A network failure keeps the screen open with the send button usable again, so the
            // user can retry.
            super.onFailure(statusCode, error);
            sendButton.setClickable( true );
            ToastUtils.showCenterToastRes( QuickReplyActivity.this.getBaseContext(), R.string.bm_community_write_post_send_failed );
            DialogUtil.dismissProgressDialog();
        }
    }
}
