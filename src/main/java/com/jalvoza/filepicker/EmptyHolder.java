package com.jalvoza.filepicker;

/**
 * Empty holder class.
 */
public final class EmptyHolder {
	// Nothing
}
