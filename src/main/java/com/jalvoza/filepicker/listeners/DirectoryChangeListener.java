package com.jalvoza.filepicker.listeners;

/**
 * Fired synchronously each time the current path is set, including to files.
 */
public abstract interface DirectoryChangeListener {

	/**
	 * Directory changed event.
	 */
	public abstract void onDirectoryChanged();
}
