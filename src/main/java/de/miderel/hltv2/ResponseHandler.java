/*
 * Interprets each fetched body on the main thread by its prefix. A body starting with INTERVAL is
 * a link list, one starting with HHSTART= carries happy-hour times, and anything else is shown as
 * status text. A WRONG_PASSWORD reply also opens Settings.
 */
package de.miderel.hltv2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

final class ResponseHandler extends Handler{
	
	final HltvotrActivity activity;
	
	ResponseHandler(HltvotrActivity activity){
		super();
		this.activity = activity;		
	}	
	
	public final void handleMessage(Message msg){
		String line; 
		String[] splittedLine;
		Bundle data = msg.getData();			    	    	
		
		String response = data.getString("response");
		
		if (response.startsWith("INTERVAL")){
			BufferedReader reader = new BufferedReader(new StringReader(response));				
			try{							
				String intervalLine;
				if ((intervalLine = reader.readLine()) != null){
					// The first line needs at least three semicolon fields. The second is shown as
					// status, and the third gives the list id after its first five characters are
					// dropped.
					splittedLine = intervalLine.split(";");
					intervalLine = splittedLine[2].substring(5);
					
					HltvotrActivity.showStatus(activity, splittedLine[1]);
					
					while ((line = reader.readLine()) != null){
						if (line.startsWith("http://")){
							splittedLine = line.split(";");
							activity.addDownload(splittedLine[0], splittedLine[1], null, 0);							
						}
					}
					
					// The list is reported as processing only after all of its links have been
					// added.
					HltvotrActivity.reportState(activity, "processing", intervalLine);
				} 
			} catch (IOException e) { 
				HltvotrActivity.showStatus(activity, e.toString());
			}
		}else if (response.startsWith("HHSTART=")){
			splittedLine = response.split(";");
			// A first field of HHSTART=2 gives start hour 2. The first six characters of the
			// second field are dropped before the end hour is parsed.
			activity.happyHourStart = Integer.parseInt(splittedLine[0].substring(8));
			activity.happyHourEnd = Integer.parseInt(splittedLine[1].substring(6));
			
			// The check is scheduled only after both hours are set.
			HltvotrActivity.scheduleHappyHourCheck(activity);
			HltvotrActivity.showStatus(activity, "Happyhourzeiten erhalten");
		} else{
			HltvotrActivity.showStatus(activity, response);
		}
		// This test runs after the branches above, so the reply is first shown as status and then
		// the settings screen opens.
		if (response.equals("WRONG_PASSWORD")) {			
			activity.startActivity(new Intent(activity.getBaseContext(), Settings.class));	    		
		}
	}
}
