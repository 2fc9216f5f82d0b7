// Stand-in for ShareSDK's AuthorizeAdapter (customises the authorization page). The stand-in never opens an
// authorization page, so onCreate is never called and the page has no title or body (null).
package cn.sharesdk.framework.authorize;

import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	public void hideShareSDKLogo() {
	}

	public void disablePopUpAnimation() {
	}

	public TitleLayout getTitleLayout() {
		return null;
	}

	public View getBodyView() {
		return null;
	}
}
