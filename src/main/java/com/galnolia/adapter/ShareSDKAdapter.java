/*
 * Customizes the ShareSDK authorization page when it is created. It hides the logo, turns the
 * title bar gray and centers its title. It then replaces the pop-up animation with a one-second
 * slide applied to the body's parent view.
 */
package com.galnolia.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**定制分享授权页面的标题栏与进入动画**/
public class ShareSDKAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        hideShareSDKLogo();
        TitleLayout llTitle = getTitleLayout();
        llTitle.setBackgroundColor(Color.GRAY);
        llTitle.getTvTitle().setGravity(Gravity.CENTER);
        disablePopUpAnimation();
        View rv = (View) getBodyView().getParent();
        // Slides in horizontally from one full width to the left (-1) to its resting place (0),
        // with no vertical movement.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        ta.setDuration(1000);
        rv.setAnimation(ta);
    }
}
