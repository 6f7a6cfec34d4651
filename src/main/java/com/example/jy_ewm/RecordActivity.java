/*
 * Records a video into record.mp4 and bypasses onPicture and deliver. AppState.recordPath gets the
 * path only when the camera app returned OK and wrote a non-empty file, else "". The raw result
 * code is forwarded with no data.
 */
package com.example.jy_ewm;

import android.content.Intent;
import android.provider.MediaStore;

import core.data.state.AppState;

/**
 * 录像：通过相机应用录制，路径存入 AppState.recordPath
 */
public class RecordActivity extends GeneralCameraActity {

	@Override
	public void takePicture() {
		capture(MediaStore.ACTION_VIDEO_CAPTURE, "record.mp4");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean recorded = resultCode == RESULT_OK && file.length() > 0;
		AppState.recordPath = recorded ? file.getPath() : "";
		setResult(resultCode);
		finish();
	}
}
