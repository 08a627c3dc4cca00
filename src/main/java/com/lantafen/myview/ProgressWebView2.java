/*
 * Adds a horizontal ProgressBar as a child of the WebView itself. The bar is shown while page
 * progress is below 100 and hidden at 100. On every scroll it moves to the scroll offset, so it
 * stays at the visible top instead of scrolling away with the content.
 */
package com.lantafen.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin horizontal ProgressBar at its top while a page loads. It sets its own
 * WebChromeClient; the screens set their own WebViewClient.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView2 extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView2(Context context) {
		super(context);
		init(context);
	}

	public ProgressWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// This converts 3 dp to pixels and truncates. For example, density 2.0 gives 6 px, and 1.5
		// gives 4 px (4.5 truncated).
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// AbsoluteLayout params are used because WebView places its children by absolute x and y.
		// Those two values are what onScrollChanged rewrites.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setVisibility(View.GONE);
		addView(progressbar);
		// Setting another WebChromeClient on this view would replace this one, and the bar would
		// stop updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载完成后隐藏进度条
				if (newProgress >= 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条随页面滚动保持在顶部
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		// Children of the WebView sit in content coordinates. Setting x and y to the scroll
		// offsets puts the bar back at the visible top-left after each scroll.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
