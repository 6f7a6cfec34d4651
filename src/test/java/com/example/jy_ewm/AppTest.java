package com.example.jy_ewm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import core.data.state.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Shared by the tests: the stub server behind the JVM's proxy setting, and what a user sees and taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0, new File("stubs/files"));
		proxyTo(server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Runs the main looper until the condition holds (work of other threads may have to arrive first). */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<TextView> texts(View view, List<TextView> found) {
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
			if (text.contentEquals(view.getText())) {
				view.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + text + " in " + dialogText());
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The main screen, behind the licence check (which the stand-in server always refuses). */
	static MainActivity main() {
		AppState.secret = "secret";
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** What the portal's script does: Android.callCapture(json). */
	static void call(MainActivity main, String function, String params) throws Exception {
		main.new JavascriptBridge().callCapture(new JSONObject().put("function", function).put("params", new JSONObject(params)).toString());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last javascript:BackMessage('…') answer, or null. */
	static JSONObject answer(MainActivity main) throws Exception {
		String url = shadowOf(main.webView).getLastLoadedUrl();
		String prefix = "javascript:BackMessage('";
		return url.startsWith(prefix) ? new JSONObject(url.substring(prefix.length(), url.length() - 2)) : null;
	}
}
