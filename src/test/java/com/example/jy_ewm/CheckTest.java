/*
 * Covers the check functions: facecheck against a face stored by facereg, scan projects 10, 12 and
 * 30, and record. Every test works on one MainActivity through the inherited helpers, and job
 * returns the JSON answer, or null when the check fails. Project 30 is driven three ways: with a
 * feature computed from the label, with a sample picture given as base64, and with one given as a
 * file URL. With none of these it is expected to refuse with a toast.
 */
package com.example.jy_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import core.data.state.ImageFeatureUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CheckTest extends AppTest {

	@Test
	public void facecheckComparesWithTheRegisteredFace() throws Exception {
		MainActivity main = main();
		// Registering qr("A") and then checking that same picture passes at threshold 0.95. The
		// two-colour photo fails the same check.
		call(main, "facereg", "{\"image\":\"" + ImageFeatureUtil.encode(qr("A"), Bitmap.CompressFormat.PNG) + "\"}");
		String params = "{\"threshold\":0.95,\"ispreview\":true}";
		assertEquals("facecheck", job(main, "facecheck", params, qr("A")).getString("func"));
		assertEquals(null, job(main, "facecheck", params, MainActivityTest.photo()));
		// After a facereg of qr(), the same qr("A") check that passed before now gives null.
		call(main, "facereg", "{\"image\":\"" + ImageFeatureUtil.encode(qr(), Bitmap.CompressFormat.PNG) + "\"}");
		assertEquals(null, job(main, "facecheck", params, qr("A")));
	}

	@Test
	public void scan10NeedsAtLeastOneCode() throws Exception {
		MainActivity main = main();
		// qr("G1", "G2") carries two codes and passes. qr() carries none and gives null.
		assertTrue(job(main, "scan", "{\"prj\":\"10\"}", qr("G1", "G2")).has("imageb64"));
		assertEquals(null, job(main, "scan", "{\"prj\":\"10\"}", qr()));
	}

	@Test
	public void scan12NeedsTheSameCodeTwice() throws Exception {
		MainActivity main = main();
		// Two pictures are supplied, and both must carry the same code: D and D passes, D and E
		// gives null.
		assertTrue(job(main, "scan", "{\"prj\":\"12\"}", qr("D"), qr("D")).has("imageb64"));
		assertEquals(null, job(main, "scan", "{\"prj\":\"12\"}", qr("D"), qr("E")));
	}

	@Test
	public void scan30ComparesWithEachKindOfSample() throws Exception {
		MainActivity main = main();
		Bitmap label = qr("C'1");
		// The expected feature is made by cutting the label around its decoded code at size 150
		// and extracting the feature, so that the capture of the same label is answered OK.
		String feature = ImageFeatureUtil.extractFeature(CameraActivity.cutFeature(label, GeneralCameraActity.readCode(label), 150));
		JSONObject answer = job(main, "scan", "{\"prj\":\"30\",\"qrcode\":\"C'1\",\"imagefeature\":\"" + feature + "\"}", label);
		assertEquals("C'1", answer.getString("qrcode"));
		assertEquals("OK", answer.getString("value"));
		Bitmap photo = MainActivityTest.photo();
		File file = File.createTempFile("sample", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String base64 = ImageFeatureUtil.encode(photo, Bitmap.CompressFormat.PNG);
		// Each entry is half of a JSON member. The call appends the closing quote and brace,
		// giving either imagebase64 or imageurl as the sample.
		for (String sample : new String[] {"\"imagebase64\":\"" + base64, "\"imageurl\":\"" + file.toURI()}) {
			call(main, "scan", "{\"prj\":\"30\"," + sample + "\"}");
			GeneralCameraActity screen = screen(main);
			// Unlike the other tests, this one waits for the camera intent to appear before shoot
			// supplies the picture.
			await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
			shoot(screen, photo);
			preview(screen, R.id.done);
			answer = back(main, screen);
			// Shooting the very photo used as the sample gives percent 100.
			assertEquals("100", answer.getString("percent"));
			assertEquals("OK", answer.getString("value"));
		}
		// With no sample and no feature, the call ends in the 没有样本图像 toast.
		call(main, "scan", "{\"prj\":\"30\"}");
		assertEquals("没有样本图像", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordKeepsTheVideoPath() throws Exception {
		MainActivity main = main();
		for (boolean made : new boolean[] {true, false}) {
			// Reset so that the expected null toast in the recorded case cannot pick up a toast
			// from an earlier round.
			ShadowToast.reset();
			call(main, "record", "{}");
			GeneralCameraActity screen = screen(main);
			assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(screen).peekNextStartedActivityForResult().intent.getAction());
			if (made) {
				// Writing bytes to screen.file before the result makes a recording exist. A
				// cancelled result with no file gives the 录像失败 toast.
				try (FileOutputStream out = new FileOutputStream(screen.file)) {
					out.write(new byte[] {1, 2, 3});
				}
			}
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
					made ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			back(main, screen);
			assertEquals(made ? null : "录像失败", ShadowToast.getTextOfLatestToast());
		}
	}
}
