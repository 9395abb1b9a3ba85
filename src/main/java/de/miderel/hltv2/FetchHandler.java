/*
 * Runs on the worker thread's looper. Each message carries a URL under the "link" key, which fetch
 * reads synchronously; the body is then forwarded to the activity's response handler.
 */
package de.miderel.hltv2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FetchHandler extends Handler{
	
	final HltvotrActivity activity;
	
	FetchHandler(HltvotrActivity activity, Looper looper){
		super(looper);
		this.activity = activity; 
	}
			
	public final void handleMessage(Message msg){
		Bundle data = msg.getData();
		String input = data.getString("link");						
		HltvotrActivity.fetch(activity, input);
	}
}
