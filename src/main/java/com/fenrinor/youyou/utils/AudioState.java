package com.fenrinor.youyou.utils;

import android.media.AudioManager;

/**
 * The audio mode, speakerphone and call volume as they were before a voice was first routed to
 * the earpiece, kept so that they can be put back.
 */
public class AudioState {
	private int savedMode;
	private boolean savedSpeakerOn;
	private int savedCallVolume;
	private boolean changed;

	/** Keeps the current state, unless one is kept and not yet put back. */
	public void keep(AudioManager audioManager) {
		if (!changed) {
			savedMode = audioManager.getMode();
			savedSpeakerOn = audioManager.isSpeakerphoneOn();
			savedCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			changed = true;
		}
	}

	/** Puts the kept state back; nothing happens when none is kept. */
	public void restore(AudioManager audioManager) {
		if (changed) {
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedCallVolume, 0);
			audioManager.setSpeakerphoneOn(savedSpeakerOn);
			audioManager.setMode(savedMode);
			changed = false;
		}
	}
}
