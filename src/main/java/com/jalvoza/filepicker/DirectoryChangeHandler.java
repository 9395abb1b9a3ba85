/*
 * Reacts to each directory change reported by FilePickerOptions by setting the parent button's
 * state and reloading the file list.
 */
package com.jalvoza.filepicker;

import com.jalvoza.filepicker.listeners.DirectoryChangeListener;

final class DirectoryChangeHandler implements DirectoryChangeListener {
	final FilePickerActivity	activity;

	DirectoryChangeHandler(final FilePickerActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalvoza.filepicker.listeners.DirectoryChangeListener#onDirectoryChanged()
	 */
	@Override
	public final void onDirectoryChanged() {
		// Parent navigation is enabled only when a parent exists and the current directory is not
		// the external storage root.
		if ( activity.state.getCurrentFile().getParentFile() != null && !activity.state.isAtRoot() ) activity.parentButton.setEnabled(true);
		else activity.parentButton.setEnabled(false);
		activity.fileListFragment.reload();
	}
}
