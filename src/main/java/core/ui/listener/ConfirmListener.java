/*
 * Uploads anyway: stores the 32×32 feature of the previewed bitmap in AppState.imageFeature and
 * finishes with RESULT_OK and no data. GeneralCameraActity then returns its own result intent.
 */
package core.ui.listener;

import android.app.Activity;
import android.view.View;

import com.example.jy_ewm.ShowPictureActivity;

import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;

/**
 * 相似度过低时仍然上传
 */
public class ConfirmListener implements View.OnClickListener {

	public ShowPictureActivity activity;

	public ConfirmListener(ShowPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AppState.imageFeature = ImageFeatureUtil.extractFeature(activity.bitmap);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
