/*
 * Holds process-wide static state passed between screens, plus device and environment queries.
 * deliver fills imageBase64 and a cancel clears it. CameraActivity and ConfirmListener set
 * imageFeature, RecordActivity sets recordPath, and PreviewActivity compares photos against
 * faceFeature. secret is handed to the jycv engine before CheckActivity compares.
 */
package core.data.state;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.arcsoft.face.FaceFeature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 应用运行状态与设备信息
 */
public class AppState {

	public static String secret;
	public static String imageBase64;
	public static String imageFeature;
	public static String recordPath;
	public static FaceFeature faceFeature;

	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			// Stops at the first permission not granted; an empty array gives true.
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network yields null, which is reported as false.
		return info != null && info.isConnected();
	}

	public static String getRegistrationId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceIdPrefix() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceIdSuffix() {
		return Build.MODEL;
	}

	public static String readStream(InputStream is) throws IOException {
		try {
			// Reads to the end as UTF-8; the finally closes the stream whether reading succeeds or
			// throws.
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			is.close();
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
