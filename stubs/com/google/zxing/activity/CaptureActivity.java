/* Stand-in for the scanner screen of a zxing Android module that no registry serves: takes a picture
 * through the camera app as the app's capture screens do and decodes it with zxing core. */
package com.google.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.example.jy_ewm.GeneralCameraActity;
import com.google.zxing.Result;

public class CaptureActivity extends GeneralCameraActity {

	@Override
	public void onPicture(Bitmap bitmap) {
		Result code = readCode(bitmap);
		if (code != null) {
			setResult(RESULT_OK, new Intent().putExtra("code", code.getText()));
		}
		finish();
	}
}
