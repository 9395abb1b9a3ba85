package com.jalvoza.filepicker.util;

import com.jalvoza.filepicker.FilePickerOptions;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File list filter for FilePicker.
 */
public final class FileNameFilter implements FilenameFilter {

	private FilePickerOptions	options	= null;

	public FileNameFilter(final FilePickerOptions options) {
		this.options = options;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	@Override
	public final boolean accept(final File dir, final String filename) {
		// Directories are always shown:
		File check = new File(dir, filename);
		// Directories pass regardless of extensions. A file passes if its name ends with any
		// listed extension, case-sensitively; with no list every file passes.
		if ( check.isDirectory() ) return true;
		else {
			// Test for extensions:
			if ( options.getExtensions() != null && options.getExtensions().length > 0 ) {
				for ( int i = 0; i < options.getExtensions().length; i++ ) {
					if ( filename.endsWith(options.getExtensions()[i]) ) return true;
				}
			} else return true; // Allow all files without extension filters
		}
		return false;
	}
}
