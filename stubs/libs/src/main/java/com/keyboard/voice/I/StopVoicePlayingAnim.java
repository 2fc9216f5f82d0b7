// Stands in for the emoticon keyboard's callback when recording starts: the app stops its voice-playing animation.
package com.keyboard.voice.I;

public interface StopVoicePlayingAnim {
	void setVoicePlayingAnim();
}
