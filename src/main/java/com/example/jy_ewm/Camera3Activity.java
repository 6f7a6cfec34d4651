/*
 * Uploads and previews the cropped QR feature instead of the whole photo.
 */
package com.example.jy_ewm;

import android.graphics.Bitmap;

/**
 * 任意二维码的标签采集，上传特征图
 */
public class Camera3Activity extends CameraActivity {

	@Override
	public void onFeature(Bitmap picture, Bitmap feature) {
		deliver(feature, feature, 100);
	}
}
