/*
 * Starts an update download on tap. It shows a dialog with a horizontal progress bar, then puts
 * the bar, the dialog, a cancel flag and the target folder into MainActivity's fields. Last it
 * starts MainActivity's ApkDownloadThread, which reads that shared state.
 */
package app.view.web;

import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.example.jy_ewm.MainActivity;
import com.example.jy_ewm.R;

import core.ui.listener.dialog.AlertDialogBuilder;

/**
 * 点击更新：显示下载进度并开始下载安装包
 */
public class UpdateClickListener implements View.OnClickListener {

	public MainActivity activity;

	public UpdateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
		dialog.build();
		dialog.setTitle(activity.getString(R.string.downloading));
		// Back and outside taps cannot close it, so the cancel button, which sets the flag, is the
		// user's only way out.
		dialog.dialog.setCancelable(false);
		ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		dialog.contentLayout.addView(progressBar);
		dialog.setNegativeButton(activity.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.downloadCancelled = true;
			}
		});
		activity.progressBar = progressBar;
		activity.progressDialog = dialog;
		// Cleared after any earlier cancel and set before start(), so the new thread sees this
		// download's values.
		activity.downloadCancelled = false;
		activity.apkDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
		dialog.show();
		activity.new ApkDownloadThread().start();
	}
}
