/*
 * Main screen that keeps the list of download tasks, requests new links and happy-hour times from
 * the remote API, and persists the list in shared preferences. Requests are posted to a
 * FetchHandler on a background HandlerThread. fetch reads the body there and sends it to a
 * ResponseHandler on the main thread, which parses it and calls addDownload or
 * scheduleHappyHourCheck. reloadSettings copies the preferences into fields, and a connectivity
 * receiver keeps networkAvailable current. onCreate must run first, because it creates the list,
 * handlers and timer that every other method uses.
 */
package de.miderel.hltv2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

@SuppressWarnings("unchecked")
public class HltvotrActivity extends Activity 
{

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();		
	ImageButton refreshButton, addButton, logButton, optionButton;	
	
	boolean ready;
		
	Timer timer;
	
	public View selectedView;
	
	EditText inputField;
			
	TableLayout downloadsTable;
		
	/**
	 * Hours of the happy-hour window, set by ResponseHandler. scheduleHappyHourCheck treats them
	 * as the range start <= hour < end in Berlin time.
	 */
	int happyHourStart, happyHourEnd;
	
	boolean happyHourEnabled = false;

	TextView linkListText;
	
	String userName, password;
	
	/**
	 * Tasks in display order. removeDownload takes an index into this list, and saveLinks writes
	 * the tasks in this order.
	 */
	ArrayList<DownloadTask> downloads;
	
	File storageDir;
	
	boolean autoRetry = false;
	boolean autoStart = false;
	boolean wlanOnly = true;
	boolean inHappyHour = false;
	/**
	 * Written only by updateNetworkState.
	 */
	boolean networkAvailable = false;	
	
    /**
     * Directory for the log files. After reloadSettings it always ends in a slash, so file names
     * are appended directly.
     */
    String downloadPath;        
             
    Handler handler = new Handler();    
    /**
     * Runs happyHourCheck at the boundary times computed by scheduleHappyHourCheck.
     */
    Handler scheduleHandler = new Handler();
    
    Runnable happyHourCheck;
        
