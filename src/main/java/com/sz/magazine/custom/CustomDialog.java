package com.sz.magazine.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sz.magazine.R;

/**
 * Message dialog with a title, a picture, a text and two buttons, on dialog_normal_layout.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects the texts, picture path and listeners; each call to create builds a new dialog from
	 * them.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String image;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** 图片文件路径；文件不存在时不显示图片 */
		public Builder setImage(String path) {
			this.image = path;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Both buttons are always shown and wired, so both listeners must be set before either
		 * button can be pressed.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			// Inflated without a parent; the dialog becomes its parent through setContentView
			// below.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			((ImageView) layout.findViewById(R.id.dlgimgsrc)).setImageDrawable(Drawable.createFromPath(image));
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			// The click does not dismiss the dialog; closing it is left to the listener, which
			// gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
