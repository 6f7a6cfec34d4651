/*
 * firstCode holds the first photo's QR text across two captures in one activity. Only a second
 * photo whose text matches is delivered; a missing or differing code finishes with no result.
 */
package com.example.jy_ewm;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * 双重核验：先后两张图片须读出同一二维码，上传第二张
 */
public class DoubleVerifyActivity extends GeneralCameraActity {

	public String firstCode;

	@Override
	public void onPicture(Bitmap bitmap) {
		Result code = readCode(bitmap);
		if (code == null) {
			finish();
		} else if (firstCode == null) {
			firstCode = code.getText();
			takePicture();
		} else if (firstCode.equals(code.getText())) {
			deliver(bitmap, bitmap, 100);
		} else {
			finish();
		}
	}
}
