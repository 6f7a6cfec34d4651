/*
 * Accepts a photo only if it holds a QR code, and, when the caller passes a qrcode extra, only if
 * the code has that exact text; otherwise it finishes with no result. The code area is cropped to
 * a size×size feature and kept as base64 PNG in AppState.imageFeature. Then onFeature decides what
 * deliver uploads and shows.
 */
package com.example.jy_ewm;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;

/**
 * 标签采集：图片中的二维码须为 qrcode，二维码区域裁出并缩放为 size×size 的特征图
 */
public class CameraActivity extends GeneralCameraActity {

	@Override
	public void onPicture(Bitmap bitmap) {
		Result code = readCode(bitmap);
		String qrcode = getIntent().getStringExtra("qrcode");
		if (code == null || (qrcode != null && !qrcode.equals(code.getText()))) {
			finish();
			return;
		}
		Bitmap feature = cutFeature(bitmap, code, getIntent().getIntExtra("size", 150));
		AppState.imageFeature = ImageFeatureUtil.encode(feature, Bitmap.CompressFormat.PNG);
		onFeature(bitmap, feature);
	}

	/**
	 * By default the full photo is uploaded and the crop is previewed.
	 */
	public void onFeature(Bitmap picture, Bitmap feature) {
		deliver(picture, feature, 100);
	}

	/** 二维码区域：定位点外扩四分之一 */
	public static Bitmap cutFeature(Bitmap bitmap, Result code, int size) {
		float left = bitmap.getWidth(), top = bitmap.getHeight(), right = 0, bottom = 0;
		for (ResultPoint point : code.getResultPoints()) {
			left = Math.min(left, point.getX());
			top = Math.min(top, point.getY());
			right = Math.max(right, point.getX());
			bottom = Math.max(bottom, point.getY());
		}
		// Points spanning x 100–300 and y 120–280 give margin 50 and a crop from (50, 70) to (350,
		// 330), 300×260. The crop is clamped to the picture, then scaled to size×size without
		// keeping the aspect ratio.
		float margin = Math.max(right - left, bottom - top) / 4;
		int x = (int) Math.max(0, left - margin);
		int y = (int) Math.max(0, top - margin);
		int width = (int) Math.min(bitmap.getWidth(), right + margin) - x;
		int height = (int) Math.min(bitmap.getHeight(), bottom + margin) - y;
		return Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, x, y, width, height), size, size, true);
	}
}
