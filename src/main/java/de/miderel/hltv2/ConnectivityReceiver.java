/*
 * Listens for connectivity broadcasts registered by the main activity. When the changed network is
 * Wi-Fi, it asks the activity to recompute its networkAvailable flag. Other network types are
 * ignored here.
 */
package de.miderel.hltv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {
	
	final HltvotrActivity activity;
	
	ConnectivityReceiver(HltvotrActivity activity){
		super();
		this.activity = activity;
	}
		
	@Override
	public final void onReceive(Context context, Intent intent){
		
		NetworkInfo network = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				
		int type = network.getType();
			
		if (type == ConnectivityManager.TYPE_WIFI) activity.updateNetworkState();			
	}
}
