package com.jalvoza.filepicker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvoza.filepicker.LayoutIds;
import com.jalvoza.filepicker.ViewIds;

import java.io.File;
import java.util.ArrayList;

/**
 * This is the view adapter for the list.
 */
public final class FileListAdapter extends ArrayAdapter {
	private Activity	activity;								// Parent activity

	/**
	 * Constructor.
	 * @param context
	 * @param files
	 */
	public FileListAdapter(final Activity context, final ArrayList files) {
		// The list is shared with FileListFragment, not copied; reload clears and refills it
		// before each new adapter.
		super(context, LayoutIds.itemLayout, ViewIds.nameText, files);
		activity = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		// Reuse the convert view if we can:
		FileItemViewHolder holder;
		// Rows are recycled, and the holder kept in the tag avoids repeated view lookups, so bind
		// must reset every field.
		if ( convertView == null ) {
			convertView = LayoutInflater.from(activity).inflate(LayoutIds.itemLayout, null);
			holder = new FileItemViewHolder(convertView);
			convertView.setTag(holder);
		} else holder = (FileItemViewHolder) convertView.getTag();

		// Update the view
		holder.bind((File) getItem(position));
		return convertView;
	}
}
