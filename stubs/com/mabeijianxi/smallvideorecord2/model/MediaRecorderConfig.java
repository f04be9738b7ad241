/*
 * Stand-in for small-video-record2's MediaRecorderConfig (com.mabeijianxi.smallvideorecord2.model):
 * the camera recorder's settings (the "Buidler" spelling is the app's). The stand-in recorder has
 * no camera, so none of them is read.
 */
package com.mabeijianxi.smallvideorecord2.model;

public class MediaRecorderConfig {

	public static class Buidler {
		public Buidler fullScreen(boolean fullScreen) {
			return this;
		}

		public Buidler smallVideoWidth(int width) {
			return this;
		}

		public Buidler smallVideoHeight(int height) {
			return this;
		}

		public Buidler recordTimeMax(int millis) {
			return this;
		}

		public Buidler recordTimeMin(int millis) {
			return this;
		}

		public Buidler maxFrameRate(int rate) {
			return this;
		}

		public Buidler videoBitrate(int bitrate) {
			return this;
		}

		public Buidler captureThumbnailsTime(int seconds) {
			return this;
		}

		public MediaRecorderConfig build() {
			return new MediaRecorderConfig();
		}
	}
}
