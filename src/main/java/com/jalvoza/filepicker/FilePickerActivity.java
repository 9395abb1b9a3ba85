package com.jalvoza.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.jalvoza.filepicker.listeners.FileAcceptor;
import com.jalvoza.filepicker.listeners.VisibilityFilter;
import com.jalvoza.filepicker.fragments.FileListFragment;
import com.jalvoza.filepicker.fragments.FilePickerEditTextPreference;

import java.io.File;

/**
 * File picker activity. Creates the 'layout' and shows the file list fragment.
 */
public class FilePickerActivity extends FragmentActivity {

	protected FileAcceptor				fileFilter		= null;								// File filter for the list
	protected FilePickerOptions			state			= new FilePickerOptions();
	FileListFragment					fileListFragment	= null;								// File list fragment
	File								selectedFile	= null;								// The selected file
	Button								parentButton	= null;								// Parent button
	private Button						useButton		= null;								// Use this file button
	private Button						cancelButton	= null;								// Cancel button

	/**
	 * Constructor.
	 */
	public FilePickerActivity() {
		// The filter reads the shared state on every call, so option changes take effect at the
		// next list reload.
		fileFilter = new VisibilityFilter(state);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the content view
		setContentView(LayoutIds.pickerLayout);

		// Buttons
		parentButton = (Button) findViewById(ViewIds.parentButton);
		useButton = (Button) findViewById(ViewIds.useButton);
		cancelButton = (Button) findViewById(ViewIds.cancelButton);

		// Set a handler for directory changes
		state.setDirectoryChangeListener(new DirectoryChangeHandler(this));
		// The state starts at the storage root, so Up starts disabled; DirectoryChangeHandler
		// updates it after each change.
		if ( state.isAtRoot() ) parentButton.setEnabled(false);

		// Get the file list
		fileListFragment = (FileListFragment) getSupportFragmentManager().findFragmentById(ViewIds.fileList);
		// Options and filter must be set here, before the fragment's onResume runs reload, which
		// dereferences both.
		fileListFragment.setOptions(state);
		fileListFragment.setFileFilter(fileFilter);
		fileListFragment.setSelectListener(new FileSelectHandler(this));
	}

	/**
	 * Go to the parent directory.
	 * 
	 * @param v
	 */
	public void onParentClick(View v) {
		// Relies on the parent button being disabled wherever getParent() would be null.
		state.setCurrentPath(state.getCurrentFile().getParent());
	}

	/**
	 * Use this file button.
	 * 
	 * @param v
	 */
	public void onUseClick(View v) {
		// Returns the current entry's path, not selectedFile, under the same extra key
		// FileSelectHandler uses.
		Intent returnIntent = new Intent();
		returnIntent.putExtra(FilePickerEditTextPreference.returnPath, state.getCurrentFile().getAbsolutePath());
		returnIntent.putExtra(FilePickerEditTextPreference.referenceKey, getIntent().getStringExtra(FilePickerEditTextPreference.referenceKey));
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	/**
	 * Cancel picking.
	 * 
	 * @param v
	 */
	public void onCancelClick(View v) {
		// Finishing without setResult yields RESULT_CANCELED with no data.
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back goes up one level until the storage root or filesystem root, then closes the
		// picker.
		if ( state.getCurrentFile().getParentFile() != null && !state.getCurrentFile().getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()) )
			state.setCurrentPath(state.getCurrentFile().getParent());
		else finish();
	}
}
