/*
 * Tests WelcomeActivity's start: the privacy consent dialog and its policy link, the permission
 * request and notice, the network check, and the licence registration. Registration ends either in
 * MainActivity or in an error dialog. start() writes the AGREE flag into the privacy preferences
 * and optionally grants WelcomeActivity.permissions, both before setup, which runs the activity's
 * creation. With AGREE false the consent dialog appears; with it true the app goes straight to
 * permissions and registration. The message handler test drives the registration result directly
 * through AppState.secret.
 */
package com.example.jy_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;


import core.data.state.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTest {

	static ActivityController<WelcomeActivity> start(boolean agreed, boolean granted) {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the flag is in place before setup reads the preferences.
		app.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putBoolean("AGREE", agreed).commit();
		if (granted) {
			shadowOf(app).grantPermissions(WelcomeActivity.permissions);
		}
		return Robolectric.buildActivity(WelcomeActivity.class).setup();
	}

	@Test
	public void firstStartAsksConsentAndAgreeGoesOnAsALaterStart() {
		ActivityController<WelcomeActivity> welcome = start(false, false);
		assertTrue(dialogText().contains("隐私提示\n") && dialogText().contains("同意《隐私政策》后"));
		tap("同意");
		assertTrue(welcome.get().getSharedPreferences("privacy", 0).getBoolean("AGREE", false));
		// Agreeing requests the permissions with request code 1, the same code that the later
		// onRequestPermissionsResult calls pass.
		assertEquals(1, shadowOf(welcome.get()).getLastRequestedPermission().requestCode);
	}

	@Test
	public void disagreeLeaves() {
		WelcomeActivity activity = start(false, false).get();
		tap("不同意");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void privacyLinkOpensThePolicy() {
		WelcomeActivity activity = start(false, false).get();
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.userArgTv);
		((Spanned) text.getText()).getSpans(WelcomeActivity.linkStart, WelcomeActivity.linkEnd, ClickableSpan.class)[0].onClick(text);
		Intent intent = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.privacy_url), intent.getDataString());
	}

	@Test
	public void refusedPermissionsNoticeThenRegisters() throws Exception {
		WelcomeActivity activity = start(true, false).get();
		// -1 marks the second permission as denied, which brings up the permission_notice dialog.
		// After 确定, registration still runs and fails with 设备授权失败.
		activity.onRequestPermissionsResult(1, WelcomeActivity.permissions, new int[] {0, -1, 0, 0});
		assertTrue(dialogText().contains(activity.getString(R.string.permission_notice)));
		tap("确定");
		await(() -> dialogText().contains("设备授权失败"));
		assertTrue(dialogText().contains("设备授权失败"));
	}

	@Test
	public void offlineEnds() {
		Application app = RuntimeEnvironment.getApplication();
		// With no active network, the activity toasts 请开启网络 and finishes.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WelcomeActivity activity = start(true, true).get();
		assertEquals("请开启网络", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void licenceServerRefusesAndOkEnds() throws Exception {
		WelcomeActivity activity = start(true, true).get();
		await(() -> dialogText().contains("设备授权失败"));
		tap("确定");
		assertTrue(activity.isFinishing());
		// A refused licence leaves AppState.secret null.
		assertEquals(null, AppState.secret);
	}

	@Test
	public void noServerIsAnError() throws Exception {
		// Port 1 makes the licence server unreachable, which shows 无法连接授权服务器. The finally block
		// restores the proxy.
		proxyTo(1);
		try {
			start(true, true);
			await(() -> dialogText().contains("无法连接授权服务器"));
			assertTrue(dialogText().contains("无法连接授权服务器"));
		} finally {
			proxyTo(server.getAddress().getPort());
		}
	}

	@Test
	public void registeredEngineOpensMainScreen() throws Exception {
		ActivityController<WelcomeActivity> welcome = start(false, false);
		AppState.secret = "secret";
		// Message 1 hands over the registration result. With a secret set it starts MainActivity
		// and finishes; with a null secret it shows 设备授权失败.
		welcome.get().handler.sendEmptyMessage(1);
		await(() -> welcome.get().isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted(welcome.get()).getComponent().getClassName());
		AppState.secret = null;
		welcome.get().handler.sendEmptyMessage(1);
		await(() -> dialogText().contains("设备授权失败"));
		assertTrue(dialogText().contains("设备授权失败"));
	}
}
