package com.jalvoza.filepicker;

/**
 * Holder for the string resource ids.
 */
public final class StringIds {
	/**
	 * Resource id read by FileListFragment for the empty-list text.
	 */
	public static final int	emptyText	= 2131034112;
}
