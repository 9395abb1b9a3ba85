package com.jalvoza.filepicker.util;

import java.io.File;
import java.util.Comparator;

/**
 * Files sorted in case-insensitive alphabetical order with all directories listed first.
 */
public final class FileComparator implements Comparator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		// Only identity gives 0; entries that are neither file nor directory fall to name order,
		// e.g. "a" before "B".
		final File f1 = (File) arg0, f2 = (File) arg1;
		return f1 == f2 ? 0 // Equivalent files
				: f1.isDirectory() && f2.isFile() ? -1 // Directories first
						: f1.isFile() && f2.isDirectory() ? 1 // Directories first
								: f1.getName().compareToIgnoreCase(f2.getName()); // Case insensitive names
	}

}
