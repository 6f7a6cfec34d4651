/*
 * A clickable text span that opens the privacy_url string resource with ACTION_VIEW, letting the
 * system pick what shows it.
 */
package core.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.example.jy_ewm.R;

/**
 * 《隐私政策》链接：在浏览器中打开
 */
public class LinkClickListener extends ClickableSpan {

	public Context context;

	public LinkClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_url))));
	}
}
