/*
 * Keeps at most one toast on screen, and converts Baidu map coordinates to GCJ-02.
 */
package core.common.tools.util;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

/**
 * 提示与坐标转换
 */
public class AppUtils {

	public static Toast toast;

	public static void showMessage(Context context, String message) {
		// Cancelling the previous toast makes a new message replace it instead of queueing behind
		// it.
		release();
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void release() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 * 百度坐标（BD-09）转火星坐标（GCJ-02）
	 */
	public static LatLng convertCoordinate(LatLng bd) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = bd.longitude - 0.0065;
		double y = bd.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		// Removes the offsets, perturbs radius and angle, then maps back: sine gives the latitude
		// and cosine the longitude, in LatLng's order.
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
