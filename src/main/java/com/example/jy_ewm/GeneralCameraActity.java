/*
 * Drives one capture through the system camera app. onCreate calls takePicture, and capture hands
 * the app a content URI for file. onActivityResult decodes the saved image and passes it to the
 * onPicture hook, and deliver stores it as base64 JPEG in AppState.imageBase64. Without preview it
 * finishes with RESULT_OK and result. With preview it writes preview.png, opens
 * ShowPictureActivity and returns result only when that screen answers OK. Subclasses override
 * onPicture or takePicture and may add extras to result.
 */
package com.example.jy_ewm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.RGBLuminanceSource;

import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：通过相机应用取得图片（index 0 后置，1 前置），可先预览再上传。
 * 其他采集界面继承本类，只处理图片的不同部分。
 */
public class GeneralCameraActity extends Activity {

	public static final int CAPTURE_CODE = 1;
	public static final int PREVIEW_CODE = 2;

	public File file;
	public boolean preview;
	/**
	 * Subclasses put extras here; it is returned only on a successful finish.
	 */
	public Intent result = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preview = getIntent().getBooleanExtra("ispreview", false);
		takePicture();
	}

	public void takePicture() {
		capture(MediaStore.ACTION_IMAGE_CAPTURE, "photo.jpg");
	}

	public final void capture(String action, String name) {
		file = new File(getExternalFilesDir(null), name);
		// With the last photo removed, a camera that saves nothing leaves no file, so decodeFile
		// returns null and the screen finishes.
		file.delete();
		// getUriForFile needs a provider declared with this authority whose roots cover the files
		// folder.
		Uri uri = FileProvider.getUriForFile(this, "com.example.jy_ewm.myprovider", file);
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("android.intent.extras.CAMERA_FACING", getIntent().getIntExtra("index", 0));
		// Lets the camera app write through the content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, CAPTURE_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// Any cancel, on the camera or on the preview, clears the upload and finishes with the
			// default RESULT_CANCELED.
			AppState.imageBase64 = "";
			finish();
		} else if (requestCode == PREVIEW_CODE) {
			setResult(RESULT_OK, result);
			finish();
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				finish();
			} else {
				onPicture(bitmap);
			}
		}
	}

	/** 处理拍到的图片；不合要求时直接 finish() */
	public void onPicture(Bitmap bitmap) {
		deliver(bitmap, bitmap, 100);
	}

	/** 交出结果：picture 为上传的图片，shown 为预览显示的图片 */
	public final void deliver(Bitmap picture, Bitmap shown, int percent) {
		AppState.imageBase64 = ImageFeatureUtil.encode(picture, Bitmap.CompressFormat.JPEG);
		if (!preview) {
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		File shownFile = new File(getExternalFilesDir(null), "preview.png");
		// If the preview file cannot be written, the screen finishes without a result even though
		// imageBase64 is already set.
		try (FileOutputStream out = new FileOutputStream(shownFile)) {
			shown.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			finish();
			return;
		}
		Intent intent = new Intent(this, ShowPictureActivity.class);
		intent.putExtra("bitmap", shownFile.getPath());
		intent.putExtra("percent", percent);
		startActivityForResult(intent, PREVIEW_CODE);
	}

	public static BinaryBitmap binary(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
	}

	/** 读取图片中的二维码，没有时返回 null */
	public static Result readCode(Bitmap bitmap) {
		try {
			// ReaderException covers not-found, checksum and format failures, and all of them come
			// back as null.
			return new QRCodeReader().decode(binary(bitmap));
		} catch (ReaderException e) {
			return null;
		}
	}
}
