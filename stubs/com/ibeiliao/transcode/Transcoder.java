/*
 * Stand-in for com.ibeiliao.transcode.Transcoder, the maker's own FFmpeg-based native transcoder
 * (not served). It reads the input's real track facts with Android's MediaExtractor (codec names as
 * FFmpeg calls them, width, height); it has no encoder, so transcode() reports failure (-1) and
 * VideoCompressor keeps the original video, as it does for any failed transcode.
 */
package com.ibeiliao.transcode;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class Transcoder {
    private MediaExtractor extractor;
    private String videoCodec = "";
    private String audioCodec = "";
    private int width, height;

    public void initTranscoder() {
        extractor = new MediaExtractor();
    }

    /** 0 when the file opened, negative when it could not be read. */
    public int openInputFile(String path) {
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;
                if (mime.startsWith("video/")) {
                    videoCodec = codecName(mime);
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                } else if (mime.startsWith("audio/")) {
                    audioCodec = codecName(mime);
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String codecName(String mime) {
        if (mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) return "h264";
        if (mime.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) return "hevc";
        if (mime.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) return "aac";
        return mime.substring(mime.indexOf('/') + 1);
    }

    public void initOptions() {
    }

    public String getVideoCodecName() {
        return videoCodec;
    }

    public String getAudioCodecName() {
        return audioCodec;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void optSetWidth(int w) {
    }

    public void optSetHeight(int h) {
    }

    public void openOutputFile(String path) {
    }

    public void initFilters() {
    }

    /** No encoder here: always the failure code. */
    public int transcode() {
        return -1;
    }

    public void freeObject() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
