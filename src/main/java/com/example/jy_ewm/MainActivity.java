/*
 * Hosts a web page in a WebView and serves as its native back end. The page calls callCapture on
 * the object exposed as "Android" with a JSON command, and the activity replies by running
 * javascript:BackMessage('...') with a JSON object whose "func" names the command. Some commands
 * answer at once, such as config reads and face registration. Others start a camera, scanner or
 * check screen whose result returns through onActivityResult and static fields of AppState, or
 * start location updates that report every fix. Update-check and APK-download threads send
 * numbered messages to a main-thread Handler and share updateInfo, downloadProgress and
 * downloadCancelled with it.
 */
package com.example.jy_ewm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import core.common.tools.util.AppUtils;

import app.view.web.PageLoadClient;
import app.view.web.UpdateClickListener;
import app.view.web.dialog.MapNavigator;
import core.ui.listener.dialog.AlertDialogBuilder;
import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;
import app.core.data.xml.UpdateXmlParser;

import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.arcsoft.face.util.ImageUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends Activity {

	public static final int ZERO_CODE = 0;
	/**
	 * web容器
	 */
	public WebView webView;


	/**
	 * Back presses counted within the current 3000 ms window; onKeyDown finishes the activity on
	 * the second press.
	 */
	public int backPressCount = 0;
	public long lastBackPressTime;

	public GpsStateReceiver gpsReceiver;
	public FaceEngine faceEngine;
	/**
	 * Result of FaceEngine.init, kept at -1 until onCreate runs; detectStoredFace uses faceEngine
	 * regardless of this value.
	 */
	public int engineInitCode = -1;
	/**
	 * Percentage from 0 to 100 written by ApkDownloadThread and read by the handler on message 1.
	 */
	public int downloadProgress;
	public String apkDirectory;
	/**
	 * Map parsed from the update XML; "version", "url" and "name" are the keys read by the update
	 * and install code.
	 */
	public HashMap<String,String> updateInfo;
	public ProgressBar progressBar;
	public AlertDialogBuilder progressDialog;
	/**
	 * Checked after each written chunk in ApkDownloadThread, so setting it stops the download loop
	 * at the next check.
	 */
	public boolean downloadCancelled = false;
	/**
	 * Last fix from BaiduLocationListener; stays 0.0 until the first location arrives.
	 */
	public double latitude = 0.0;
	public double longitude = 0.0;
	public LocationClient locationClient;
	public BaiduLocationListener locationListener = new BaiduLocationListener();
	public String gpsProviderAction = LocationManager.PROVIDERS_CHANGED_ACTION;

	/**
	 * Created during activity construction, so it runs on the main thread and lets worker threads
	 * touch UI. Message codes: 0 shows the update prompt, 1 refreshes the progress bar, 2 installs
	 * the APK, 3 means no update and does nothing, and 4 reports a download error.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					AlertDialogBuilder dialog = new AlertDialogBuilder(MainActivity.this);
					dialog.build();
					dialog.setTitle(getString(R.string.update_tips));
					dialog.setMessage(getString(R.string.new_version));
					// The update prompt cannot be dismissed with back or an outside touch, so only
					// the update button closes it.
					dialog.dialog.setCancelable(false);
					dialog.setPositiveButton(getString(R.string.update), new UpdateClickListener(MainActivity.this));
					dialog.show();
				}
				break;
				case 1:
					progressBar.setProgress(downloadProgress);
					break;
				case 2:
					installApk();
					break;
				case 3:
					break;
				case 4:
					AppUtils.showMessage(MainActivity.this, getString(R.string.download_error));
					break;
			}
		}
	};

	//放入 javascript:BackMessage('...') 的文本：转义 \ 和 '，% 写作 %25（WebView 会解码 javascript: 网址）
	public static String quoteForScript(String text)
	{
		// Backslashes are doubled first so the escapes added for quotes are not doubled again.
		// Example: it's 5% becomes it\'s 5%25, which survives both URL decoding and the
		// single-quoted script literal.
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
	}

	/**
	 * Rebuilds AppState.faceFeature from the base64 photo stored under "image" in the "config"
	 * preferences. Returns true only when the photo decodes, the engine finds exactly one face,
	 * and feature extraction succeeds. On every false path AppState.faceFeature ends up null.
	 */
	public static boolean detectStoredFace(MainActivity self)
	{
		AppState.faceFeature = null;	//登记失败时不留旧的人脸特征
		SharedPreferences preferences = self.getSharedPreferences("config", MODE_PRIVATE);

		String base64Data = preferences.getString("image", "");
		// No registered photo: nothing to detect, so the feature stays null.
		if ("".equals(base64Data))
		{
			return false;
		}

		//从base64字符串转成位图
		byte[] imgData = Base64.decode(base64Data, Base64.DEFAULT);
		// decodeByteArray returns null for bytes that are not an image, which ends detection here.
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		if (null == bitmap) {
			return false;
		}

		// Converts to a mutable ARGB_8888 copy, the format the following ImageUtils conversion
		// works from.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		//图像宽度必须为四的倍数
		bitmap = ImageUtils.alignBitmapForBgr24(bitmap);
		//拿到位图宽度
		int width = bitmap.getWidth();
		//拿到位图高度
		int height = bitmap.getHeight();
		//从位图得到字节数组
		byte[] bgr24Data = ImageUtils.bitmapToBgr24(bitmap);

		//人脸检测，获取人脸信息
		List<FaceInfo> faceInfoList = new ArrayList<FaceInfo>();
		int res = self.faceEngine.detectFaces(bgr24Data, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList);
		if (res != ErrorInfo.MOK) {
			return false;
		}

		// Zero faces and more than one face are both rejected, so a registration photo must show
		// exactly one person.
		if (0 == faceInfoList.size() || 1 < faceInfoList.size())
		{
			return false;
		}

		if (null == AppState.faceFeature)
		{
			AppState.faceFeature = new FaceFeature();
		}

		FaceInfo faceInfo = faceInfoList.get(0);

		// Fills the feature object in place; a failure clears it again so callers never see a
		// half-filled feature.
		res = self.faceEngine.extractFaceFeature(bgr24Data, width, height, FaceEngine.CP_PAF_BGR24, faceInfo, AppState.faceFeature);
		if (res != ErrorInfo.MOK)
		{
			AppState.faceFeature = null;
			return false;
		}
		return true;
	}

	/**
	 * Reuses an existing client or creates one, sets options, registers locationListener and
	 * starts it. Fixes then arrive roughly every 3000 ms in BaiduLocationListener until
	 * "stoplocation" or onDestroy stops the client.
	 */
	public static void startLocation(MainActivity self) {
        if (self.locationClient == null) {
            self.locationClient = new LocationClient(self);
        }
        // 定位SDK封装的类
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        // 设置地址信息
		option.setAddrType("all");
		// 设置定位间隔
        option.setScanSpan(3000);
		// 优先使用GPS定位，失败时改用网络优先
		try {
			option.setPriority(1);
		} catch (Exception e) {
			option.setPriority(2);
		}
		self.locationClient.setLocOption(option);
        self.locationClient.registerLocationListener(self.locationListener);
        self.locationClient.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Gives the install a persistent 12-character id on first launch, stored under "UUID" in
		// "config".
		SharedPreferences shared = getSharedPreferences("config", MODE_PRIVATE);

		String uuid = shared.getString("UUID", "");
		if ("".equals(uuid))
		{
			uuid = UUID.randomUUID().toString();
			// Takes the first 8 characters and the 4 after the hyphen at index 8. For example
			// 123e4567-e89b-... becomes 123e4567e89b.
			uuid = uuid.substring(0, 8) + uuid.substring(9,13);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("UUID", uuid);
			editor.commit();
		}

		shared = getSharedPreferences("qrcode", MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// The "qrcode" store is wiped once it holds more than 50 entries, which keeps it bounded.
		if (shared.getAll().size() > 50)
		{
			editor.clear();
			editor.commit();
		}

		SDKInitializer.initialize(getApplicationContext());
		faceEngine = new FaceEngine();
		// Image mode with upright-only orientation, so detectStoredFace can run detection on still
		// bitmaps.
		engineInitCode = faceEngine.init(this, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY,
				16, 10, 165);

		if (engineInitCode != ErrorInfo.MOK)
		{
			// This code shows the unsupported-model message and closes the activity. Any other
			// failure only shows the code, and the page still loads.
			if (engineInitCode == 90122)
			{
				AppUtils.showMessage(this, getString(R.string.unsupported_model));
				finish();
			}
			else
			{
				AppUtils.showMessage(this, getString(R.string.init_failed, engineInitCode));
			}
		}

		webView = findViewById(R.id.webView);
		webView.setWebViewClient(new PageLoadClient(this));
		webView.setDownloadListener(new FileDownloadListener(this));

		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage must be on for the page to call the bridge and keep its own
		// state.
		webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
		webView.loadUrl("https://portal.example/");

		final String javaScriptInterfaceName = "Android";
		// Exposes JavascriptBridge to page scripts as window.Android; page replies come back
		// through BackMessage.
		webView.addJavascriptInterface(new JavascriptBridge(), javaScriptInterfaceName);

		gpsReceiver = new GpsStateReceiver();
        IntentFilter gpsFilter = new IntentFilter();
        gpsFilter.addAction(gpsProviderAction);
        // Listens for location provider changes so the user is prompted whenever GPS is switched
        // off. The receiver is unregistered in onDestroy.
        registerReceiver(gpsReceiver, gpsFilter);
	}

	/**
	 * Reacts to provider-change broadcasts by checking the GPS provider. If GPS is off, it shows a
	 * blocking dialog whose button opens the system location settings; if GPS is on, it shows a
	 * short toast.
	 */
	public class GpsStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(gpsProviderAction))
            {
				LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean isOpen = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isOpen)
                {
					AlertDialogBuilder dialog = new AlertDialogBuilder(MainActivity.this);
					dialog.build();
					dialog.setTitle(getString(R.string.notice));
					dialog.setMessage(getString(R.string.no_gps));
					dialog.dialog.setCancelable(false);
					dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							// The settings screen is opened only on API 16 and above; on older
							// systems the button just closes the dialog.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							{
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						}
					});
					dialog.show();
                }
                else
                {
                    Toast.makeText(MainActivity.this, "GPS定位服务已开启", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

	public class JavascriptBridge {
		@JavascriptInterface
		public void callCapture(String message) {
			MapNavigator.OptionColor optionColor = MapNavigator.OptionColor.Blue;
			try {
				JSONObject json = new JSONObject(message);
				String function = json.getString("function");
				switch (function)
				{
					case "getconfig":
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject params = new JSONObject(json.getString("params"));
									String key = params.getString("key");

									JSONObject json = new JSONObject();
									json.put("func", "getconfig");
									SharedPreferences shared = MainActivity.this.getSharedPreferences("config", MODE_PRIVATE);

									String config = shared.getString(key, "");
									// "Version" is answered with the installed versionName instead
									// of a stored value; an empty string is sent if the package
									// lookup fails.
									if ("Version".equals(key))
									{
										String verName = "";
										try {
											verName = MainActivity.this.getPackageManager().getPackageInfo("com.example.jy_ewm", 0).versionName;
										} catch (PackageManager.NameNotFoundException e) {
											e.printStackTrace();
										}
										config = verName;
									}

									// Loads the registered face lazily on the first config read
									// after launch, so later face checks have AppState.faceFeature
									// available.
									if (null == AppState.faceFeature)
									{
										detectStoredFace(MainActivity.this);
									}

									json.put("result", config);
									// Reply shape: {"func":"getconfig","result":value}, where a
									// missing key yields an empty string.
									webView.loadUrl("javascript:BackMessage('" + quoteForScript(json.toString()) + "')");
								} catch (Exception e) {

								}
							}
						});
						break;
					case "stoplocation":
						// The client is nulled so the next "startlocation" builds a new one; a
						// second stop is a no-op.
						if (locationClient != null)
						{
							locationClient.stop();
							locationClient.unRegisterLocationListener(locationListener);
							locationClient = null;
						}
						break;
					case "startlocation":
						startLocation(MainActivity.this);
						break;
					case "setconfig":
					{
						// Stores params.value under params.key in "config" and sends no reply. A
						// later "getconfig" with the same key returns it.
						JSONObject params = new JSONObject(json.getString("params"));
						SharedPreferences shared = MainActivity.this.getSharedPreferences("config", MODE_PRIVATE);
						SharedPreferences.Editor editor = shared.edit();
						editor.putString(params.getString("key"), params.getString("value"));
						editor.commit();
					}
					break;
					case "facereg":
					{
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// Saves the photo first so detectStoredFace reads this new
									// image. The registration is therefore kept even when
									// detection fails and "Err" is returned.
									JSONObject params = new JSONObject(json.getString("params"));
									String image = params.getString("image");

									SharedPreferences shared = MainActivity.this.getSharedPreferences("config", MODE_PRIVATE);
									SharedPreferences.Editor editor = shared.edit();
									editor.putString("image", image);
									editor.commit();

									String result;
									if (detectStoredFace(MainActivity.this))
										result = "OK";
									else
										result = "Err";

									JSONObject json = new JSONObject();
									json.put("func", "facereg");
									json.put("result", result);
									webView.loadUrl("javascript:BackMessage('" + json.toString() +"')");
								} catch (Exception e) {

								}
							}
						});
					}
					break;
					case "takephoto":
					{
						JSONObject params = new JSONObject(json.getString("params"));
						boolean ispreview = params.optBoolean("ispreview", false);
						Intent intent = new Intent(MainActivity.this, GeneralCameraActity.class);
						intent.putExtra("index", 0);
						intent.putExtra("ispreview", ispreview);
						// Request code 2: onActivityResult answers with func "scan" and the
						// captured base64 image.
						startActivityForResult(intent, 2);
					}
					break;
					case "facecheck":
					{
						JSONObject params = new JSONObject(json.getString("params"));
						boolean ispreview = params.optBoolean("ispreview", false);
						// threshold defaults to 0.0 when absent and is passed on to
						// PreviewActivity unchanged.
						double threshold = params.optDouble("threshold", 0.0);
						Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
						intent.putExtra("ispreview", ispreview);
						intent.putExtra("threshold", threshold);
						// Request code 0: onActivityResult answers with func "facecheck" and the
						// captured image.
						startActivityForResult(intent, 0);
					}
					break;
					case "record":
					{
						Intent intent = new Intent(MainActivity.this, RecordActivity.class);
						// Request code 4: on return only the recorded path is checked; no reply is
						// sent to the page.
						startActivityForResult(intent, 4);
					}
					break;
					case "checkupdate":
					{
						new UpdateCheckThread(MainActivity.this).start();
					}
					break;
					case "navigate":
						{
							JSONObject params = new JSONObject(json.getString("params"));
							final String destination = params.getString("destination");
							// Destination coordinates default to 0.0 when missing. "type" below
							// must be present or the command aborts, though its value is not used.
							final double destLon = params.optDouble("longitude", 0.0);
							final double destLat = params.optDouble("latitude", 0.0);
							params.getString("type");
							// Counts the installed map apps that got an option; it decides whether
							// the picker is shown and whether it gets a title.
							int navCount = 0;

							MapNavigator navigator = new MapNavigator(MainActivity.this);
							navigator.reset();
							navigator.setCancelable(true);
							navigator.setCancelOnTouch(true);
							if (AppState.isAppInstalled(MainActivity.this, "com.baidu.BaiduMap")) {
								navigator.addOption("百度地图", optionColor, new MapNavigator.MapOptionCallback() {
									@Override
									public void onSelected(int which) {
										try {
											Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:"
													+ destLat + "," + destLon + "|name:" + Uri.encode(destination) + "&mode=driving");
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(intent);
										} catch (Exception e) {
											AppUtils.showMessage(MainActivity.this, "请安装百度地图");
										}
									}
								});
								navCount++;
							}
							if (AppState.isAppInstalled(MainActivity.this, "com.autonavi.minimap")) {
								navigator.addOption("高德地图", optionColor, new MapNavigator.MapOptionCallback() {
									@Override
									public void onSelected(int which) {
										try {
											// The second and third apps get coordinates passed
											// through AppUtils.convertCoordinate, while the first
											// uses the raw values.
											LatLng newLatLng = AppUtils.convertCoordinate(new LatLng(destLat, destLon));
											Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + newLatLng.latitude
													+ "&dlon=" + newLatLng.longitude + "&dname=" + Uri.encode(destination)
													+ "&dev=0&t=0");
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											startActivity(intent);
										} catch (Exception e) {
											AppUtils.showMessage(MainActivity.this, "请安装高德地图");
										}
									}
								});
								navCount++;
							}
							if (AppState.isAppInstalled(MainActivity.this, "com.tencent.map")) {
								navigator.addOption("腾讯地图", optionColor, new MapNavigator.MapOptionCallback() {
									@Override
									public void onSelected(int which) {
										try {
											LatLng newLatLng = AppUtils.convertCoordinate(new LatLng(destLat, destLon));
											Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to="
													+ Uri.encode(destination) + "&tocoord=" + newLatLng.latitude + "," + newLatLng.longitude + "&referer=test");
											Intent intent = new Intent();
											intent.setData(uri);
											startActivity(intent);
										} catch (Exception e) {
											AppUtils.showMessage(MainActivity.this, "请安装腾讯地图");
										}
									}
								});
								navCount++;
							}
							// With no app installed, a message is shown and break leaves the
							// switch without showing the picker. A single option is shown
							// untitled; two or more get the choose-map title.
							if (navCount == 0)
							{
								AppUtils.showMessage(MainActivity.this, getString(R.string.no_map));
								break;
							}
							else if (navCount != 1)
							{
								navigator.setTitle(getString(R.string.choice_map));
							}
							navigator.show();
						}
						break;
					case "scan":
						// prj picks the capture screen and the request code. Codes 0 and 1 map to
						// requests 1 and 3, most others use 2, and "30" uses 5. An unknown prj
						// does nothing.
						JSONObject params = new JSONObject(json.getString("params"));
						String prj = params.getString("prj");
						switch (prj)
						{
							case "0":
							{
								Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
								startActivityForResult(intent, 1);
							}
							break;
							case "1":
							{
								String qrcode = params.getString("qrcode");
								int index = params.getInt("index");
								// size defaults to 150 whenever the page omits it, in every branch
								// that forwards it.
								int size = params.optInt("size", 150);
								boolean ispreview = params.optBoolean("ispreview", false);
								Intent intent = new Intent(MainActivity.this, CameraActivity.class);
								intent.putExtra("ispreview", ispreview);
								intent.putExtra("qrcode", qrcode);
								intent.putExtra("index", index);
								intent.putExtra("size", size);
								// Request code 3 requires both an image and an image feature in
								// AppState on return.
								startActivityForResult(intent, 3);
							}
							break;
							case "2":
							{
								String qrcode = params.getString("qrcode");
								int index = params.getInt("index");
								int size = params.optInt("size", 150);
								Intent intent = new Intent(MainActivity.this, Camera2Activity.class);
								intent.putExtra("qrcode", qrcode);
								intent.putExtra("index", index);
								intent.putExtra("size", size);
								startActivityForResult(intent, 3);
							}
							break;
							case "3":
							{
								int size = params.optInt("size", 150);
								Intent intent = new Intent(MainActivity.this, Camera3Activity.class);
								intent.putExtra("size", size);
								startActivityForResult(intent, 2);
							}
							break;
							case "4":
							{
								Intent intent = new Intent(MainActivity.this, GeneralCameraActity.class);
								intent.putExtra("index", 0);
								startActivityForResult(intent, 2);
							}
							break;
							case "10":
							{
								boolean ispreview = params.optBoolean("ispreview", false);
								Intent intent = new Intent(MainActivity.this, GroupCheckActivity.class);
								intent.putExtra("ispreview", ispreview);
								startActivityForResult(intent, 2);
							}
							break;
							case "11":
							{
								String qrcode = params.getString("qrcode");
								int index = params.getInt("index");
								int size = params.optInt("size", 150);
								Intent intent = new Intent(MainActivity.this, CameraExtActivity.class);
								intent.putExtra("qrcode", qrcode);
								intent.putExtra("index", index);
								intent.putExtra("size", size);
								startActivityForResult(intent, 2);
							}
							break;
							case "12":
							{
								Intent intent = new Intent(MainActivity.this, DoubleVerifyActivity.class);
								startActivityForResult(intent, 2);
							}
							break;
							case "20":
							{
								boolean ispreview = params.optBoolean("ispreview", false);
								Intent intent = new Intent(MainActivity.this, GeneralCameraActity.class);
								intent.putExtra("index", 0);
								intent.putExtra("ispreview", ispreview);
								startActivityForResult(intent, 2);
							}
							break;
							case "21":
							{
								boolean ispreview = params.optBoolean("ispreview", false);
								Intent intent = new Intent(MainActivity.this, GeneralCameraActity.class);
								intent.putExtra("index", 1);
								intent.putExtra("ispreview", ispreview);
								startActivityForResult(intent, 2);
							}
							break;
							case "30":
							{
								//图像文本识别
								String imageurl = null;
								String imageb64 = null;
								String imgfeature = null;
								String qrcode = null;

								if (params.has("imageurl"))
									imageurl = params.getString("imageurl");
								if (params.has("imagebase64"))
									imageb64 = params.getString("imagebase64");
								if (params.has("imagefeature"))
									imgfeature = params.getString("imagefeature");
								if (params.has("qrcode"))
									qrcode = params.getString("qrcode");

								// Source priority: a non-empty feature wins over base64, which
								// wins over a URL. Only the feature branch forwards qrcode. For
								// example, a request with both imagebase64 and imageurl uses the
								// base64 image.
								if (null != imgfeature && !"".equals(imgfeature))
								{
									Intent intent = new Intent(MainActivity.this, CheckActivity.class);
									imageurl = ImageFeatureUtil.featureToUrl(imgfeature);
									intent.putExtra("imagetype", "feature");
									intent.putExtra("imageurl", imageurl);
									intent.putExtra("qrcode", qrcode);
									// Defaults shared by all three branches: weight 0, length 0.5,
									// angle 1.5, inclination 4.
									intent.putExtra("weight", params.optDouble("weight", 0));
									intent.putExtra("length",  params.optDouble("length", 0.5));
									intent.putExtra("angle", params.optDouble("angle", 1.5));
									intent.putExtra("inclination", params.optInt("inclination", 4));
									startActivityForResult(intent, 5);
								}
								else if (null != imageb64 && !"".equals(imageb64))
								{
									Intent intent = new Intent(MainActivity.this, CheckActivity.class);
									intent.putExtra("imagetype", "base64");
									intent.putExtra("imageurl", imageb64);
									intent.putExtra("weight", params.optDouble("weight", 0));
									intent.putExtra("length", params.optDouble("length", 0.5));
									intent.putExtra("angle", params.optDouble("angle", 1.5));
									intent.putExtra("inclination", params.optInt("inclination", 4));
									startActivityForResult(intent, 5);
								}
								else if (null != imageurl && !"".equals(imageurl))
								{
									Intent intent = new Intent(MainActivity.this, CheckActivity.class);
									intent.putExtra("imagetype", "url");
									intent.putExtra("imageurl", imageurl);
									intent.putExtra("weight", params.optDouble("weight", 0));
									intent.putExtra("length",  params.optDouble("length", 0.5));
									intent.putExtra("angle", params.optDouble("angle", 1.5));
									intent.putExtra("inclination", params.optInt("inclination", 4));
									startActivityForResult(intent, 5);
								}
								else
								{
									// Shown when none of the three image sources is present and
									// non-empty.
									AppUtils.showMessage(MainActivity.this, getString(R.string.no_simple));
								}
							}
							break;
						default:break;
						}
						break;
					default:break;
				}
			} catch (Exception e) {
			}
		}

		@JavascriptInterface
		public void callScan(String message) {

		}
	}


	/**
	 * resultCode is not consulted. Success is judged by whether the launched screen left data in
	 * the static AppState fields, which are cleared after each reply so a later cancel is not
	 * mistaken for a new capture.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0)
		{
			//人脸识别返回
			try {
				// An empty image means the capture screen produced nothing, so a failure message
				// is shown and the page gets no reply.
				if (null == AppState.imageBase64 || "".equals(AppState.imageBase64))
				{
					AppUtils.showMessage(MainActivity.this, getString(R.string.capture_failed));
					return;
				}

				JSONObject json = new JSONObject();
				json.put("func", "facecheck");
				json.put("imageb64", AppState.imageBase64);
				webView.loadUrl("javascript:BackMessage('" + json.toString() +"')");
				AppState.imageBase64 = "";	//清空
			} catch (Exception e) {
				AppUtils.showMessage(MainActivity.this, e.toString());
			}
		}

		if (requestCode == 1)
		{
			//扫码返回
			try {
				String qrcode = "";
				// Cancelling the scanner gives null data, and the page then receives an empty
				// qrcode.
				if (null != data)
					qrcode = data.getStringExtra("code");

				JSONObject json = new JSONObject();
				json.put("func", "scan");
				json.put("qrcode", qrcode);
				webView.loadUrl("javascript:BackMessage('" + quoteForScript(json.toString()) +"')");
			} catch (Exception e) {
			}
		}

		if (requestCode == 2) {
			//拍照返回
			try {
				if (null == AppState.imageBase64 || "".equals(AppState.imageBase64))
				{
					AppUtils.showMessage(MainActivity.this, getString(R.string.capture_failed));
					return;
				}

				JSONObject json = new JSONObject();
				json.put("func", "scan");
				json.put("imageb64", AppState.imageBase64);
				webView.loadUrl("javascript:BackMessage('" + json.toString() +"')");
				AppState.imageBase64 = "";	//清空
			} catch (Exception e) {
				AppUtils.showMessage(MainActivity.this, e.toString());
			}
		}

		if (requestCode == 3)
		{
			//拍照返回
			try {
				if (null == AppState.imageBase64 || "".equals(AppState.imageBase64))
				{
					AppUtils.showMessage(MainActivity.this, getString(R.string.capture_failed));
					return;
				}

				// The feature is checked as well, so both pieces must be present before anything
				// is sent.
				if (null == AppState.imageFeature || "".equals(AppState.imageFeature))
				{
					AppUtils.showMessage(MainActivity.this, getString(R.string.capture_failed));
					return;
				}

				JSONObject json = new JSONObject();
				json.put("func", "scan");
				// The stored feature goes through ImageFeatureUtil.extractFeature before being
				// sent; the raw image is sent alongside.
				json.put("imagefeature", ImageFeatureUtil.extractFeature(AppState.imageFeature));
				json.put("imageb64", AppState.imageBase64);
				webView.loadUrl("javascript:BackMessage('" + json.toString() +"')");
				AppState.imageBase64 = "";	//清空
				AppState.imageFeature = "";	//清空
			} catch (Exception e) {
				AppUtils.showMessage(MainActivity.this, e.toString());
			}
		}

		if (requestCode == 5)
		{
			//图像识别返回
			try {
				if (null == AppState.imageBase64 || "".equals(AppState.imageBase64))
				{
					AppUtils.showMessage(MainActivity.this, getString(R.string.capture_failed));
					return;
				}

				String qrcode = "";
				String result = "";
				int percent = 0;
				// Without result data the reply still goes out, with an empty qrcode and value and
				// percent "0".
				if (null != data)
				{
					qrcode = data.getStringExtra("qrcode");
					percent = data.getIntExtra("percent", 0);
					result = data.getStringExtra("result");
				}

				JSONObject json = new JSONObject();
				json.put("func", "scan");
				json.put("qrcode", qrcode);
				json.put("value", result);
				// percent is sent as a string, so the page receives "0" rather than 0.
				json.put("percent", String.valueOf(percent));
				json.put("imageb64", AppState.imageBase64);
				webView.loadUrl("javascript:BackMessage('" + quoteForScript(json.toString()) +"')");
				AppState.imageBase64 = "";	//清空
			} catch (Exception e) {
				AppUtils.showMessage(MainActivity.this, e.toString());
			}
		}

		if (requestCode == 4)
		{
			String recordPath = AppState.recordPath;
			// Only the failure case is handled here; a successful recording produces no reply.
			if (null == recordPath || "".equals(recordPath))
			{
				AppUtils.showMessage(MainActivity.this, getString(R.string.record_failed));
				return;
			}
		}
	}



	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops and destroys the WebView before nulling it; any later BackMessage call would fail
		// on the null reference.
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		// Same teardown as "stoplocation", so no further fixes reach the destroyed WebView.
		if (locationClient != null)
		{
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
			locationClient = null;
		}
		if (gpsReceiver != null)
			unregisterReceiver(gpsReceiver);
		AppUtils.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				long currentTime = System.currentTimeMillis();
				// A press more than 3000 ms after the previous one starts a new count. For
				// example, presses at 0 ms and 2000 ms exit, but presses at 0 ms and 4000 ms only
				// show the prompt twice. Since lastBackPressTime starts at 0, the first press
				// always resets.
				if ((currentTime - lastBackPressTime) > 3000)
					backPressCount = 0;
				lastBackPressTime = currentTime;
				backPressCount ++;
				if (backPressCount == 1)
				{
					AppUtils.showMessage(this, getString(R.string.again_exit));
				}
				else if (backPressCount == 2)
				{
					finish();
				}
				// Returning true consumes every back press, so the default back handling never
				// runs.
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    /**
     * Hands any download the page starts to whatever app handles viewing that URL, instead of
     * saving it in-app.
     */
    public class FileDownloadListener implements DownloadListener {
        public Context context;
        public FileDownloadListener(Context context) {
            this.context = context;
        }
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Called for every fix at the scan span set in startLocation. Each fix updates latitude and
     * longitude and sends {"func":"startlocation","result":"OK",...} with the accuracy radius, so
     * the page receives a stream of replies under the same func.
     */
    public class BaiduLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            try {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                JSONObject json = new JSONObject();
                json.put("func", "startlocation");
                json.put("result", "OK");
                json.put("longitude", longitude);
                json.put("latitude", latitude);
                json.put("accuracy", location.getRadius());
                webView.loadUrl("javascript:BackMessage('" + json.toString() + "')");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches the update XML from the http_xml string resource off the main thread. It sends
     * message 0 only when the remote "version" is greater than the installed versionCode;
     * otherwise it sends 3.
     */
    public class UpdateCheckThread extends Thread {
        public Context context;
		public int versionCode;

        public UpdateCheckThread(Context context){
            this.context = context;
			int verCode = 0;
			try {
				// Read once in the constructor; if the package lookup fails, versionCode stays 0,
				// so any remote version above 0 counts as newer.
				verCode = context.getPackageManager().getPackageInfo("com.example.jy_ewm", 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
            versionCode = verCode;
        }
        @Override
        public void run() {
            Resources res = context.getResources();
            UpdateXmlParser updateXmlParser = new UpdateXmlParser();
            try {
                URL url= new URL(res.getString(R.string.http_xml));
                InputStream is = url.openStream();
                updateInfo = updateXmlParser.parse(is);
            }catch(Exception e){
                e.printStackTrace();
            }

            // A fetch or parse failure leaves updateInfo null and is treated as no update. For
            // example, remote 12 against installed 11 shows the prompt, and 11 against 11 does
            // not.
            if(updateInfo == null || Integer.valueOf(updateInfo.get("version")) <= versionCode){
                handler.sendEmptyMessage(3);
            }else{
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Streams the APK at updateInfo "url" into apkDirectory under updateInfo "name", and only when
     * external storage is mounted. It reports progress through message 1, completion through 2,
     * and I/O failure through 4.
     */
    public class ApkDownloadThread extends Thread {
        @Override
        public void run(){
            try{
                String sdcard = Environment.getExternalStorageState();
                if(sdcard.equals(Environment.MEDIA_MOUNTED)){
                    URL urlAPK = new URL(updateInfo.get("url"));
                    HttpURLConnection conn = (HttpURLConnection) urlAPK.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream ins = conn.getInputStream();
                    File file = new File(apkDirectory);
                    if(!file.exists())
                        file.mkdirs();
                    File apkFile = new File(apkDirectory, updateInfo.get("name"));
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    do{
                        int numread = ins.read(buf);
                        count += numread;
                        // Percent of contentLength read so far. For example, a length of 2048
                        // gives 50 after the first 1024-byte chunk.
                        downloadProgress = (int) (((float) count / length) * 100);
                        handler.sendEmptyMessage(1);
                        // read returns -1 at end of stream, which triggers the install message
                        // before the write.
                        if(numread <= 0){
                            handler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    }while(!downloadCancelled);
                    fos.close();
                    ins.close();
                }
            }catch(MalformedURLException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4);
            }
            // Reached after success, an I/O error or unmounted storage, so the progress dialog
            // closes in each of these cases.
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread via message 2 and opens the system installer for the downloaded
     * file.
     */
    protected void installApk() {
        try {
            File apkfile = new File(apkDirectory, updateInfo.get("name"));
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// From Android N, file URIs cannot be passed to other apps, so the file is shared
				// through the app's FileProvider with a temporary read grant.
				uri = FileProvider.getUriForFile(this, "com.example.jy_ewm.myprovider", apkfile);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                   uri = Uri.fromFile(apkfile);
            }
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(i);
        }catch (IllegalArgumentException e)
        {
        }
    }
}