    private String listTitle;
    
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);   
    
    /**
     * responseHandler is created on the UI thread, so it uses the main looper. workerHandler uses
     * the Consumer thread's looper. Fetch results therefore always travel from the worker thread
     * to the main thread.
     */
    Handler responseHandler;
    private Handler workerHandler;
    
   Context context;
    
	@Override
	protected void onDestroy(){
		// The list is saved while every task is still in it. Only then are the tasks cancelled and
		// the timer, worker looper and receiver released.
		super.onDestroy();
		saveLinks();			
		for (int i = 0; i < downloads.size(); i++){
			DownloadTask task = downloads.get(i);
			task.cancel(true);
		}
		timer.cancel();
		// Quitting the looper ends the Consumer thread, and fetch requests still queued are
		// dropped.
		workerHandler.getLooper().quit();
		unregisterReceiver(connectivityReceiver);
	}
	
	@Override
	protected void onRestart(){
		// Runs on return from another activity such as Settings. Preferences are reread, and links
		// are requested again only if the user name or password changed.
		super.onRestart();
		if (reloadSettings()){
			requestLinks();
		}
	}	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {        
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.main);

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		updateNetworkState();
		
		listTitle = "Linkliste";
				
		HandlerThread thread = new HandlerThread("Consumer");
		// The thread must be started before getLooper, which waits until the looper exists. All
		// fetches then run on this one thread, one after another.
		thread.start(); 
		workerHandler = new FetchHandler(this, thread.getLooper());		
		responseHandler = new ResponseHandler(this);
        
		//Standardwerte der Einstellungen setzen
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		//Buttons initialisieren und Aktionen zuordnen

		logButton = (ImageButton)findViewById(R.id.ImageButtonLog);
		addButton = (ImageButton)findViewById(R.id.imageButtonAdd);		
		optionButton = (ImageButton)findViewById(R.id.imageButtonOption);
		optionButton.setOnClickListener(new SettingsClickListener(this)); 		
		logButton.setOnClickListener(new LogClickListener(this));		
		addButton.setOnClickListener(new AddDownloadClickListener(this));		
		
		
		selectedView = null;
		downloadsTable = (TableLayout) findViewById(R.id.tableLayoutDownloads); 									
	    
	    storageDir = Environment.getExternalStorageDirectory();	    	    
	    
	    downloads = new ArrayList();	    	    	        	    
	        
	    linkListText = (TextView)findViewById(R.id.linklistText);	    
	    
	    refreshButton = (ImageButton)findViewById(R.id.imageButtonRefresh);
	    refreshButton.setOnClickListener(new LoginCheckClickListener(this));
	    
	    linkListText.setText("gestartet"); 	    
	        	    	    	    	        	    	
	    // reloadSettings loops over downloads, so the list must already exist. It is still empty
	    // here, so no task is touched.
	    reloadSettings();
	    
	    ready = true;
	    context = this;
	    happyHourCheck = new RefreshRunnable(this);
	    handler = new Handler();
	       
	    timer = new Timer();	    
	    // First run after one second, then every 600000 ms, which is ten minutes.
	    timer.schedule(new RefreshTimerTask(this), 1000, 600000);
	    
	    // The happy-hour reply arrives later on the main thread through ResponseHandler. Saved
	    // links are restored right away.
	    requestHappyHour();
	    loadLinks();    
    }
    
    /**
     * Mobile networks never count. The flag is true only for a connected Wi-Fi or Ethernet network
     * with background data enabled, and false when there is no active network.
     */
    protected final void updateNetworkState(){
			
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean available = false;
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();		
		// Check if user has background data disabled
		if (activeNetwork != null && manager.getBackgroundDataSetting()) {
			int type = activeNetwork.getType();			
			if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET){
				available = activeNetwork.isConnected();				
			}			
		}
		if (available) networkAvailable = true; else networkAvailable = false;
	}
	
	/**
	 * Queues the happy-hour query on the worker thread. ResponseHandler handles the reply that
	 * starts with HHSTART=.
	 */
	final void requestHappyHour(){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("link", "http://www.homeloadtv.com/api/?do=gethhtime");
		msg.setData(data);
		workerHandler.sendMessage(msg);
	}
	
	/**
	 * Queues a link-list request with URL-encoded credentials. An empty user name is still sent.
	 */
	final void requestLinks(){
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("link", "http://www.homeloadtv.com/api/?do=getlinks&uid=" + urlEncode(userName) + "&password=" + urlEncode(password));
		msg.setData(data);
		workerHandler.sendMessage(msg);
	}
	
	// Kodiert einen Wert für die Verwendung als URL-Parameter
	private static String urlEncode(String value){
		// For null input it returns null, which string concatenation then renders as the text
		// null.
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch exists only to satisfy the checked
			// exception.
			return value;
		}
	}
	    
   	/**
   	 * Concatenates each task's serialize output with nothing in between. loadLinks splits on
   	 * newlines and semicolons, so serialize must end each entry with a newline and write four
   	 * fields.
   	 */
   	private void saveLinks(){
		String result = "";
		for (int i = 0; i < downloads.size(); i++){
    		result = result + downloads.get(i).serialize();    		    			
    	}
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously.
		SharedPreferences settings = getSharedPreferences("HltvLinks", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Links", result);
		editor.commit();
	}
	
    /**
     * Lines without exactly four fields are skipped. The fields are url, id, target path and
     * progress, in addDownload's order, so the line u;7;/p;42 becomes addDownload("u", "7", "/p",
     * 42). A non-numeric progress throws NumberFormatException and stops the loading.
     */
    private void loadLinks(){
		SharedPreferences settings = getSharedPreferences("HltvLinks", 0);    		
		String list = settings.getString("Links", null);
		if (list != null){			
			String[] entries = list.split("\n");
			for (String i : entries){
				String[] entry = i.split(";");
				if (entry.length == 4){
					addDownload(entry[0], entry[1], entry[2], Integer.parseInt(entry[3]));
				}
			}
		}
    }
    
    /**
     * Reports a list as processing, or the task with this id as finished, with state appended as
     * extra query text. For example, state "processing" and id "17" give
     * ...&list=17&state=processing. The request runs synchronously on the calling thread, and the
     * Boolean result is posted to a handler created on that thread.
     */
    static void reportState(HltvotrActivity activity, String state, String id){
    	Handler handler = new Handler(); 
	    Message result = new Message();
	    if (state.equals("processing")) {
	    	result.obj = isReachable("http://www.homeloadtv.com/api/?do=setstate&uid=" + urlEncode(activity.userName) + "&list=" + id + "&state=processing");
	    }else{
	    	result.obj = isReachable("http://www.homeloadtv.com/api/?do=setstate&uid=" + urlEncode(activity.userName) + "&state=finished&id=" + id + "&" + state);
	    }				    
	    handler.sendMessage(result);
    }
    
    /**
     * True only for HTTP 200. Any exception, such as a malformed URL or no network, prints a stack
     * trace and yields false.
     */
    static boolean isReachable(String url){
    	try {
    	  HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
    	  if (connection.getResponseCode() == 200) return true;
    	} catch (Exception ex) {ex.printStackTrace();}
    	return false;
    }    
    
    /**
     * Twelve digits, two each for year, month, day, hour, minute and second, in GMT.
     */
    static String gmtTimestamp(){
    	Date date = new Date();
    	SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
    	formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return formatter.format(date);
    }
    
    /**
     * Berlin wall-clock time with a trailing space, used as the prefix of every log line.
     */
    static String currentTime(){
    	Date date = new Date();					
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm ");  
		formatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		return formatter.format(date);
    }
    
    /**
     * Berlin hour and minute at offset milliseconds from now. A delay of 0 gives the current time.
     * A real delay shows what the clock will read when it has passed, which exposes
     * daylight-saving shifts.
     */
    private static String formatTimeOffset(long offset){
    	Date date = new Date();					
		date.setTime(date.getTime() + offset);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		return formatter.format(date);
    }
    
    /**
     * yyMMdd in Berlin time, so a new log file starts at Berlin midnight.
     */
    static String today(){
    	Date date = new Date();					
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");  
		formatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));    
		return formatter.format(date);
    }
    
    /**
     * Decides whether the current Berlin hour lies in the happy hour and updates inHappyHour. It
     * then posts happyHourCheck for the next boundary: the end while inside the window, the start
     * otherwise. Delays are whole minutes up to the boundary hour, so the check fires on the hour.
     */
    static void scheduleHappyHourCheck(HltvotrActivity activity){
		Handler handler = activity.scheduleHandler;
	    long delay;
	    Runnable process = activity.happyHourCheck;
		    
	    String time = formatTimeOffset(0);
	    String[] splittedTime = time.split(":");
	    
	    int currentHour = Integer.parseInt(splittedTime[0]);		    
	    int currentMinute = Integer.parseInt(splittedTime[1]);
	    if (currentHour >= activity.happyHourStart && currentHour < activity.happyHourEnd) {
	      	activity.inHappyHour = true;
	      	// Example: start 2, end 6, time 03:20 gives ((6-3)*60-20) = 160 minutes, which is
	      	// 9600000 ms and lands at 06:00.
	      	delay = (long)((((activity.happyHourEnd - currentHour) * 60) - currentMinute) * 60 * 1000);
	      	int hour = Integer.parseInt(formatTimeOffset(delay).split(":")[0]);
	      	// If the clock at the target does not show the end hour, for example across a
	      	// daylight-saving change, the hour difference minus one minute is added. Landing at
	      	// 05:00 instead of 6 adds 59 minutes.
	      	if (hour != activity.happyHourEnd) delay += (long)(((activity.happyHourEnd - hour)* 60 - 1) * 60 * 1000);
	    } else {
	       	// außerhalb der Happy Hour: Status aller Downloads aktualisieren und bis zum Beginn warten
	       	activity.inHappyHour = false; 
	       	// Outside the window, every task refreshes its status before the wait.
	       	for (int i = 0; i < activity.downloads.size(); i++) activity.downloads.get(i).refreshStatus();			 
	       	int hourSub = (activity.happyHourStart - currentHour);			       	
	       	// Wraps past midnight. Start 2 at 23:10 gives -21 + 24 = 3, so the delay is (3*60-10)
	       	// = 170 minutes and lands at 02:00.
	       	if (hourSub < 0) hourSub += 24;
	       	delay = (long)((((hourSub) * 60) - currentMinute) * 60 * 1000);
			 int hour = Integer.parseInt(formatTimeOffset(delay).split(":")[0]);
			 // If the landing hour misses the start hour, the hour difference plus one minute is
			 // added.
			 if (hour != activity.happyHourStart) delay += (long)(((activity.happyHourStart - hour)* 60 + 1) * 60 * 1000);
	    }		       		   
	    handler.postDelayed(process, delay);
    }
    
    /**
     * Appends a timestamped line to today's log file under downloadPath and shows the message in
     * the status text. A failed write is only printed, and the text is still updated. It touches a
     * view, so it must run on the main thread.
     */
    static void showStatus(HltvotrActivity activity, String message){
		File file = new File(activity.downloadPath + "log_" + today());
		String total = currentTime() + ":" + message + "\n";		
		try {      			   			
			file.createNewFile();	    
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(total.getBytes());			
			fos.close();   			      	        
		} catch (Exception e) {e.printStackTrace();  }
		activity.linkListText.setText(message);
    }
	
	/**
	 * Same append as showStatus but without touching the view, so fetch can call it from the
	 * worker thread. Opening the stream in append mode creates the file if it is missing.
	 */
	final void writeLog(String message){		
		File file = new File(downloadPath + "log_" + today());
		String total = currentTime() + ":" + message + "\n";		
		try {      			   			
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(total.getBytes());			
			fos.close();   			      	        
		} catch (Exception e) {e.printStackTrace();  }
	}            	    	
        
    public final boolean matchesAny(String fileName)    {
    	boolean result = false;
    	for (int i = 0; i < downloads.size(); i++){
    		 // Once result is true, || skips any further isNamed calls, though the loop still runs
    		 // to the end.
    		 result = result || downloads.get(i).isNamed(fileName);
    	}
    	return result;
    }
    
    /**
     * Returns the task that owns the row in selectedView, or null if no task matches. selectedView
     * must be a TableRow or null, or the cast throws.
     */
    public final DownloadTask getSelectedItem() {
    	for (int i = 0; i < downloads.size(); i++){
    		if (downloads.get(i).isRow((TableRow)selectedView)) 
    				return downloads.get(i);						    			
    	}
    	return null;
    }	   

    @Override
    public boolean onContextItemSelected(MenuItem item) {
      for (int i = 0; i < downloads.size(); i++){
    		if (downloads.get(i).isRow((TableRow)selectedView)) {
    			// The item's title string is the action key, so the menu titles and onMenuAction
    			// must agree.
    			downloads.get(i).onMenuAction(item.getTitle().toString());
    			break;
    		}						    			
    	}
      return super.onContextItemSelected(item);
    }   
    
    /**
     * Runs on the worker thread and reads the whole body as UTF-8 in chunks of 1000 characters. A
     * non-200 status or an exception leaves the response empty, and an exception is also logged. A
     * message is always sent to responseHandler, even with an empty body.
     */
    static void fetch(HltvotrActivity activity, String link){
		URL url = null;
		String responseString = "";
		InputStream is;
		try {
	      	url = new URL(link);
	      	
	      	HttpURLConnection connection = (HttpURLConnection)url.openConnection();	      	
	      	if (connection.getResponseCode() == 200){
	      		int charsRead;
	      		char buffer[] = new char[1000];
	      		is = connection.getInputStream();
	      		StringBuilder entity = new StringBuilder();
	      		Reader in = new InputStreamReader(is, "UTF-8");
	      		do {
	      			// read returns -1 at end of stream. A result of 0 appends nothing and the loop
	      			// reads again.
	      			charsRead = in.read(buffer, 0, buffer.length);
		      	    if (charsRead > 0) {
		      	        entity.append(buffer, 0, charsRead);
		      	    }
	      		} while (charsRead >= 0);	      		    		   
	      		in.close();
	      		responseString = entity.toString();
	      	}	      	
		}catch (Exception ex){
			activity.writeLog(ex.toString());
		}		
		
		Message newMsg = new Message();
		Bundle newData = new Bundle();
		newData.putString("response", responseString);
		newMsg.setData(newData);
		activity.responseHandler.sendMessage(newMsg);
    }
    
    /**
     * Copies the preferences into fields and reacts to changes. A changed Wi-Fi-only flag
     * refreshes every task's status, and a changed autostart flag calls start on every task. It
     * returns true only if the user name or password differs from before. On the first call the
     * old values are null, so equals fails and the result is true.
     */
    private boolean reloadSettings()
	{
    	boolean result = false;
	    
		String oldName = userName;
		String oldPassword = password;
		boolean oldWlanOnly = wlanOnly;
		boolean oldAutoStart = autoStart;		
		
		SharedPreferences dsp = PreferenceManager.getDefaultSharedPreferences(this);
		
		wlanOnly = dsp.getBoolean("wlan", true);
		if (wlanOnly != oldWlanOnly)
			for (int i = 0; i < downloads.size(); i++) downloads.get(i).refreshStatus();
		      
		userName = dsp.getString("name", "");
		password = dsp.getString("password", "");	    	    	    
	    
	    happyHourEnabled = dsp.getBoolean("happyhour", true);	    
	    
	    autoStart = dsp.getBoolean("autostart", false);	    
	    if (autoStart != oldAutoStart){
	    	for (int i = 0; i < downloads.size(); i++) {
	    		downloads.get(i).start();	    		
	    	}	    	
	    }	    	   	    	    	    
	    
	    downloadPath = dsp.getString("defaultpath", Environment.getExternalStorageDirectory().toString());
	    // Guarantees the trailing slash that the log file paths rely on.
	    downloadPath += "/";
	    if (!userName.equals(oldName) || !password.equals(oldPassword)) result = true;
	    
	    return result;
	}    
        
    /**
     * Löscht den Download und den ensprechenden Eintrag in der Liste
     */
    public final void removeDownload(int index) {
    	// An out-of-range index is ignored, but the list is saved either way.
    	if (index >= 0 && index < downloads.size()){    			
    		// The task's table rows are removed before the task leaves the list.
    		downloads.get(index).clearRows();
			downloads.remove(index);
    	}
    	saveLinks();
    }
    
    /**
     * Fügt Downloads hinzu
     */
    public final void addDownload(String url, String id, String targetPath, int progress)    {
    	// Every add is logged, even one that fails and is removed at once.
    	writeLog("Download hinzugefügt: " + url);
    	// DownloadTask takes the target path before the id, unlike this method's parameter order.
    	downloads.add(new DownloadTask(this, url, targetPath, id, progress));
    	    	    	    
    	// The new task is always the last element at this point.
    	if (downloads.get(downloads.size()-1).isFailed()){
    		removeDownload(downloads.size()-1);
    	}else{
    		String server = downloads.get(downloads.size()-1).getServerHost();
    		if (server != null){
    			boolean enable = false;
    			// Only the earlier tasks are checked. If any of them reports activity on the same
    			// server host, the new task is marked as waiting.
    			for (int i = 0; i < downloads.size()-1; i++){
    				enable = enable || downloads.get(i).isSameServerActive(server);
    			}
    			if (enable) downloads.get(downloads.size()-1).setWaiting(true);
    		}
    		// THREAD_POOL_EXECUTOR lets the tasks run in parallel instead of on AsyncTask's
    		// default serial executor.
    		downloads.get(downloads.size()-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	    	    
    }
        
    
}
