package com.jalvoza.filepicker.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalvoza.filepicker.ViewIds;

import java.io.File;
import java.math.BigDecimal;

/**
 * View holder for a file row.
 * 
 * It allows ListView to avoid unnecessary lookups of views as the view will recycle rows and the same item adapter will be invoked repeatedly.
 */
public final class FileItemViewHolder {
	private TextView	nameView	= null;		// The name view
	private TextView	sizeView	= null;		// The size view

	/**
	 * Constructor.
	 * @param view
	 */
	FileItemViewHolder(final View view) {
		nameView = (TextView) view.findViewById(ViewIds.nameText);
		sizeView = (TextView) view.findViewById(ViewIds.sizeText);
	}

	/**
	 * Bind a file to the view.
	 */
	final void bind(final File file) {
		nameView.setText(file.getName());
		if ( file.isFile() ) {
			// Scale the size to the largest unit below 1024
			float size = file.length();
			String sizeText;
			// Each branch divides by 1024 once more: 500 gives "500.00 B", 1536 gives "1.50 KB";
			// past TB a last division gives PB.
			if ( size < 1024.0F ) sizeText = formatSize(size) + " B";
			else if ( (size /= 1024.0F) < 1024.0F ) sizeText = formatSize(size) + " KB";
			else if ( (size /= 1024.0F) < 1024.0F ) sizeText = formatSize(size) + " MB";
			else if ( (size /= 1024.0F) < 1024.0F ) sizeText = formatSize(size) + " GB";
			else if ( (size /= 1024.0F) < 1024.0F ) sizeText = formatSize(size) + " TB";
			else sizeText = formatSize(size / 1024.0F) + " PB";
			sizeView.setText(sizeText);
			// Directories hide the size field; visibility is set both ways because rows are
			// recycled.
			sizeView.setVisibility(View.VISIBLE);
		} else sizeView.setVisibility(View.GONE);
	}

	/**
	 * Round to the nearest hundredth.
	 */
	private static String formatSize(final float size) {
		// Going through Float.toString keeps the short decimal form, so 2.345 rounds half up to
		// "2.35".
		BigDecimal bd = new BigDecimal(Float.toString(size));
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
