/*
 * Builds a credentials dialog. The constructor lays out a user-name field, a masked password field
 * and a keychain checkbox in one vertical column, and wires the two buttons. Accept reads all
 * three controls at the moment of the click and passes them to the subclass's onSaveClicked.
 * Cancel goes through onDiscardClicked.
 */
package com.quavotro.atmyhomelib.activity.config.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quavotro.atmyhomelib.R;

/**
 * Asks for a user name and a password, and whether to keep them in the keychain. Accept hands
 * them to onSaveClicked; Cancel goes to onDiscardClicked.
 */
public abstract class AHConfigDialog extends AlertDialog.Builder {
	public EditText username;
	public EditText password;
	public CheckBox saveInKeychain;

	public AHConfigDialog(Context context, int titleRes) {
		super(context);
		setTitle(titleRes);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		username = new EditText(context);
		username.setHint(R.string.Username);
		username.setInputType(InputType.TYPE_CLASS_TEXT);
		password = new EditText(context);
		password.setHint(R.string.Password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		saveInKeychain = new CheckBox(context);
		saveInKeychain.setText(R.string.Keychain);
		content.addView(username);
		content.addView(password);
		content.addView(saveInKeychain);
		setView(content);

		setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The text is read at click time, not when the dialog is built, so later edits are
				// what gets passed; this listener ignores the boolean that onSaveClicked returns.
				onSaveClicked(username.getText().toString(), password.getText().toString(),
						saveInKeychain.isChecked());
			}
		});
		setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDiscardClicked(dialog);
			}
		});
	}

	/**
	 * The credentials as typed, and whether they are to be kept.
	 */
	public abstract boolean onSaveClicked(String username, String password, boolean saveinkeychain);

	/**
	 * Subclasses can override this to react to Cancel. This version only cancels the dialog, so
	 * any cancel listener set on it still runs.
	 */
	protected void onDiscardClicked(DialogInterface dialog) {
		dialog.cancel();
	}
}
