/*
 * Stand-in for small-video-record2's LocalMediaConfig (com.mabeijianxi.smallvideorecord2.model):
 * which local video LocalMediaCompress works on, and how (the "Buidler" spelling is the app's).
 */
package com.mabeijianxi.smallvideorecord2.model;

public class LocalMediaConfig {
	private final String videoPath;

	private LocalMediaConfig(Buidler b) {
		videoPath = b.videoPath;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public static class Buidler {
		private String videoPath;

		public Buidler setVideoPath(String videoPath) {
			this.videoPath = videoPath;
			return this;
		}

		/** Thumbnail frame time, compression mode, frame rate and scale steer FFmpeg, which the stand-in doesn't run. */
		public Buidler captureThumbnailsTime(int seconds) {
			return this;
		}

		public Buidler doH264Compress(AutoVBRMode mode) {
			return this;
		}

		public Buidler setFramerate(int framerate) {
			return this;
		}

		public Buidler setScale(float scale) {
			return this;
		}

		public LocalMediaConfig build() {
			return new LocalMediaConfig(this);
		}
	}
}
