package com.jalvoza.filepicker.listeners;

/**
 * Fired synchronously each time the current path is set, including to files.
 */
public interface DirectoryChangeListener {

	/**
	 * Directory changed event.
	 */
	void onDirectoryChanged();
}
