/*
 * Delayed task that, when run, makes the list fragment show its location-timeout error dialog.
 */
package org.talnoren.repeaterdirectory;

final class LocationTimeoutTask implements Runnable {

	private RepeaterListFragment fragment;
	
	LocationTimeoutTask(RepeaterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.showErrorDialog(R.string.message_location_timeout);
	}
}
