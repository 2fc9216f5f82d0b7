/*
 * Edits the push-notification settings: a master push switch plus dependent sound and vibration
 * switches. Their values are persisted per userid through UserThisSet. initTogBtn reads the stored
 * flags to set the initial switch states, and the slide listeners write changes back. The flags
 * are stored inverted: turning a switch on saves false and turning it off saves true. When the
 * master switch is off, the sound and vibration switches are forced off, locked and greyed out,
 * and initPush applies the same styling on later toggles.
 */
package com.galnolia.fragment.set;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.data.UserThisSet;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.view.SlideSwitch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FragmentSetMsg extends HandledFragment implements View.OnClickListener {
	@ViewInject(R.id.head_back)
	ImageButton btnBack;
	@ViewInject(R.id.head_title)
	TextView txtTitle;
	@ViewInject(R.id.head_right)
	Button btnRight;
	@ViewInject(R.id.my_set_push_msg)
	SlideSwitch togPush;
	@ViewInject(R.id.my_set_push_sound)
	SlideSwitch togSound;
	@ViewInject(R.id.my_set_push_shock)
	SlideSwitch togShock;
	@ViewInject(R.id.relative_sound)
	RelativeLayout reSound;
	@ViewInject(R.id.relative_shock)
	RelativeLayout reShock;
	@ViewInject(R.id.txt_sound)
	TextView txtSound;
	@ViewInject(R.id.txt_shock)
	TextView txtShock;
	View view;
	@Override
	public boolean onBackPressed() {
		// Always consumes the back press, so the host never handles back itself while this screen
		// is selected.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_my_set_msg, null);
		ViewUtils.inject(this, view);
		// The header's right-hand button is not used on this screen.
		btnRight.setVisibility(View.GONE);
		initView();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Index 6 matches the code that FragmentSetMain sends when the push row is tapped.
		mBackHandledInterface.setSelectedFragment(this, 6);
	}
	
	private void initView() {
		txtTitle.setText(getString(R.string.my_set_push));
		btnBack.setOnClickListener(this);
		initTogBtn();
		// Opening the switch stores false, meaning push is not disabled. initPush(true) then
		// re-enables the two dependent switches.
		togPush.setSlideListener(new SlideSwitch.SlideListener() {
			public void open() {
				UserThisSet.setPush(getActivity(), userid, false);
				initPush(true);
			}

			public void close() {
				UserThisSet.setPush(getActivity(), userid, true);
				initPush(false);
			}

		});
		togShock.setSlideListener(new SlideSwitch.SlideListener() {
			public void open() {
				// As with push, the stored vibration flag is inverted: on saves false and off
				// saves true.
				UserThisSet.setPushShockSet(getActivity()
								.getApplicationContext(), userid, false);
			}

			public void close() {
				UserThisSet.setPushShockSet(getActivity()
								.getApplicationContext(), userid, true);
			}

		});
		
		togSound.setSlideListener(new SlideSwitch.SlideListener() {
			public void open() {
				UserThisSet.setPushAudioSet(getActivity()
								.getApplicationContext(), userid, false);
			}
			public void close() {
				UserThisSet.setPushAudioSet(getActivity()
								.getApplicationContext(), userid, true);
			}
		});
	}

	/**
	 * Because getPush returns true when push is disabled, a false result means the master switch
	 * starts on.
	 */
	private void initTogBtn() {
		boolean isPush = UserThisSet.getPush(getActivity(), userid);
		if (!isPush) {
			togPush.setState(true);
			togSound.setSlideable(true);
			togShock.setSlideable(true);
			boolean isShock = UserThisSet.getPushShockSet(getActivity(), userid);
			boolean isSound = UserThisSet.getPushAudioSet(getActivity(), userid);
			
			// A stored true means vibration is disabled, so the switch is shown off; the sound
			// flag is read the same way below.
			if(isShock){
				togShock.setState(false);
				
			}else {
				togShock.setState(true);
			}
			
			if(isSound){
				togSound.setState(false);
			}else{
				togSound.setState(true);
			}
			
			
		} else {
			togPush.setState(false);
			togSound.setState(false);
			togSound.setSlideable(false);
			togShock.setState(false);
			togShock.setSlideable(false);
			// When push is disabled, both dependent rows get a grey background and grey text and
			// stop accepting slides.
			reSound.setBackgroundColor(Color.parseColor("#e1e1e1"));
			reShock.setBackgroundColor(Color.parseColor("#e1e1e1"));
			txtSound.setTextColor(getResources().getColor(
					R.color.gray_text));
			txtShock.setTextColor(getResources().getColor(
					R.color.gray_text));
		}
	}

	/**
	 * Turning push on sets both dependent switches on and enables them, but does not write their
	 * stored flags. Their saved values can therefore differ from what is shown until the user
	 * slides them.
	 */
	private void initPush(boolean ischeck) {
		if (ischeck) {
			togShock.setState(true);
			togSound.setState(true);
			togSound.setSlideable(true);
			togShock.setSlideable(true);
			reSound.setBackgroundColor(getResources().getColor(
					R.color.white));
			reShock.setBackgroundColor(getResources().getColor(
					R.color.white));
			txtSound.setTextColor(getResources().getColor(
					R.color.light3gray));
			txtShock.setTextColor(getResources().getColor(
					R.color.light3gray));
		} else {
			togSound.setState(false);
			togSound.setSlideable(false);
			togShock.setState(false);
			togShock.setSlideable(false);
			reSound.setBackgroundColor(Color.parseColor("#e1e1e1"));
			reShock.setBackgroundColor(Color.parseColor("#e1e1e1"));
			txtSound.setTextColor(getResources().getColor(
					R.color.gray_text));
			txtShock.setTextColor(getResources().getColor(
					R.color.gray_text));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// Passes this fragment with code 6 and false, the same pattern the other settings
			// screens use for their back buttons.
			actiontListener.onAction(this, 6, false);
			break;
		}
	}

}
