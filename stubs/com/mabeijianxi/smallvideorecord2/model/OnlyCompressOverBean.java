/*
 * Stand-in for small-video-record2's OnlyCompressOverBean (com.mabeijianxi.smallvideorecord2.model):
 * the result of LocalMediaCompress, the path of the video to upload.
 */
package com.mabeijianxi.smallvideorecord2.model;

public class OnlyCompressOverBean {
	private final String videoPath;

	public OnlyCompressOverBean(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}
}
