/*
 * Turns pictures into base64 strings and back. extractFeature shrinks a picture to 32×32, greys it
 * and encodes it as PNG. featureToUrl wraps such a string as a data URL, which CheckActivity later
 * splits at its comma.
 */
package core.data.state;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图像特征：缩放到固定大小的灰度图，以 base64 PNG 表示
 */
public class ImageFeatureUtil {

	public static final int SIZE = 32;

	public static String extractFeature(Bitmap bitmap) {
		Bitmap small = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);
		Bitmap grey = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				int c = small.getPixel(x, y);
				// Integer luma with weights per thousand: pure red 255 gives 76245 / 1000 = 76.
				int g = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
				grey.setPixel(x, y, Color.rgb(g, g, g));
			}
		}
		return encode(grey, Bitmap.CompressFormat.PNG);
	}

	public static String extractFeature(String base64) {
		return extractFeature(decode(base64));
	}

	public static String featureToUrl(String feature) {
		return "data:image/png;base64," + feature;
	}

	public static String encode(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		// NO_WRAP keeps the string on one line; decode reads it with DEFAULT, which also accepts
		// wrapped input.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap decode(String base64) {
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
