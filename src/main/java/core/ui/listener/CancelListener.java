/*
 * Hands the tap to ShowPictureActivity.discard and leaves what happens to the picture to that
 * activity.
 */
package core.ui.listener;

import android.view.View;

import com.example.jy_ewm.ShowPictureActivity;

/**
 * 相似度过低时取消上传：丢弃图片
 */
public class CancelListener implements View.OnClickListener {

	public ShowPictureActivity activity;

	public CancelListener(ShowPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.discard();
	}
}
