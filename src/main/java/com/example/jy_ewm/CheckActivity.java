/*
 * Compares a new photo with a reference image. takePicture first loads the reference, either from
 * a URL on a background thread or inline from a data URL, and only then runs the base capture.
 * onPicture compares the reference with the photo's QR crop, or with the whole photo when no code
 * is found. It writes the qrcode, percent and result extras before delivering.
 */
package com.example.jy_ewm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.Result;
import com.jycv;

import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图像比对：新图片（有二维码时取其区域）与样本比对，预览显示相似度
 */
public class CheckActivity extends GeneralCameraActity {

	public Bitmap reference;

	@Override
	public void takePicture() {
		// Always previews, so the user sees the similarity percent whatever the caller asked.
		preview = true;
		final String image = getIntent().getStringExtra("imageurl");
		if ("url".equals(getIntent().getStringExtra("imagetype"))) {
			new Thread(() -> {
				try (InputStream in = new URL(image).openStream()) {
					reference = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Runs even when loading failed; onPicture then finds reference null and finishes.
				runOnUiThread(super::takePicture);
			}).start();
		} else {
			// feature 为 data: URL，base64 为图片本身
			reference = ImageFeatureUtil.decode(image.substring(image.indexOf(',') + 1));
			super.takePicture();
		}
	}

	@Override
	public void onPicture(Bitmap bitmap) {
		if (reference == null) {
			finish();
			return;
		}
		Result code = readCode(bitmap);
		Bitmap feature = code == null ? bitmap : CameraActivity.cutFeature(bitmap, code, 150);
		jycv engine = ((MyApplication) getApplication()).instance;
		engine.e(getIntent().getDoubleExtra("length", 0.5), getIntent().getDoubleExtra("angle", 1.5),
				getIntent().getDoubleExtra("weight", 0), getIntent().getIntExtra("inclination", 4), AppState.secret);
		int percent = engine.compare(reference, feature);
		result.putExtra("qrcode", code == null ? getIntent().getStringExtra("qrcode") : code.getText());
		result.putExtra("percent", percent);
		// 80 is the pass mark: 80 gives OK, 79 gives Err.
		result.putExtra("result", percent >= 80 ? "OK" : "Err");
		deliver(bitmap, bitmap, percent);
	}
}
