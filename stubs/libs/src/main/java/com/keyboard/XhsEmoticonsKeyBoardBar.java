// Stands in for the XhsEmoticonsKeyboard bar (fork with voice): an edit row (voice, text field, faces, "+", send)
// over a panel showing the emoticon pages, the views given to add(), or the hold-to-talk button. Built in code;
// et_chat and lin_keboard_border take the app's ids of those names when it defines them.
package com.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.EmoticonsRexgexUtils;
import com.keyboard.view.EmoticonsPageView;
import com.keyboard.view.EmoticonsToolBarView;
import com.keyboard.view.I.IView;
import com.keyboard.view.I.OnMyKeyListner;
import com.keyboard.view.I.VoiceOnTouch;
import com.keyboard.voice.AudioRecordButton;

public class XhsEmoticonsKeyBoardBar extends LinearLayout implements View.OnClickListener {

	public interface KeyBoardBarViewListener {
		/** state 1: a panel is showing, height its height; state 0: none */
		void OnKeyBoardStateChange(int state, int height);

		void OnSendBtnClick(String msg);

		void OnVideoBtnClick();

		void OnMultimediaBtnClick();
	}

	public final EditText et_chat;
	public final LinearLayout lin_keboard_border;
	public final Button btn_multimedia;
	public final AudioRecordButton djBtn;
	/** The panel under the edit row. */
	public final View mAutoHeightLayoutView;

	private final Button btnVoice;
	private final Button btnFace;
	private final Button btnSend;
	private final FrameLayout panel;
	private final LinearLayout facePanel;
	private final FrameLayout appsPanel;
	private final EmoticonsPageView pageView;
	private final EmoticonsToolBarView toolBarView;
	private View shown;
	private KeyBoardBarViewListener listener;

	public XhsEmoticonsKeyBoardBar(Context context) {
		this(context, null);
	}

	public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		lin_keboard_border = new LinearLayout(context);
		lin_keboard_border.setGravity(Gravity.CENTER_VERTICAL);
		btnVoice = button("语音");
		et_chat = new EditText(context);
		lin_keboard_border.addView(et_chat, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		btnFace = button("表情");
		btn_multimedia = button("+");
		btnSend = button("发送");
		addView(lin_keboard_border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		pageView = new EmoticonsPageView(context);
		toolBarView = new EmoticonsToolBarView(context);
		facePanel = new LinearLayout(context);
		facePanel.setOrientation(VERTICAL);
		facePanel.addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		facePanel.addView(toolBarView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
		appsPanel = new FrameLayout(context);
		djBtn = new AudioRecordButton(context);
		panel = new FrameLayout(context);
		panel.addView(facePanel);
		panel.addView(appsPanel);
		panel.addView(djBtn, new FrameLayout.LayoutParams(dp(160), dp(160), Gravity.CENTER));
		panel.setVisibility(GONE);
		mAutoHeightLayoutView = panel;
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, dp(230)));

		useAppId(et_chat, "et_chat");
		useAppId(lin_keboard_border, "lin_keboard_border");
		toolBarView.addOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
			@Override
			public void onToolBarItemClick(int position) {
				pageView.showSet(position);
			}
		});
		pageView.setOnDeleteClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				del();
			}
		});
		pageView.addIViewListener(new IView() {
			@Override
			public void onItemClick(EmoticonBean bean) {
				if (bean.getEventType() != 2L) {
					insertFace(bean.getContent());
				}
			}

			@Override
			public void onItemDisplay(EmoticonBean bean) {
			}

			@Override
			public void onPageChangeTo(int position) {
			}
		});
	}

	private Button button(String text) {
		Button b = new Button(getContext());
		b.setText(text);
		// a button's default minimum width would leave the text field no room
		b.setMinWidth(0);
		b.setMinimumWidth(0);
		b.setOnClickListener(this);
		lin_keboard_border.addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return b;
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private void useAppId(View view, String name) {
		int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
		if (id != 0) {
			view.setId(id);
		}
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		pageView.setSets(builder.getEmoticonSetBeanList());
		toolBarView.setSets(builder.getEmoticonSetBeanList());
	}

	/** Group and one-to-one chats use the same bar here. */
	public void setBooleanTribu(boolean tribu) {
	}

	public void setmVoiceOnTouch(VoiceOnTouch voiceOnTouch) {
		djBtn.setVoiceOnTouch(voiceOnTouch);
	}

	public void setMyKeyListner(final OnMyKeyListner keyListner) {
		et_chat.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				keyListner.onkey(v, keyCode, event);
				return false;
			}
		});
	}

	public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
		this.listener = listener;
	}

	public EmoticonsToolBarView getEmoticonsToolBarView() {
		return toolBarView;
	}

	public EmoticonsPageView getEmoticonsPageView() {
		return pageView;
	}

	/** Adds a view at the left (or right) end of the emoticon tool bar. */
	public void addFixedView(View view, boolean isRight) {
		toolBarView.addFixedView(view, isRight);
	}

	/** Adds a view to the panel the "+" button shows. */
	public void add(View view) {
		appsPanel.addView(view);
	}

	/** Shows the emoticon panel at this set. */
	public void show(int position) {
		pageView.showSet(position);
		showPanel(facePanel);
	}

	public void hideAutoView() {
		if (panel.getVisibility() != GONE) {
			panel.setVisibility(GONE);
			if (listener != null) {
				listener.OnKeyBoardStateChange(0, 0);
			}
		}
	}

	/** Hides the panel if it shows the hold-to-talk button. */
	public void setVoiceGroupHide() {
		if (shown == djBtn) {
			hideAutoView();
		}
	}

	public void clearEditText() {
		et_chat.setText("");
	}

	/** Deletes what is before the cursor: a whole "[tag]" or one character. */
	public void del() {
		Editable text = et_chat.getText();
		int end = et_chat.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - Character.charCount(Character.codePointBefore(text, end));
		if (text.charAt(end - 1) == ']') {
			int open = text.toString().lastIndexOf('[', end - 1);
			if (open >= 0 && text.toString().indexOf(']', open) == end - 1) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	private void insertFace(String content) {
		if (content == null) {
			return;
		}
		SpannableStringBuilder face = new SpannableStringBuilder(content);
		EmoticonsRexgexUtils.setTextFace(getContext(), et_chat, content, face, -2, -2);
		et_chat.getText().insert(Math.max(0, et_chat.getSelectionStart()), face);
	}

	private void showPanel(View which) {
		for (int i = 0; i < panel.getChildCount(); i++) {
			panel.getChildAt(i).setVisibility(panel.getChildAt(i) == which ? VISIBLE : GONE);
		}
		shown = which;
		panel.setVisibility(VISIBLE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
		}
		if (listener != null) {
			listener.OnKeyBoardStateChange(1, panel.getLayoutParams().height);
		}
	}

	private void toggle(View which) {
		if (shown == which && panel.getVisibility() == VISIBLE) {
			hideAutoView();
		} else {
			showPanel(which);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSend) {
			if (listener != null) {
				listener.OnSendBtnClick(et_chat.getText().toString());
			}
		} else if (v == btnFace) {
			toggle(facePanel);
		} else if (v == btnVoice) {
			toggle(djBtn);
		} else if (v == btn_multimedia) {
			toggle(appsPanel);
			if (listener != null) {
				listener.OnMultimediaBtnClick();
			}
		}
	}
}
