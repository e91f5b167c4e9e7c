/*
 * Button handler that closes the dialog whose button was clicked and does nothing else.
 */
package org.talnoren.repeaterdirectory;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
