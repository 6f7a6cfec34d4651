/*
 * Base for Robolectric tests that drive the app the way the portal and the user would. call sends
 * a JSON request through MainActivity's JavascriptBridge, and screen builds the capture activity
 * it started. shoot plays the camera app, preview taps a button on ShowPictureActivity, and back
 * returns the screen's result to MainActivity and parses the BackMessage answer. job chains these
 * for one capture. A StubServer on a free port serves stubs/files, and the HTTP proxy properties
 * route the app's URL connections to it.
 */
package com.example.jy_ewm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import core.data.state.AppState;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Shared by the tests: the stub server behind the JVM's proxy setting, and what a user sees and taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; proxyTo then uses the one actually bound.
		server = StubServer.start(0, new File("stubs/files"));
		proxyTo(server.getAddress().getPort());
	}

	/** FileProvider keeps the roots of the first test's files folder in a static cache. */
	@Before
	public void forgetFileRoots() {
		// Clearing it makes capture() build its content URI from this test's folder, not an
		// earlier test's.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static void proxyTo(int port) {
		// java.net connections for http URLs go through this proxy, so a plain http imageurl in
		// CheckActivity reaches the stub server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Runs the main looper until the condition holds (work of other threads may have to arrive first). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms, about 5 seconds. It returns quietly when time runs out, so
		// the caller must assert the condition itself.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<TextView> texts(View view, List<TextView> found) {
		// Depth-first in layout order. Buttons count, since Button extends TextView, and children
		// of hidden groups are still walked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	/** The texts of the dialog on screen, one line each; "" when none shows. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (TextView view : texts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
			text.append(view.getText()).append('\n');
		}
		return text.toString();
	}

	static void tap(String text) {
		for (TextView view : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<TextView>())) {
			// Exact whole-text match, and the first visible view in layout order wins. The looper
			// is idled so the dismiss and the listener run before return.
			if (text.contentEquals(view.getText())) {
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + dialogText());
	}

	static Intent nextStarted(Activity activity) {
		// Consumes the intent, so the next call sees the following start.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The main screen, behind the licence check (which the stand-in server always refuses). */
	static MainActivity main() {
		AppState.secret = "secret";
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** What the portal's script does: Android.callCapture(json). */
	static void call(MainActivity main, String function, String params) throws Exception {
		// params must be JSON object text; it is nested as an object, giving
		// {"function":…,"params":{…}}.
		main.new JavascriptBridge().callCapture(new JSONObject().put("function", function).put("params", new JSONObject(params)).toString());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last javascript:BackMessage('…') answer, read as the page's script reads it (URL-decoded, one quoted string), or null. */
	static JSONObject answer(MainActivity main) throws Exception {
		String url = shadowOf(main.webView).getLastLoadedUrl();
		String prefix = "javascript:BackMessage('";
		if (!url.startsWith(prefix)) {
			return null;
		}
		String script = Uri.decode(url.substring(prefix.length()));
		StringBuilder text = new StringBuilder();
		int i = 0;
		// Copies up to the first unescaped quote, with a backslash passing the next character
		// through: {"a":"it\'s"} becomes {"a":"it's"}. With no closing quote, charAt throws.
		for (char c; (c = script.charAt(i)) != '\''; i++) {
			text.append(c == '\\' ? script.charAt(++i) : c);
		}
		// Anything after the closing quote other than ')' fails the test.
		assertEquals("')", script.substring(i));
		return new JSONObject(text.toString());
	}

	/** A picture holding a QR code for each text, side by side; with no text, one flat colour. */
	static Bitmap qr(String... texts) throws Exception {
		// Two texts give a 400×200 picture with the second code at x 200–399; none gives a plain
		// white 200×200.
		Bitmap picture = Bitmap.createBitmap(200 * Math.max(1, texts.length), 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int i = 0; i < texts.length; i++) {
			BitMatrix matrix = new QRCodeWriter().encode(texts[i], BarcodeFormat.QR_CODE, 200, 200);
			for (int x = 0; x < 200; x++) {
				for (int y = 0; y < 200; y++) {
					picture.setPixel(200 * i + x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		return picture;
	}

	/** The capture screen that MainActivity started. */
	static GeneralCameraActity screen(MainActivity main) throws Exception {
		// Peeks without consuming, so back() can still take this intent to route the result.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		// setup() runs onCreate, which calls takePicture and starts the camera intent that shoot()
		// picks up.
		return (GeneralCameraActity) Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
	}

	/** Plays the camera app: writes the picture to the screen's file and returns RESULT_OK; null is no picture. */
	static void shoot(GeneralCameraActity screen, Bitmap picture) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		if (picture != null) {
			// PNG bytes in a file named photo.jpg still decode, since BitmapFactory reads the
			// content. For RecordActivity, any bytes make the file non-empty.
			try (FileOutputStream out = new FileOutputStream(screen.file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// null plays a cancelled camera, with no file written.
		shadowOf(screen).receiveResult(camera, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps close or done on the preview the screen shows, and hands its result back. */
	static ShowPictureActivity preview(GeneralCameraActity screen, int button) {
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		ShowPictureActivity preview = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
		preview.findViewById(button).performClick();
		// The preview's code is passed with null data; GeneralCameraActity ignores the data and
		// returns its own result intent.
		shadowOf(screen).receiveResult(intent, shadowOf(preview).getResultCode(), null);
		return preview;
	}

	/** The screen's result handed back to MainActivity; returns its answer to the portal. */
	static JSONObject back(MainActivity main, Activity screen) throws Exception {
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// Delivers the screen's code and extras to MainActivity under the request it started, as
		// the system would after the screen finishes.
		shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return answer(main);
	}

	static final String FAILED = "采集失败";

	/** Runs one capture job: its call, the pictures, done on a preview when one shows; the answer or null. */
	static JSONObject job(MainActivity main, String function, String params, Bitmap... pictures) throws Exception {
		ShadowToast.reset();
		call(main, function, params);
		GeneralCameraActity screen = screen(main);
		// Pictures are shot in order, so DoubleVerifyActivity gets its first and second photo from
		// one call.
		for (Bitmap picture : pictures) {
			shoot(screen, picture);
		}
		// A screen still open is waiting on its preview; one already finished had no preview or
		// failed.
		if (!screen.isFinishing()) {
			preview(screen, R.id.done);
		}
		JSONObject answer = back(main, screen);
		// Toasts are reset at the start, so only this job's toast is checked.
		return FAILED.equals(ShadowToast.getTextOfLatestToast()) ? null : answer;
	}
}
