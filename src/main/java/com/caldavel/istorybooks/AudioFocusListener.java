/*
 * Callbacks that AudioFocusHelper makes, one for each focus change code it recognises.
 */
package com.caldavel.istorybooks;

/**
 * What BookActivity does when another app takes or gives back the audio focus.
 */
public interface AudioFocusListener {
	void onGain();

	void onLoss();

	void onLossTransient();

	void onLossTransientCanDuck();
}
