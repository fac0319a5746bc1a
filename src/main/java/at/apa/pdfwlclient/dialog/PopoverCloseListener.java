package at.apa.pdfwlclient.dialog;

import android.view.View;

/**
 * Event listener that closes an embedded web dialog.
 * 
 */
final class PopoverCloseListener implements View.OnClickListener {

	/**
	 * Dialog to be closed.
	 */
	final PopoverDialog dialog;

	/**
	 * Constructor.
	 * 
	 * @param dialog
	 *            Dialog to be closed
	 */
	PopoverCloseListener(final PopoverDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The listener is notified with index 0 and a null URL before the dismiss, so it must
		// accept null.
		this.dialog.listener.onPageSelected(0, null);
		this.dialog.dismiss();

	}

}
