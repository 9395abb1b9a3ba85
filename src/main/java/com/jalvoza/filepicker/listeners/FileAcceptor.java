package com.jalvoza.filepicker.listeners;

import java.io.File;

/**
 * Decides per entry whether the list shows it; applied after FileNameFilter.
 */
public interface FileAcceptor {

	/**
	 * Return true if file is accepted.
	 * @param file The file to check
	 * @return true if we should show the file.
	 */
	boolean accept(File file);

}
