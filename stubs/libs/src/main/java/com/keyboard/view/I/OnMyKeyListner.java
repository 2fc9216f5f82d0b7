// Stands in for the emoticon keyboard's key listener on its edit field.
package com.keyboard.view.I;

import android.view.KeyEvent;
import android.view.View;

public interface OnMyKeyListner {
	void onkey(View view, int keyCode, KeyEvent keyEvent);
}
