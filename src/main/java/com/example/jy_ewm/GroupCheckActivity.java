/*
 * Delivers the photo when the multi reader finds at least one QR code. The decoded results are
 * discarded, and NotFoundException finishes with no result.
 */
package com.example.jy_ewm;

import android.graphics.Bitmap;

import com.google.zxing.NotFoundException;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

/**
 * 成组标签：图片中至少有一个二维码
 */
public class GroupCheckActivity extends GeneralCameraActity {

	@Override
	public void onPicture(Bitmap bitmap) {
		try {
			new QRCodeMultiReader().decodeMultiple(binary(bitmap));
			deliver(bitmap, bitmap, 100);
		} catch (NotFoundException e) {
			finish();
		}
	}
}
