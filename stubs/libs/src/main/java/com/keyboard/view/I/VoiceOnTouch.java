// Stands in for the emoticon keyboard's voice listener: a finished hold-to-talk recording.
package com.keyboard.view.I;

public interface VoiceOnTouch {
	void getVoiceTimeAndPath(float seconds, String filePath);
}
