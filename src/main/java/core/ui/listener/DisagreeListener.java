/*
 * Only inherits OkListener, so declining just finishes the activity.
 */
package core.ui.listener;

import android.app.Activity;

/**
 * 不同意隐私政策：退出
 */
public class DisagreeListener extends OkListener {

	public DisagreeListener(Activity activity) {
		super(activity);
	}
}
