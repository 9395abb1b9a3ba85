/*
 * Configures the library folder picker from the launching intent before it is shown.
 */
package de.miderel.hltv2;

import android.os.Bundle;

import com.jalvoza.filepicker.FilePickerActivity;

/**
 * Folder picker that applies the SHOW_FOLDERS / SHOW_FILES extras of the
 * launching intent. Without extras it falls back to fixed defaults.
 */
public class FilePicker extends FilePickerActivity{
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// Each extra is applied only if it is present, so a launch that supplies just one of
			// them leaves the other at the base activity's setting.
			if (extras.containsKey("com.onlinetvrecorder.OTRDecoder.SHOW_FOLDERS")){
				state.setShowDirectories(extras.getBoolean("com.onlinetvrecorder.OTRDecoder.SHOW_FOLDERS"));
			}
			if (extras.containsKey("com.onlinetvrecorder.OTRDecoder.SHOW_FILES")){
				state.setShowFiles(extras.getBoolean("com.onlinetvrecorder.OTRDecoder.SHOW_FILES"));
			}
		}else{
			// With no extras at all, only directories are listed, starting at /mnt/.
			state.setShowDirectories(true);
			state.setShowFiles(false);			
			state.setCurrentPath("/mnt/");
		}		       	
    }	
}
