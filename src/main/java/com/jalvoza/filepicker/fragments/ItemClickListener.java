package com.jalvoza.filepicker.fragments;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class ItemClickListener implements AdapterView.OnItemClickListener {
	final FileListFragment	fragment;

	ItemClickListener(final FileListFragment fragment) {
		this.fragment = fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(final AdapterView adapter, final View view, final int position, final long id) {
		// The entry is read before the directory change reloads and clears the list; the select
		// listener then gets this captured file.
		File file = (File) fragment.getListAdapter().getItem(position);

		// This sets the current file and fires the directory change handler
		fragment.options.setCurrentDirectory(file);

		// Also, fire the select handlers:
		if ( fragment.selectListener != null ) fragment.selectListener.onFileSelected(file);
	}
}
