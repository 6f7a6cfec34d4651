/*
 * Finishes the given activity on tap; DisagreeListener reuses it unchanged.
 */
package core.ui.listener;

import android.app.Activity;
import android.view.View;

/**
 * 确定后结束当前界面
 */
public class OkListener implements View.OnClickListener {

	public Activity activity;

	public OkListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
