package com.jalvoza.filepicker;

/**
 * Holder for the layout resource ids.
 */
public final class LayoutIds {
	/**
	 * Resource ids passed to setContentView and the list adapter; they must match the app's
	 * resources.
	 */
	public static final int	pickerLayout	= 2130903041;
	public static final int	itemLayout		= 2130903042;
}
