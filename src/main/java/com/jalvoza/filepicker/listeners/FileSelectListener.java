package com.jalvoza.filepicker.listeners;

import java.io.File;

/**
 * Called for every clicked entry, directories included, after the directory change.
 */
public abstract interface FileSelectListener {

	/**
	 * File selected event.
	 * @param selected The file that was selected.
	 */
	public abstract void onFileSelected(File selected);
}
