/*
 * Shows a small popup menu with copy and delete actions below an anchor view. It wraps an inflated
 * or supplied layout in a PopupWindow. showBelowView chooses which buttons appear, shows the
 * border between them only when both are visible, and drops the window down from the anchor. A
 * click on either button dismisses the window and reports 0 for copy or 1 for delete to the
 * registered OnActionItemClickListener, which must be set before any click.
 */
package com.galnolia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galnolia.R;

public class BubbleView implements View.OnClickListener {

    private Context context;
    private View convertView;
    private int animationStyle;
    private PopupWindow pw;
    private ImageView image;
    private int rootWidth = 0;
    private View copybtn;
    private View deleteBtn;
    private OnActionItemClickListener onActionItemClickListener;
    protected WindowManager mWindowManager;

    /**
     * Inflates the menu and wires up its copy and delete buttons.
     */
    public BubbleView(Context c, int resource) {
        context = c;
        convertView = View.inflate(c, resource, null);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        copybtn = convertView.findViewById(R.id.chat_copy_menu);
        copybtn.setOnClickListener(this);
        deleteBtn = convertView.findViewById(R.id.chat_delete_menu);
        deleteBtn.setOnClickListener(this);
    }

    /**
     * Uses a layout the caller already holds. mWindowManager stays null when this constructor is
     * used.
     */
    public BubbleView(Context c, View convertView) {
        context = c;
        this.convertView = convertView;
        copybtn = convertView.findViewById(R.id.chat_copy_menu);
        copybtn.setOnClickListener(this);
        deleteBtn = convertView.findViewById(R.id.chat_delete_menu);
        deleteBtn.setOnClickListener(this);
    }

    public void showBelowView(View view, boolean CanceledOnTouchOutside, int xoff, int yoff, int copyTag, int deleteTag) {
        // A call made while the popup is showing is ignored, so the earlier tags and offsets stay
        // in effect.
        if (pw != null && pw.isShowing()) {
            // 不需要重复显示
            return;
        }
        // A new PopupWindow is built for each showing. The final true makes it focusable, so it
        // takes touch and key input.
        pw = new PopupWindow(convertView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Looked up again for each showing, because marlert reads this view's layout params.
        image = (ImageView) convertView.findViewById(R.id.triangle);
        pw.setOutsideTouchable(CanceledOnTouchOutside);
        // An animationStyle of 0, the field's default, keeps the window's own animation.
        if (0 != animationStyle) {
            pw.setAnimationStyle(animationStyle);
        }
        hideShow(copyTag, deleteTag);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        pw.setBackgroundDrawable(new ColorDrawable(0));
        marlert(view, xoff);
        // xoff and yoff shift the popup from the anchor's bottom-left corner.
        pw.showAsDropDown(view, xoff, yoff);
        pw.getWidth();
    }

    /**
     * A copyTag of 0 shows copy and a deleteTag of 1 shows delete. Any other value hides that button.
     */
    private void hideShow(int copyTag, int deleteTag) {
        switch (copyTag) {
            case 0:
                copybtn.setVisibility(View.VISIBLE);
                break;
            default:
                copybtn.setVisibility(View.GONE);
                break;
        }
        switch (deleteTag) {
            case 1:
                deleteBtn.setVisibility(View.VISIBLE);
                break;
            default:
                deleteBtn.setVisibility(View.GONE);
                break;
        }
        // Example: copyTag 0 with deleteTag 1 shows both buttons and the border. copyTag 0 with
        // deleteTag 0 shows only copy, without the border.
        if ((copybtn.getVisibility()==View.VISIBLE)&&(deleteBtn.getVisibility()==View.VISIBLE)) convertView.findViewById(R.id.chat_menu_border).setVisibility(View.VISIBLE);
        else convertView.findViewById(R.id.chat_menu_border).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // One handler serves both buttons, so the clicked view's id picks the action. Any other id
        // is ignored.
        switch (view.getId()) {
            case R.id.chat_copy_menu:
                pw.dismiss();
                onActionItemClickListener.onItemClick(0);
                break;
            case R.id.chat_delete_menu:
                pw.dismiss();
                onActionItemClickListener.onItemClick(1);
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect at the next showBelowView. A value of 0 keeps the default animation.
     */
    public void setAnimation(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public View getBelowView() {
        return convertView;
    }

    public void dismissBelowView() {
        // Does nothing before the first showing, while pw is still null.
        if (pw != null) {
            pw.dismiss();
        }
    }

    private void marlert(View anchor, int xoff) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
    }

    public void setOnActionItemClickListener(OnActionItemClickListener onActionItemClickListener) {
        this.onActionItemClickListener = onActionItemClickListener;
    }

    public interface OnActionItemClickListener {
        public void onItemClick(int pos);
    }
}
