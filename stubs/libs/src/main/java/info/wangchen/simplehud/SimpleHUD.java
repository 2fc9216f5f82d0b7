// Stands in for SimpleHUD (info.wangchen.simplehud): one dialog at a time, either a spinner with a message until
// dismiss(), or a short error/success message that closes itself.
package info.wangchen.simplehud;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleHUD {
	private static Dialog dialog;

	public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
		show(context, msg, cancelable, true);
	}

	public static void showErrorMessage(Context context, String msg) {
		showBriefly(context, "✕ " + msg);
	}

	public static void showSuccessMessage(Context context, String msg) {
		showBriefly(context, "✓ " + msg);
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException ignored) {
				// its window is already gone
			}
			dialog = null;
		}
	}

	private static void showBriefly(Context context, String msg) {
		show(context, msg, true, false);
		final Dialog shown = dialog;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog == shown) {
					dismiss();
				}
			}
		}, 1500);
	}

	private static void show(Context context, String msg, boolean cancelable, boolean spinner) {
		dismiss();
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		box.setPadding(pad, pad, pad, pad);
		if (spinner) {
			box.addView(new ProgressBar(context));
		}
		TextView text = new TextView(context);
		text.setText(msg);
		box.addView(text);
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(box);
		d.setCancelable(cancelable);
		try {
			d.show();
			dialog = d;
		} catch (RuntimeException ignored) {
			// not an activity context, or the activity is finishing: nothing to show on
		}
	}
}
