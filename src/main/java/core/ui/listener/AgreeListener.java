/*
 * Saves AGREE=true in the privacy preferences with a synchronous commit, so the recreated activity
 * already reads the agreement when it starts again.
 */
package core.ui.listener;

import android.app.Activity;
import android.view.View;

/**
 * 同意隐私政策：记录后按再次启动的流程继续
 */
public class AgreeListener implements View.OnClickListener {

	public Activity activity;

	public AgreeListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.getSharedPreferences("privacy", Activity.MODE_PRIVATE).edit().putBoolean("AGREE", true).commit();
		activity.recreate();
	}
}
