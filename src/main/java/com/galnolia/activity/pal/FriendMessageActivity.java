/*
 * An activity that only runs its base class's creation step and adds no layout or behavior of its
 * own.
 */
package com.galnolia.activity.pal;

import android.os.Bundle;

import com.galnolia.BaseTwoActivity;

public class FriendMessageActivity extends BaseTwoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
