package com.jalvoza.filepicker;

import android.os.Environment;

import com.jalvoza.filepicker.listeners.DirectoryChangeListener;

import java.io.File;

/**
 * File picker options.
 */
public final class FilePickerOptions {

	private String[]					fileExtensions;								// The file extensions
	private boolean						showHidden			= false;				// Default: hidden files are not shown
	/**
	 * May also hold a plain file, since ItemClickListener passes any clicked entry.
	 */
	private File						currentFile			= null;					// The current directory
	private boolean						showFiles			= true;					// Show files
	private boolean						showDirectories		= true;					// Show directories
	@SuppressWarnings("unused")
	private boolean						useExtensionFilter	= true;					// Use extension filter
	private DirectoryChangeListener		directoryChangeListener	= null;				// Directory change listener
																					
	/**
	 * Options constructor. Default configuration:
	 * 
	 * Show hidden files = false
	 */
	public FilePickerOptions() {
		// Starts at the storage root, so isAtRoot() is true until the first navigation.
		currentFile = Environment.getExternalStorageDirectory(); // Set current directory to the SD card
	}

	/**
	 * Return if we are at the root
	 */
	public final boolean isAtRoot() {
		// Plain string comparison of absolute paths; another spelling of the same directory, such
		// as through a link, does not count as root.
		return currentFile.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * Return if we show hidden files.
	 * 
	 * @return the showHidden
	 */
	public final boolean isShowHidden() {
		return showHidden;
	}

	/**
	 * @return the currentFile
	 */
	public final File getCurrentFile() {
		return currentFile;
	}

	/**
	 * Set the current directory.
	 * 
	 * @param currentDirectory
	 */
	public final void setCurrentPath(final String currentDirectory) {
		// The listener runs synchronously after the field changes; before one is registered,
		// changes are silent.
		currentFile = new File(currentDirectory);
		if ( directoryChangeListener != null ) directoryChangeListener.onDirectoryChanged();
	}

	/**
	 * Set the current directory.
	 * 
	 * @param currentDirectory
	 */
	public final void setCurrentDirectory(final File currentDirectory) {
		currentFile = currentDirectory;
		if ( directoryChangeListener != null ) directoryChangeListener.onDirectoryChanged();
	}

	/**
	 * @return the fileExtensions
	 */
	public final String[] getExtensions() {
		// May be null; callers treat null or empty as no extension filter.
		return fileExtensions;
	}

	/**
	 * Return if we show files.
	 */
	public final boolean isShowFiles() {
		return showFiles;
	}

	/**
	 * Set if we show files.
	 * 
	 * @param def
	 */
	public final void setShowFiles(final boolean def) {
		showFiles = def;
	}

	/**
	 * Return if we show directories.
	 */
	public final boolean isShowDirectories() {
		return showDirectories;
	}

	/**
	 * Set if we show directories.
	 * 
	 * @param def
	 */
	public final void setShowDirectories(final boolean def) {
		showDirectories = def;
	}

	/**
	 * @param directoryChangeListener the directoryChangeListener to set
	 */
	public final void setDirectoryChangeListener(final DirectoryChangeListener directoryChangeListener) {
		this.directoryChangeListener = directoryChangeListener;
	}
}
