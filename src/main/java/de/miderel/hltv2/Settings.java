/*
 * Preference screen built from R.xml.settings. Its Downloadpfad entry launches a folder picker,
 * and the picked path is stored as defaultpath, which the main activity and the log viewer use as
 * their directory.
 */
package de.miderel.hltv2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;

public class Settings extends PreferenceActivity
{	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		
		addPreferencesFromResource(R.xml.settings);
                       
        Preference downloadsPreference = findPreference("Downloadpfad");
        downloadsPreference.setOnPreferenceClickListener(new PickFolderClickListener(this));		
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		String filePath = null; 
		if (data != null) {
			if (data.hasExtra("com.jalvoza.filepicker.PATH")) {
				File selectedFile = new File(data.getStringExtra("com.jalvoza.filepicker.PATH"));
				filePath = selectedFile.getPath();
			}			
		}
		
		
		switch(requestCode){
		// The path is saved only on RESULT_OK with a path extra, and the screen then closes. The
		// main activity picks up the new path when onRestart rereads the settings.
		case 1:
			if (resultCode == RESULT_OK && filePath != null){					    					
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	            editor.putString("defaultpath", filePath);				            
	            editor.commit();
	            finish();
			}
			break;			
		}			
	}
}
