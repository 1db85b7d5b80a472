/*
 * Wraps the system audio manager so that one object both asks for the music stream's focus and
 * receives its changes, turning each recognised change code into a call on the AudioFocusListener.
 * The same instance is passed to requestAudioFocus and to abandonAudioFocus, so abandonFocus
 * removes exactly the registration that requestFocus made.
 */
package com.caldavel.istorybooks;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for the music stream's audio focus and hands each focus change to the listener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioFocusListener listener;

	public AudioFocusHelper(Context context, AudioFocusListener listener) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	public boolean requestFocus() {
		// Only a granted request counts as true; any other result gives false.
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Codes other than these four, such as a transient gain, reach no listener method.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				listener.onGain();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				listener.onLoss();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				listener.onLossTransient();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				listener.onLossTransientCanDuck();
				break;
		}
	}
}
