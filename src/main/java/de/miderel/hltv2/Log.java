/*
 * Log viewer that collects the files whose names start with log_ in the configured download
 * directory, sorts them by name and shows one at a time. The names end in yyMMdd, so name order is
 * date order, and the viewer opens at the newest file. The earlier and later buttons share one
 * LogFilterClickListener, and currentIndex records which file is shown.
 */
package de.miderel.hltv2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

public class Log extends Activity{
	
	private TextView logView;
	private String logDir;
	int currentIndex;
	
	public Button nextButton;
	public Button prevButton;
	
	ArrayList logFiles;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logDir = Environment.getExternalStorageDirectory() + "/";
		logFiles = new ArrayList();
		
		SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(this);
		
	    logDir = dsp.getString("defaultpath", Environment.getExternalStorageDirectory().toString());
	    logDir += "/";	    
	    
		ScrollView sc = new ScrollView(this);

		WScrollView sc2 = new WScrollView(this);
		// WScrollView hands touches to this vertical view, so long lines scroll both ways. The
		// field must be set before the first touch.
		sc2.scrollView = sc;

		setContentView(R.layout.log);
		logView = new TextView(this);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		logView.setLayoutParams(lp);
		sc.addView(logView);		
		LinearLayout linLayout = (LinearLayout) findViewById(R.id.scrollView1);
		
		// Create and set LayoutParams
		ViewGroup.LayoutParams scp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sc2.addView(sc, scp);
		linLayout.addView(sc2);
		
		prevButton = (Button)findViewById(R.id.prev_button);		
		prevButton.setText("früher");
		nextButton = (Button)findViewById(R.id.next_button);
		nextButton.setText("später");
		LogFilterClickListener filterTask = new LogFilterClickListener(this);
		
		nextButton.setOnClickListener(filterTask);
		prevButton.setOnClickListener(filterTask);
		File path = new File(logDir); 
		// listFiles returns null if the directory cannot be read, which leaves the list empty.
		File[] files = path.listFiles();
		if (files != null) Arrays.sort(files);
		for (int i=0; files != null && i< files.length; i++){
			if (files[i].getName().startsWith("log_")) logFiles.add(files[i]);
		}		
		
		if (logFiles.size() == 0){
			logView.setText("Keine Logs vorhanden");
		}else{
			showLog(logFiles.size()-1);
		}		
	}	
	
	/**
	 * Replaces the view's text with the whole file. It hides the earlier button at index 0 and the
	 * later button at the last index, and with a single file both are hidden.
	 */
	final void showLog(int index){
		currentIndex = index;
		
		if (index == 0) prevButton.setVisibility(View.INVISIBLE); else prevButton.setVisibility(View.VISIBLE);
		if (index == logFiles.size() - 1) nextButton.setVisibility(View.INVISIBLE); else nextButton.setVisibility(View.VISIBLE);
		
		logView.setText("Logdatei " + ((File)logFiles.get(index)).getName() + "\n");
		try {
			BufferedReader input = new BufferedReader(new FileReader((File)logFiles.get(index)));
			String line;
			while ((line = input.readLine()) != null){				
				logView.append(line + "\n");
			}
			input.close();
		}catch (Exception ex) {ex.printStackTrace();}		
	}

	/**
	 * There is no range check here. It relies on showLog having hidden the button at each end of
	 * the list.
	 */
	static void updateLogList (Log log, boolean previous){		
		if (previous) {
			log.showLog(log.currentIndex-1);
		} else {
			log.showLog(log.currentIndex+1);
		}
	}
}
