/*
 * Wraps the dialog_alert layout as a Dialog. build() inflates it and fills the view fields, so it
 * must run before any setter, show or dismiss. Buttons become visible only when set, and each one
 * closes the dialog before calling its listener. Callers may add views to contentLayout, as the
 * update progress bar does.
 */
package core.ui.listener.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jy_ewm.R;

/**
 * 对话框：标题、内容区（已含消息）、确定与取消按钮，点击按钮后关闭
 */
public class AlertDialogBuilder {

	public Context context;
	public Dialog dialog;
	public LinearLayout contentLayout;
	public TextView titleView;
	public TextView messageView;

	public AlertDialogBuilder(Context context) {
		this.context = context;
	}

	public void build() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
		titleView = view.findViewById(R.id.title);
		contentLayout = view.findViewById(R.id.contentLayout);
		messageView = view.findViewById(R.id.message);
		dialog = new Dialog(context);
		dialog.setContentView(view);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		setButton(R.id.positive, text, listener);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(R.id.negative, text, listener);
	}

	private void setButton(int id, String text, final View.OnClickListener listener) {
		// Looked up through the dialog, which finds it only after build() has set the content
		// view.
		Button button = dialog.findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing first means the listener runs with the dialog already closed and may
				// open another one.
				dialog.dismiss();
				listener.onClick(view);
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
