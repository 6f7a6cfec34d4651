/*
 * Tests the update check. Against the inherited stub server, checkupdate offers a newer version,
 * and 更新 shows the 正在下载 progress dialog, downloads jy_ewm.apk and starts an install intent. The
 * second test serves an update.xml of version 1 from a temporary folder with StubServer, then
 * points the app at port 1, and expects no dialog either way. There UpdateCheckThread is run
 * directly on the test thread, and idling the main looper handles what it posted before the dialog
 * is checked.
 */
package com.example.jy_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

public class UpdateTest extends AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// The download runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = main();
		call(main, "checkupdate", "{}");
		await(() -> dialogText().contains("发现新版本，是否更新？"));
		tap("更新");
		assertEquals("正在下载", main.progressDialog.titleView.getText().toString());
		await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// The saved file under apkDirectory must match stubs/files/jy_ewm.apk byte for byte, and
		// the install intent carries it as a content URI.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/files/jy_ewm.apk").toPath()),
				Files.readAllBytes(new File(main.apkDirectory, "jy_ewm.apk").toPath())));
	}

	@Test
	public void sameVersionOrNoServerShowsNothing() throws Exception {
		MainActivity main = main();
		Files.write(new File(folder.getRoot(), "update.xml").toPath(),
				"<update><version>1</version><name>a.apk</name><url>u</url></update>".getBytes());
		HttpServer current = StubServer.start(0, folder.getRoot());
		try {
			// Port 1 is the unreachable server, as in WelcomeActivityTest.noServerIsAnError.
			for (int port : new int[] {current.getAddress().getPort(), 1}) {
				proxyTo(port);
				main.new UpdateCheckThread(main).run();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals("", dialogText());
			}
			// updateInfo keeps version 1 from the first server, so the failed second check leaves
			// it in place.
			assertEquals("1", main.updateInfo.get("version"));
		} finally {
			current.stop(0);
			// Restores the proxy to the inherited server even on failure, so later tests still
			// reach it.
			proxyTo(server.getAddress().getPort());
		}
	}
}
