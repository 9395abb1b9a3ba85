/*
 * Negative-button handler of the create-subfolder dialog. Its click body is empty, so pressing the
 * button only lets the dialog close.
 */
package de.miderel.hltv2;

import android.content.DialogInterface;

final class FolderCreateCancelListener implements
		android.content.DialogInterface.OnClickListener
{

	final FolderCreateListener owner;
	
	FolderCreateCancelListener(FolderCreateListener folderCreateListener){		
		owner = folderCreateListener;
	}
	
	public final void onClick(DialogInterface dialog, int position){
		
	}
}
