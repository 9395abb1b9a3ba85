package com.jalvoza.filepicker.listeners;

import java.io.File;

/**
 * Called for every clicked entry, directories included, after the directory change.
 */
public interface FileSelectListener {

	/**
	 * File selected event.
	 * @param selected The file that was selected.
	 */
	void onFileSelected(File selected);
}
