package com.jalvoza.filepicker.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.jalvoza.filepicker.FilePickerOptions;
import com.jalvoza.filepicker.StringIds;
import com.jalvoza.filepicker.adapter.FileListAdapter;
import com.jalvoza.filepicker.util.FileComparator;
import com.jalvoza.filepicker.util.FileNameFilter;
import com.jalvoza.filepicker.listeners.FileAcceptor;
import com.jalvoza.filepicker.listeners.FileSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * FileListFragment displays the file list and stays in sync with the current file hierarchy/list FileListFragment handles selection of the file and
 * communicates that event to an onFileSelected listener (if set).
 * 
 */
public class FileListFragment extends ListFragment {
	/**
	 * options and fileFilter must be set before onResume, because reload dereferences both.
	 */
	FilePickerOptions					options			= null;	// State options
	private ArrayList					files			= new ArrayList();	// Files list
	private FileAcceptor				fileFilter		= null;	// File filter for the list
	/**
	 * May stay null; clicks then only change the current entry.
	 */
	FileSelectListener					selectListener	= null;								

	/**
	 * Set the options for the file list fragment.
	 * @param options The options to use
	 */
	public final void setOptions(final FilePickerOptions options) {
		this.options = options;
	}

	/**
	 * Reload the fragment.
	 */
	public final void reload() {
		// Show progress indicator
		setListShown(false);

		// Load the file list and update the adapter
		files.clear();
		// listFiles returns null when the current entry is not a directory or cannot be read; the
		// list then shows empty.
		File[] listFiles = options.getCurrentFile().listFiles(new FileNameFilter(options));
		if ( listFiles != null && listFiles.length > 0 ) {
			for ( File f : listFiles ) if ( fileFilter.accept(f) ) files.add(f);
			// Sorting happens after filtering, so only shown entries are ordered.
			Collections.sort(files, new FileComparator());
		}
		// A new adapter is made on each reload over the same list; getListView needs the
		// fragment's view, so reload must not run before it exists.
		setListAdapter(new FileListAdapter(getActivity(), files));
		getListView().setOnItemClickListener(new ItemClickListener(this));
		setListShown(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Set initial view text while we're loading the fragment
		setEmptyText(getString(StringIds.emptyText));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Rereads the directory each time the fragment resumes, so changes on disk appear on
		// return.
		reload();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.ListFragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * @param fileFilter the fileFilter to set
	 */
	public final void setFileFilter(final FileAcceptor fileFilter) {
		this.fileFilter = fileFilter;
	}

	/**
	 * @param onPickerSelectListener the onPickerSelectListener to set
	 */
	public final void setSelectListener(final FileSelectListener onPickerSelectListener) {
		selectListener = onPickerSelectListener;
	}
}
