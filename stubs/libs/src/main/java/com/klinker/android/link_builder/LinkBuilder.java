// Stands in for link_builder's LinkBuilder: colours every occurrence of each link's text in a TextView and makes it
// clickable, keeping the spans the text already has.
package com.klinker.android.link_builder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LinkBuilder {
	private final TextView textView;
	private final List<Link> links = new ArrayList<Link>();

	private LinkBuilder(TextView textView) {
		this.textView = textView;
	}

	public static LinkBuilder on(TextView textView) {
		return new LinkBuilder(textView);
	}

	public LinkBuilder addLink(Link link) {
		links.add(link);
		return this;
	}

	public void build() {
		SpannableString s = new SpannableString(textView.getText());
		String text = s.toString();
		for (final Link link : links) {
			if (link.text == null || link.text.isEmpty()) {
				continue;
			}
			for (int i = text.indexOf(link.text); i >= 0; i = text.indexOf(link.text, i + link.text.length())) {
				s.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (link.clickListener != null) {
							link.clickListener.onClick(link.text);
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						if (link.textColor != 0) {
							ds.setColor(link.textColor);
						}
					}
				}, i, i + link.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(s);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
