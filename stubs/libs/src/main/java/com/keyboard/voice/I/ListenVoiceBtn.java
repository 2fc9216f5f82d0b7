// Stands in for the emoticon keyboard's "voice is playing" listener (implemented and called by the app).
package com.keyboard.voice.I;

public interface ListenVoiceBtn {
	void setListenVoiceBtn(boolean flag);
}
