/*
 * Walks through the app's start the way a user would and prints what each screen shows:
 * WelcomeActivity's consent dialog, the agreement and the permission grant, the registration
 * answer, and then MainActivity loading the portal and answering a getconfig call. It asserts
 * nothing. Its only wait is for the dialog to show the authon_failer string.
 */
package com.example.jy_ewm;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as it runs here (README): the launcher screen, the user's taps, then the main screen. */
public class Launcher extends AppTest {

	@Test
	public void start() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		System.out.println("== WelcomeActivity shows:\n" + dialogText());
		System.out.println("== tap 同意, grant the permissions asked for");
		tap("同意");
		shadowOf(welcome.get().getApplication()).grantPermissions(WelcomeActivity.permissions);
		// Four zeros mark every permission as granted, and request code 1 matches the code
		// WelcomeActivity requests with.
		welcome.get().onRequestPermissionsResult(1, WelcomeActivity.permissions, new int[] {0, 0, 0, 0});
		await(() -> dialogText().contains(welcome.get().getString(R.string.authon_failer)));
		System.out.println("== registration answered; WelcomeActivity shows:\n" + dialogText());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== MainActivity shows the portal " + shadowOf(main.webView).getLastLoadedUrl());
		call(main, "getconfig", "{\"key\":\"Version\"}");
		System.out.println("== the portal's getconfig Version is answered: " + shadowOf(main.webView).getLastLoadedUrl());
	}
}
