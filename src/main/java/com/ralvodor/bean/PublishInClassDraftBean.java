/*
 * Holds draft text and media for a post. It answers whether the draft has anything to keep and
 * whether it is a single video file that still exists on disk.
 */
package com.ralvodor.bean;

import android.text.TextUtils;

import com.ralvodor.util.ClickUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 草稿bean
 */

public class PublishInClassDraftBean {

	public ArrayList<Image> images;

	public String content;

	public boolean hasDraftData() {
		return (!TextUtils.isEmpty(content) || !ClickUtil.isEmpty(images));
	}

	public boolean existVideoFile() {
		boolean existVideo = false;
		// Only a one-item list can count as a video draft. Two items give false even when the
		// first is a video, and so does a file that no longer exists.
		if (images != null && images.size() == 1) {
			Image image = images.get(0);
			existVideo = image != null && image.isVideo && new File(image.path).exists();
		}
		return existVideo;
	}
}
