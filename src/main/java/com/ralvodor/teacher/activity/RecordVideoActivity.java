/*
 * Shows a camera preview surface with start and stop buttons and records a short video through
 * MediaRecorder. processBiz registers the activity as the surface callback, and surfaceCreated
 * stores the holder that onClick uses for the preview display. Start configures and prepares the
 * recorder and writes to recordtest/heee.3gp under external storage; stop ends and resets it, then
 * reads the file's size and duration. The recorder is released when the surface changes or the
 * activity is destroyed, and a fresh one is created on the next start.
 */
package com.ralvodor.teacher.activity;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import app.prefs.UiUtils;

import com.ralvodor.teacher.R;

import java.io.File;
import java.io.IOException;

public class RecordVideoActivity extends FrameBaseActivity implements
        SurfaceHolder.Callback {

    // 声明Camera对象
    private Camera camera;
    // 声明SurfaceView对象
    private SurfaceView surfaceView;
    //声明SurfacHolder对象
    private SurfaceHolder surfaceHolder;
    /**是否支持自动变焦**/
    private boolean autoFocusSupported;
    // 声明MediaRecorder对象
    private MediaRecorder mediaRecorder;
    // 是否正在录制
    private boolean recording;

    // 设置开始按钮
    private Button startButton;
    // 设置结束按钮
    private Button stopButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_record_video);
    }

    @Override
    protected void findViewById() {
        // 开始按钮
        startButton = (Button) findViewById(R.id.start);
        // 结束按钮
        stopButton = (Button) findViewById(R.id.stop);
        // 实例化SurfaceView对象
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
    }

    @Override
    protected void setListener() {
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // 注册Surface回调
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Push-buffer type is the legacy setting for camera preview surfaces; newer platform
        // versions ignore it.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 配置MediaRecorder的录制参数
     */
    private void configureRecorder() {
        //默认音频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        //默认视频源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        //设置CamcorderProfile
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        //设置输出格式、编码、声道、采样率、比特率等参数，
        // 用一个已有的CamcorderProfile常量，比如QUALITY_HIGH
        mediaRecorder.setProfile(camcorderProfile);
        //设置输出文件
        mediaRecorder.setOutputFile("/sdcard/videocapture_example.mpg");
        //设置输出文件格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 设置录制视频最大持续时间，时间到了自动停止
        mediaRecorder.setMaxDuration(6000);
        // 设置录制视频最大允许大小（byte）
        mediaRecorder.setMaxFileSize(100000000);
        //设置视频编码方式
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
    }

    /**
     * 设置预览输出并准备录制，失败时关闭页面
     */
    private void prepareRecorder() {
        // Reads surfaceHolder, which is set only in surfaceCreated.
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        // Either failure of prepare closes the activity.
        try {
            // 准备录制
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        // Start is ignored while recording; the recorder is created lazily and reused after a
        // reset.
        if (v == startButton && !recording) {
            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            /* Step 1: 设置音频源 */
            mediaRecorder
                    .setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            /* Step 2: 设置视频源 */
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            /* Step 3: 设置输出格式 */
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            /* Step 4: 设置音频文件编码 */
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 准备视频编码
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
            // Size and rate come after the output format and encoders, as MediaRecorder requires
            // before prepare: 240x320 at 16 fps, with recording stopped automatically at 10000 ms.
            mediaRecorder.setVideoSize(240, 320);
            mediaRecorder.setVideoFrameRate(16);
            // 设置video最大录制时间
            mediaRecorder.setMaxDuration(10000); // 10 seconds
            /* Step 5: 为指定的Surface设置视频预览*/
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

            // 准备开始录制
            String path = getStoragePath();
            // Without mounted external storage the path is null, so nothing is prepared or started
            // and recording stays false.
            if (path != null) {
                File dir = new File(path + "/recordtest");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String file = dir + "/heee.3gp";
                mediaRecorder.setOutputFile(file);
                try {
                    mediaRecorder.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reset returns the recorder to its initial state, so the next start can
                    // configure it again.
                    mediaRecorder.reset();
                    return;
                }
                /* 开始录制 */
                mediaRecorder.start();
                // This flag gates both a second start and the stop branch.
                recording = true;
            }
        }
        if (v == stopButton) {
            // Acts only on a running recording; reset keeps the same recorder object for reuse.
            if (mediaRecorder != null && recording) {
                // 停止录制
                mediaRecorder.stop();
                // 重置录制器
                mediaRecorder.reset();
                recording = false;
                // Size and duration are read back from the same fixed path the start branch wrote.
                String size = UiUtils.formatFileSize(new File(getStoragePath() + "/recordtest/heee.3gp").length());
                String duration = UiUtils.getAudioDurationText(this, Uri.fromFile(new File(getStoragePath() + "/recordtest/heee.3gp")));
                System.out.print(size + duration);
            }
        }
    }

    /**
     * Releases any open camera before opening the default one, rotated 90 degrees, with its
     * preview on the holder stored by surfaceCreated.
     */
    private void openCamera() throws IOException {
        if (camera != null) {
            releaseCamera();
        }
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(surfaceHolder);

    }

    /**
     * The preview callback is cleared and the preview stopped before release, and the field is
     * nulled so a second call does nothing.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * Records whether auto focus is offered and sets the portrait orientation parameter; it does
     * nothing when no camera is open.
     */
    private void setCameraParameters() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            //获得支持的聚焦模式
            if (parameters.getSupportedFocusModes().contains(
                    android.hardware.Camera.Parameters.FOCUS_MODE_AUTO)) {
                autoFocusSupported = true;
            }
            //修改tag值，告诉摄像头是竖拍还是横拍
            parameters.set("orientation", "portrait");
            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size or format change drops the view reference and releases the recorder, ending any
        // recording and clearing the flag.
        surfaceView = null;
        releaseRecorder();
    }

    /**
     * Nulling the field makes the next start build a new recorder.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        recording = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseRecorder();
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
     */
    private String getStoragePath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().toString();

        } else {
            return null;
        }

    }
}
