/*
 * Constants that the picker code and its tests pass to findViewById to reach the parent, use and
 * cancel buttons, the file list, and a row's name and size texts.
 */
package com.jalvoza.filepicker;

/**
 * Holder for the view resource ids.
 */
public final class ViewIds {
	/**
	 * Resource ids looked up in the picker and item layouts; they must match the app's resources.
	 */
	public static final int	parentButton	= 2131099648;
	public static final int	useButton		= 2131099649;
	public static final int	cancelButton	= 2131099650;
	public static final int	fileList		= 2131099651;
	public static final int	nameText		= 2131099652;
	public static final int	sizeText		= 2131099653;
}
