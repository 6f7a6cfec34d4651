/*
 * Builds a plain list dialog in code. reset() creates a fresh Dialog and vertical layout and must
 * run before the other methods. setTitle puts a row on top, and addOption appends coloured rows
 * numbered 0, 1, 2 in the order added. Tapping a row closes the dialog, then reports that number
 * to the caller's MapOptionCallback.
 */
package app.view.web.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 地图选择列表对话框
 */
public class MapNavigator {

	public enum OptionColor {
		Blue(Color.parseColor("#037BFF"));

		public final int color;

		OptionColor(int color) {
			this.color = color;
		}
	}

	public interface MapOptionCallback {
		void onSelected(int which);
	}

	public Context context;
	public Dialog dialog;
	public LinearLayout layout;
	/**
	 * Index the next option will get; back to 0 on reset().
	 */
	public int optionCount;

	public MapNavigator(Context context) {
		this.context = context;
	}

	public void reset() {
		dialog = new Dialog(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		dialog.setContentView(layout);
		optionCount = 0;
	}

	/** 返回键可关闭 */
	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setCancelOnTouch(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void setTitle(String title) {
		// Index 0 places the title above any options already added.
		layout.addView(newItem(title), 0);
	}

	public void addOption(String text, OptionColor color, final MapOptionCallback callback) {
		// Captured per row, so the first option added still reports 0 after more are added.
		final int which = optionCount++;
		TextView item = newItem(text);
		item.setTextColor(color.color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				callback.onSelected(which);
			}
		});
		layout.addView(item);
	}

	private TextView newItem(String text) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setPadding(48, 32, 48, 32);
		return item;
	}

	public void show() {
		dialog.show();
	}
}
