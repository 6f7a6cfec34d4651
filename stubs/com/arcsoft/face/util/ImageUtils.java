/* Stand-in for the ArcSoft face SDK (a vendor's native engine, not served): only the members the app calls. */
package com.arcsoft.face.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {

	/** Crops the width to a multiple of four and the height to a multiple of two. */
	public static Bitmap alignBitmapForBgr24(Bitmap bitmap) {
		int width = bitmap.getWidth() & ~3;
		int height = bitmap.getHeight() & ~1;
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, 0, 0, width, height);
	}

	/** Pixels as B, G, R bytes, row by row. */
	public static byte[] bitmapToBgr24(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] data = new byte[pixels.length * 3];
		for (int i = 0; i < pixels.length; i++) {
			data[i * 3] = (byte) Color.blue(pixels[i]);
			data[i * 3 + 1] = (byte) Color.green(pixels[i]);
			data[i * 3 + 2] = (byte) Color.red(pixels[i]);
		}
		return data;
	}
}
