/*
 * Builds full-screen dialogs from a layout resource and keeps the last one built in a static
 * field, so each build first dismisses the previous one. The Builder collects settings and button
 * handlers. build then inflates the layout, routes each button's click to its handler with the
 * dialog and the button id, lets the inflate callback adjust the view, and stretches the window to
 * fill the screen.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kujieffect.hujieffect.vhs.editor.camcorder.R;

import java.util.Timer;
import java.util.Vector;

public class FullScreenDialog extends Dialog {
	public int animStyle;
	public static FullScreenDialog current;

	public FullScreenDialog(final Context context, final int theme) {
		super(context, theme);
	}

	public Timer timer;

	@Override
	public void dismiss() {
		// Cancelling and clearing the timer first discards any tasks still scheduled on it; any
		// exception here, including one from super.dismiss, is ignored.
		try {
			if (timer != null)
				timer.cancel();
			timer = null;
			super.dismiss();
		} catch (Exception e) {
		}
	}

	public static boolean busy = false;

	static public class Builder {
		private Context context;
		private boolean cancelable = false;
		OnInflateListener viewListener;
		private int animStyle;

		public Builder(Context context) {
			this.context = context;
		}

		private Vector<ButtonAction> buttons = new Vector<ButtonAction>();
		private int layoutRes;
		DialogInterface.OnDismissListener dismissListener;

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setViewListener(OnInflateListener listener) {
			viewListener = listener;
			return this;
		}

		public Builder addButton(int id, DialogInterface.OnClickListener listener) {
			buttons.add(new ButtonAction(id, listener));
			return this;
		}

		public Builder setLayoutRes(int layoutRes) {
			this.layoutRes = layoutRes;
			return this;
		}

		public FullScreenDialog build() {
			dismissCurrent();
			FullScreenDialog.busy = false;

			final FullScreenDialog dialog = new FullScreenDialog(context, R.style.MyDialog);

			View layout = View.inflate(context, layoutRes, null);
			for (final ButtonAction button : buttons) {
				// findViewById returns null for an id that is not in the inflated layout, so every
				// id passed to addButton must exist in it.
				layout.findViewById(button.id).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Log.i("fdialog", "fdialog click button:%s" + v);
						button.listener.onClick(dialog, button.id);

					}
				});
			}

			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}

			dialog.setCancelable(cancelable);

			// The callback sees the view after the buttons are wired but before it becomes the
			// dialog's content.
			if (viewListener != null)
				viewListener.onInflate(layout);
			dialog.setContentView(layout);

			// The cast on the next line requires the builder's context to be an Activity; any
			// other Context throws ClassCastException.
			Window window = dialog.getWindow();
			((Activity) context).getWindowManager().getDefaultDisplay();

			// Stretch the dialog window over the whole screen
			WindowManager.LayoutParams params = window.getAttributes();
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);

			FullScreenDialog.current = dialog;
			FullScreenDialog.current.animStyle = animStyle;
			return dialog;
		}

	}
	/**
	 * Does nothing when no dialog has been built or the current one is not showing; any exception
	 * from dismissal is ignored.
	 */
	public static void dismissCurrent(){
		try {
			if (current != null && current.isShowing()) {
				current.dismiss();
			}
		} catch (Exception e) {

		}
	}

	public static class ButtonAction {
		private int id;
		private android.content.DialogInterface.OnClickListener listener;

		public ButtonAction(int id, android.content.DialogInterface.OnClickListener listener) {
			this.id = id;
			this.listener = listener;
		}

	}

	public interface OnInflateListener {
		void onInflate(View view);
	}
}
