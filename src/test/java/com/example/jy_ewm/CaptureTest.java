/*
 * Exercises the capture functions that the web page calls through MainActivity: takephoto and the
 * scan projects chosen by prj. Each test starts a call with the inherited helpers, hands the
 * camera screen a picture and reads the JSON answer back. A null answer from job marks a capture
 * that produced no answer. The last two tests build ShowPictureActivity directly from a PNG temp
 * file and a similarity percent. They check the preview's upload rule: at 80 or above the picture
 * uploads at once, and below 80 the screen asks first.
 */
package com.example.jy_ewm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CaptureTest extends AppTest {

	/**
	 * Reads the camera-facing extra of the intent that the screen started for a result, or -1 when
	 * the extra is absent. The scan test expects 0 for prj 20 and 1 for prj 21.
	 */
	static int facing(GeneralCameraActity screen) {
		return shadowOf(screen).peekNextStartedActivityForResult().intent.getIntExtra("android.intent.extras.CAMERA_FACING", -1);
	}

	@Test
	public void takephotoUploadsThePicture() throws Exception {
		MainActivity main = main();
		JSONObject answer = job(main, "takephoto", "{}", qr("photo"));
		assertEquals("scan", answer.getString("func"));
		// The answer reports func scan, not takephoto, and the uploaded picture decodes to 200
		// pixels wide.
		assertEquals(200, ImageFeatureUtil.decode(answer.getString("imageb64")).getWidth());
	}

	@Test
	public void scan20And21TakeTheBackAndFrontCamera() throws Exception {
		MainActivity main = main();
		// Both projects run on the same MainActivity one after the other, so the first round's
		// back must leave main ready for the second scan call.
		for (String prj : new String[] {"20", "21"}) {
			call(main, "scan", "{\"prj\":\"" + prj + "\"}");
			GeneralCameraActity screen = screen(main);
			assertEquals(prj.equals("20") ? 0 : 1, facing(screen));
			shoot(screen, qr("photo"));
			assertTrue(back(main, screen).has("imageb64"));
		}
	}

	@Test
	public void noPictureIsACaptureFailure() throws Exception {
		MainActivity main = main();
		// With prj 4 and a null picture nothing is captured, and job gives null.
		assertNull(job(main, "scan", "{\"prj\":\"4\"}", (Bitmap) null));
	}

	@Test
	public void scan0ReadsTheCode() throws Exception {
		MainActivity main = main();
		// The whole answer is compared as a string, so the key order (func, then qrcode) is part
		// of what is checked.
		assertEquals("{\"func\":\"scan\",\"qrcode\":\"LABEL-0\"}", job(main, "scan", "{\"prj\":\"0\"}", qr("LABEL-0")).toString());
		// A code holding quotes, an apostrophe and a percent sequence must come back unchanged, so
		// the text is neither unescaped nor URL-decoded along the way.
		assertEquals("say \"it's 100%25\"", job(main, "scan", "{\"prj\":\"0\"}", qr("say \"it's 100%25\"")).getString("qrcode"));
	}

	/** scan 1 (with its preview), 2 and 11: the code must be the one asked; the label's feature image comes back. */
	@Test
	public void labelScreensCheckTheCodeAndCutTheFeature() throws Exception {
		MainActivity main = main();
		for (String prj : new String[] {"1", "2", "11"}) {
			String params = "{\"prj\":\"" + prj + "\",\"qrcode\":\"L1\",\"index\":1,\"size\":64,\"ispreview\":true}";
			JSONObject answer = job(main, "scan", params, qr("L1"));
			assertTrue(answer.has("imageb64"));
			// Projects 1 and 2 return imagefeature as well as imageb64, while 11 returns only
			// imageb64.
			assertEquals(!prj.equals("11"), answer.has("imagefeature"));
		}
		// Scanning L2 when the parameters ask for L1 gives a null answer.
		assertNull(job(main, "scan", "{\"prj\":\"1\",\"qrcode\":\"L1\",\"index\":0}", qr("L2")));
	}

	@Test
	public void scan3UploadsTheFeatureImageOfAnyCode() throws Exception {
		MainActivity main = main();
		// The size parameter sets the feature image's width: size 80 decodes to a picture 80
		// pixels wide.
		assertEquals(80, ImageFeatureUtil.decode(job(main, "scan", "{\"prj\":\"3\",\"size\":80}", qr("ANY")).getString("imageb64")).getWidth());
	}

	/**
	 * Writes qr("S") to a PNG temp file, then builds ShowPictureActivity with that file's path as
	 * the bitmap extra and the given percent, fully set up.
	 */
	static ShowPictureActivity show(int percent) throws Exception {
		File file = File.createTempFile("shown", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			qr("S").compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent().putExtra("bitmap", file.getPath()).putExtra("percent", percent);
		return Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
	}

	@Test
	public void previewUploadsAt80OrWhenConfirmed() throws Exception {
		// Cleared first, so the equality below proves that this upload is what wrote
		// AppState.imageFeature.
		AppState.imageFeature = "";
		ShowPictureActivity shown = show(80);
		shown.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
		assertEquals(ImageFeatureUtil.extractFeature(shown.bitmap), AppState.imageFeature);
		// At 79 the done tap only opens a confirmation dialog, and the screen stays open until 确定
		// is tapped.
		shown = show(79);
		shown.findViewById(R.id.done).performClick();
		assertFalse(shown.isFinishing());
		tap("确定");
		assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
	}

	@Test
	public void previewDiscardsOnCancelOrClose() throws Exception {
		for (boolean close : new boolean[] {false, true}) {
			ShowPictureActivity shown = show(50);
			shown.findViewById(close ? R.id.close : R.id.done).performClick();
			if (!close) {
				assertTrue(dialogText().contains("相似度过低,是否上传?"));
				tap("取消");
			}
			assertTrue(shown.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(shown).getResultCode());
			// Cancelling and closing both delete the picture file named by bitmapPath.
			assertFalse(new File(shown.bitmapPath).exists());
		}
	}
}
