/*
 * A Builder stores the texts, listeners and flags in its fields, and create() inflates one layout,
 * fills each part from those fields and hides any part whose text was left null. Nothing is built
 * before create(), so a setter called afterwards does not change a dialog already returned. A
 * button click reaches the caller's DialogInterface listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and that listener then decides whether the dialog closes.
 */
package com.fenrinor.youyou.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrinor.youyou.R;

/**
 * The app's own alert dialog (the update prompts): a title with a close "X", a message or a view of
 * the caller's, and up to two buttons. A button without a listener just closes the dialog.
 */
public class CustomDialog extends Dialog {
	/**
	 * The window title bar is dropped in the constructor because requestWindowFeature must be
	 * called before content is set, which create() does later; the layout draws its own title.
	 */
	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context context;
		private String title, message, positiveText, negativeText;
		/**
		 * Both default to true, so the X shows and the dialog can be cancelled unless the caller
		 * turns them off.
		 */
		private boolean showX = true, cancelable = true;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** Shows the close "X" (shown unless set false). */
		public Builder setShowXX(boolean show) {
			this.showX = show;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/** A view shown in place of the message. */
		public Builder setContentView(View view) {
			contentView = view;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Inflated with no parent, so the root's layout parameters from the XML are not
			// applied at this point.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_cls, null);
			((TextView) layout.findViewById(R.id.custom_dialog_title)).setText(title);
			View close = layout.findViewById(R.id.custom_dialog_close);
			close.setVisibility(showX ? View.VISIBLE : View.GONE);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView messageTv = (TextView) layout.findViewById(R.id.custom_dialog_message);
			messageTv.setText(message);
			// Only a null message hides the text row; an empty string keeps the row visible and
			// empty.
			messageTv.setVisibility(message == null ? View.GONE : View.VISIBLE);
			// The view goes into the content frame; addView throws if the view already has a
			// parent, so one view can serve only one dialog at a time.
			if (contentView != null) {
				((FrameLayout) layout.findViewById(R.id.custom_dialog_content)).addView(contentView);
			}
			button(dialog, (TextView) layout.findViewById(R.id.custom_dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			button(dialog, (TextView) layout.findViewById(R.id.custom_dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			// Content is set once every part is filled and wired, and the cancelable flag goes to
			// the dialog itself.
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		/**
		 * Shared by both buttons: a null text hides the button, though its click listener is still
		 * set. With a listener, a click passes the dialog and which to it and does not dismiss, so
		 * the listener must call dismiss if the dialog should close.
		 */
		private void button(final CustomDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setVisibility(text == null ? View.GONE : View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
