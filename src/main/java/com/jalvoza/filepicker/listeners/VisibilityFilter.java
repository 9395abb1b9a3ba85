package com.jalvoza.filepicker.listeners;

import com.jalvoza.filepicker.FilePickerOptions;

import java.io.File;

/**
 * Filters files by the hidden, file and directory visibility options.
 */
public final class VisibilityFilter implements FileAcceptor {

	protected FilePickerOptions	options	= null;

	public VisibilityFilter(final FilePickerOptions options) {
		this.options = options;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalvoza.filepicker.listeners.FileAcceptor#accept(java.io.File)
	 */
	@Override
	public final boolean accept(final File file) {
		// A false option removes its whole category, and all three checks must pass. Defaults show
		// files and directories but hide hidden entries.
		return (options.isShowHidden() || !file.isHidden()) // Hidden file check
				&& (options.isShowFiles() || !file.isFile()) // Files are allowed
				&& (options.isShowDirectories() || !file.isDirectory()) // Dirs are allowed
		;
	}
}
