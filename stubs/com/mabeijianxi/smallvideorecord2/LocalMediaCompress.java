/*
 * Stand-in for small-video-record2's LocalMediaCompress (com.mabeijianxi.smallvideorecord2), an
 * FFmpeg compressor that no registry serves. Without FFmpeg the video is sent as it is: the result
 * names the source file, which is already a playable video.
 */
package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;

public class LocalMediaCompress {
	private final LocalMediaConfig config;

	public LocalMediaCompress(LocalMediaConfig config) {
		this.config = config;
	}

	/** Blocks like the real compression; the callers run it off the main thread. */
	public OnlyCompressOverBean startCompress() {
		return new OnlyCompressOverBean(config.getVideoPath());
	}
}
