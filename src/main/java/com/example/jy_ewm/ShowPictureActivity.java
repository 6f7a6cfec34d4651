/*
 * Shows a picture decoded from a file path passed in the launching intent, along with a similarity
 * percent, and lets the user accept or discard it. Accepting with a percent of at least 80 stores
 * a feature extracted from the bitmap in shared AppState and returns RESULT_OK. A lower percent
 * opens a non-cancelable confirmation dialog instead. Closing deletes the file and returns
 * RESULT_CANCELED.
 */
package com.example.jy_ewm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.ui.listener.CancelListener;
import core.ui.listener.ConfirmListener;
import core.ui.listener.dialog.AlertDialogBuilder;
import core.data.state.AppState;
import core.data.state.ImageFeatureUtil;

import java.io.File;

public class ShowPictureActivity extends Activity implements View.OnClickListener {

	public static final int DEFAULT_CODE = Activity.RESULT_CANCELED;

	public int percent;
	public String bitmapPath;
	public Bitmap bitmap;
	public ImageView imageView;
	public ImageView closeButton;
	public ImageView doneButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showpicture);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing "percent" extra reads as 0, which sends the done button down the
			// low-similarity dialog path.
			percent = intent.getIntExtra("percent", 0);
			bitmapPath = intent.getStringExtra("bitmap");
			bitmap = BitmapFactory.decodeFile(bitmapPath);
		}
		TextView titleTextView = findViewById(R.id.text);
		imageView = findViewById(R.id.imageView);
		imageView.setImageBitmap(bitmap);
		closeButton = findViewById(R.id.close);
		doneButton = findViewById(R.id.done);
		closeButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	public final void discard() {
		// The file is removed from disk before finishing, so the caller gets RESULT_CANCELED with
		// no picture left behind.
		File file = new File(bitmapPath);
		if (file.exists()) {
			file.delete();
		}
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.done:
			// Threshold example: 79 opens the dialog, while 80 extracts the feature from the shown
			// bitmap and finishes at once.
			if (percent<80) {
				AlertDialogBuilder builder = new AlertDialogBuilder(this);
				builder.build();
				builder.setTitle(getString(R.string.notice));
				builder.setMessage("相似度过低,是否上传?");
				builder.dialog.setCancelable(false);
				builder.setPositiveButton(getString(R.string.ok), new ConfirmListener(this));
				builder.setNegativeButton(getString(R.string.cancel), new CancelListener(this));
				builder.show();
			}else {
				AppState.imageFeature=ImageFeatureUtil.extractFeature(bitmap);
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		case R.id.close:
			discard();
			break;
		default:
			break;
		}
	}
}
