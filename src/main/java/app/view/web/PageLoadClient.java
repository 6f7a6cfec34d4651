/*
 * Lets the WebView load http and https links itself, and hands every other scheme, such as tel:,
 * to whatever activity handles ACTION_VIEW for it.
 */
package app.view.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页在本容器中打开，其他协议交给系统
 */
public class PageLoadClient extends WebViewClient {

	public Context context;

	public PageLoadClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// true tells the WebView the URL was handled, so it does not try to load it itself.
		return true;
	}
}
