/*
 * Tests MainActivity's portal bridge and device features: the page load and URL routing, setconfig
 * and getconfig, facereg, location reporting, map navigation, coordinate conversion, the double
 * back press, the GPS switch prompt and download links. Location reaches the app through the
 * LocationClient stub, which forwards Android GPS updates, so the test simulates a GPS fix
 * instead. Face results come from the FaceEngine stub, which counts any picture that is not one
 * flat colour as a face.
 */
package com.example.jy_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.baidu.mapapi.model.LatLng;

import core.common.tools.util.AppUtils;
import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

	/** A picture of two colours, with no code. */
	static Bitmap photo() {
		// 40 x 30 pixels, with the left half gray and the right half another colour. Because it is
		// not one flat colour, the FaceEngine stub finds a face in it, and it holds no code.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				bitmap.setPixel(x, y, x < 20 ? Color.GRAY : Color.rgb(200, 150, 100));
			}
		}
		return bitmap;
	}

	@Test
	public void startLoadsThePortalWithItsBridge() {
		MainActivity main = main();
		assertEquals("https://portal.example/", shadowOf(main.webView).getLastLoadedUrl());
		assertTrue(shadowOf(main.webView).getJavascriptInterface("Android") instanceof MainActivity.JavascriptBridge);
		// 0 is ErrorInfo.MOK, the value the stub engine's init always returns.
		assertEquals(0, main.engineInitCode);
		// The first start stores a 12-character UUID in the config preferences.
		assertEquals(12, main.getSharedPreferences("config", 0).getString("UUID", "").length());
		// An https link on the portal stays inside the WebView (false), while a tel: link is
		// handed to an outside activity (true).
		assertFalse(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, "https://portal.example/a"));
		assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, "tel:10086"));
		assertEquals("tel:10086", nextStarted(main).getDataString());
	}

	@Test
	public void setconfigThenGetconfig() throws Exception {
		MainActivity main = main();
		call(main, "setconfig", "{\"key\":\"server\",\"value\":\"a'1\"}");
		call(main, "getconfig", "{\"key\":\"server\"}");
		// The apostrophe in the value comes back intact, and the answer's keys run func, then
		// result.
		assertEquals("{\"func\":\"getconfig\",\"result\":\"a'1\"}", answer(main).toString());
		call(main, "getconfig", "{\"key\":\"Version\"}");
		assertEquals("1.0", answer(main).getString("result"));
	}

	@Test
	public void faceregFindsOneFaceOrNone() throws Exception {
		MainActivity main = main();
		// The two-colour photo is answered OK, and the blank qr() picture is answered Err.
		call(main, "facereg", new JSONObject().put("image", ImageFeatureUtil.encode(photo(), Bitmap.CompressFormat.PNG)).toString());
		assertEquals("OK", answer(main).getString("result"));
		call(main, "facereg", new JSONObject().put("image", ImageFeatureUtil.encode(qr(), Bitmap.CompressFormat.PNG)).toString());
		assertEquals("Err", answer(main).getString("result"));
	}

	@Test
	public void locationIsReportedUntilStopped() throws Exception {
		MainActivity main = main();
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		call(main, "startlocation", "{}");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		fix.setAccuracy(12);
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The fix is simulated on the GPS provider, the one the LocationClient stub listens to.
		// Idling the main looper then delivers it.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"func\":\"startlocation\",\"result\":\"OK\",\"longitude\":114.25,\"latitude\":30.5,\"accuracy\":12}",
				answer(main).toString());
		call(main, "stoplocation", "{}");
		// stoplocation sets locationClient to null.
		assertNull(main.locationClient);
	}

	@Test
	public void navigateOffersInstalledMapsOrNone() throws Exception {
		MainActivity main = main();
		String route = "{\"destination\":\"A\",\"longitude\":116.404,\"latitude\":39.915,\"type\":\"1\"}";
		call(main, "navigate", route);
		// With no map app installed, navigate shows only the 未安装地图应用 toast.
		assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());
		for (String name : new String[] {"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(main.getPackageManager()).installPackage(info);
		}
		call(main, "navigate", route);
		// With both apps installed, a chooser lists 百度地图 and 高德地图 in that order.
		assertTrue(dialogText().contains("请选择地图\n百度地图\n高德地图"));
		tap("高德地图");
		// The Amap route URI carries the destination 39.915, 116.404 already converted, with the
		// same numbers that convertCoordinateGivesGcj02 checks.
		assertEquals("amapuri://route/plan/?dlat=39.90865673957631&dlon=116.39762729119315&dname=A&dev=0&t=0",
				nextStarted(main).getDataString());
	}

	@Test
	public void convertCoordinateGivesGcj02() {
		// Input 39.915, 116.404 gives 39.90865673957631, 116.39762729119315, each checked to
		// within 1e-9.
		LatLng gcj = AppUtils.convertCoordinate(new LatLng(39.915, 116.404));
		assertEquals(39.90865673957631, gcj.latitude, 1e-9);
		assertEquals(116.39762729119315, gcj.longitude, 1e-9);
	}

	@Test
	public void backTwiceWithinThreeSecondsEnds() {
		MainActivity main = main();
		// The first back press toasts 再按一次退出 without finishing. A second press straight after it
		// finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void gpsSwitchedOffAsksForSettings() {
		MainActivity main = main();
		LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// Switching GPS off brings a dialog whose 确定 opens the location source settings for a
		// result. Switching it back on toasts GPS定位服务已开启.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		tap("确定");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GPS定位服务已开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadLinkOpensOutside() {
		MainActivity main = main();
		// A download from the WebView is handed to an ACTION_VIEW intent carrying the same URL.
		shadowOf(main.webView).getDownloadListener().onDownloadStart("https://portal.example/a.pdf", "", "", "application/pdf", 10);
		Intent intent = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://portal.example/a.pdf", intent.getDataString());
	}
}
