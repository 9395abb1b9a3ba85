/*
 * Downloads one URL in the background and shows its progress and status in a table row that it
 * builds and adds to the activity's download table. The constructor derives the file name and
 * target path, and sets failed on a bad link, an existing file or a duplicate URL. doInBackground
 * runs download(), which polls once a second until transfer is allowed, resumes a .part file with
 * a Range request and renames it when complete. onProgressUpdate turns published per-mille values
 * into the bar, speed and remaining time, and onPostExecute reports the result and removes the
 * task. Tasks with the same serverHost coordinate through the activity's downloads list: start()
 * sets waiting while another is running, and handOverServer releases the next waiting one.
 */
package de.miderel.hltv2;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask extends AsyncTask {
	
	/**
	 * Id passed as the target of every reportState call; serialize writes it second.
	 */
	private String reportTarget;
	/**
	 * Bytes already in the .part file plus bytes written since; drives both the progress value and
	 * the speed samples.
	 */
	private long resumeOffset;
	/**
	 * Expected full length in bytes, or -1 until a 200 or 206 reply supplies it.
	 */
	private long totalSize;
	final HltvotrActivity activity;
	/**
	 * Set by requestStop or pause to end the current read loop; download() clears it afterwards so
	 * its outer loop can reconnect.
	 */
	private boolean stopRequested = false;
	private String targetPath;
	private long fileSize;
	private String fileName = "";
	/**
	 * Lets an OTR link download outside happy hour.
	 */
	boolean forced = false;
	boolean active;
	/**
	 * Lets this task run without the WLAN that wlanOnly otherwise requires.
	 */
	private boolean use3G = false;
	/**
	 * Set only for OTR links; tasks with equal values share one server slot.
	 */
	String serverHost = null;
	private boolean isOtrLink = false;
	/**
	 * True while another task on the same serverHost holds the slot; download() idles while it is
	 * set.
	 */
	boolean waiting = false;
	TableRow row;
	private boolean failed;
	
	private ProgressBar progressBar;
	private String url;
	/**
	 * download() checks this once a second; it then deletes the .part file and returns
	 * abortbyUser.
	 */
	private boolean deleteRequested = false;
	private TextView nameView;
	private RelativeLayout contentLayout;
	
	private boolean initialized;
	private TextView statusView;
	
	/**
	 * Ends only the current transfer: active stays true, so download() reconnects on its next pass
	 * and resumes from the .part file.
	 */
	protected final void requestStop(){
		stopRequested=true;
		activity.autoRetry=true;
	}

	// Zum Download wird der TableRow ein ProgressBar, das anzeigt, wie weit der Download ist, sowie
	// ein TextView, in dem die Statusmeldung steht, als z.B. "Warte auf Happyhour" angereicht.
	public DownloadTask(HltvotrActivity activity, String url, String targetPath, String id,int progress) {
		this.activity = activity;
		// A new task starts active only when the activity's autoStart is on; otherwise the user
		// must choose Starten.
		if (!activity.autoStart) {
			active = false;
		} else {
			active = true;
		}
		elapsedMillis=0;
		reportTarget=id;
		initialized=false;
		row = new TableRow(activity.context);
		row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		nameView = new TextView(activity.context);
		progressBar = new ProgressBar(activity.context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		progressBar.setMax(1000);
		progressBar.setProgress(progress);
		statusView = new TextView(activity.context);
		statusView.setText("stopped");
		row.setClickable(true);
		contentLayout = new RelativeLayout(activity.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ABOVE,progressBar.getId());
		contentLayout.addView(progressBar);
		contentLayout.addView(nameView);
		row.addView(contentLayout);
		row.addView(statusView);
		int pos = url.lastIndexOf("/");
		if (pos>=0) {
			this.url=url;
			// Links with this fixed prefix count as OTR links; the host is the text from index 16,
			// the end of the prefix, up to the next slash.
			if (this.url.startsWith("http://81.95.11.")) {
			    int hostStart=16;
			    int hostEnd=this.url.indexOf("/",10);
			    serverHost=this.url.substring(hostStart,hostEnd);
				isOtrLink=true;
			} else {
				isOtrLink=false;
			}
			fileName=url.substring(pos+1);
			// Names longer than 22 chars are shown as the first 20, "..." and the last 3, so a
			// 30-char name shows as 26 chars.
			if (fileName.length() > 22) {
				nameView.setText(fileName.subSequence(0, 20) + "..." + fileName.substring(fileName.length()-3));
			}else {
				nameView.setText(fileName);	
			}

			// A null target path falls back to the activity's downloadPath plus the file name.
			if (targetPath != null) {
				this.targetPath = targetPath;
			} else {		
				this.targetPath = activity.downloadPath + fileName;
			}
		} else {
			// Without a slash no file name can be derived; url and targetPath stay null, and the
			// later checks are guarded for that.
			HltvotrActivity.reportState(activity, "error=Linkerror&filesize=0&speed=&gmt=" + activity.today(), reportTarget);	
			activity.writeLog("Linkerror:" + url);
			failed=true;
		}
		// Refuses a finished file at the target; a leftover .part file is not checked here,
		// because download() resumes it.
		if (!failed && (new File(this.targetPath)).exists()) {
			HltvotrActivity.reportState(activity, "error=Fileexists&filesize=0&speed=&gmt=" + activity.today(), reportTarget);	
			activity.writeLog("Fileexists:" + fileName);
			failed=true;
		}
		
		// A URL that activity.matchesAny accepts is reported as DoubleLink.
		if (this.url != null && activity.matchesAny(this.url)) {
			HltvotrActivity.reportState(activity, "error=DoubleLink&filesize=0&speed=&gmt=" + activity.today(), reportTarget);	
			activity.writeLog("Fileexists:" + fileName);
			failed=true;
		}
		
		// Listeners are attached and the row is added to the table even when failed is set.
		row.setOnClickListener(new RowClickListener(this));
		row.setOnCreateContextMenuListener(new ContextMenuListener(this));

		resumeOffset = 0;
		lastTickTime=0;
		useSeconds=false;
		// -1 means no remaining-time estimate exists yet; onProgressUpdate makes the first one
		// from its first speed sample.
		estimatedMinutes = -1;
		
		activity.downloadsTable.addView(row,new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
		refreshStatus();
	}

	public final boolean isFailed() {
		return failed;
	}
	public final String getFileName() {
		return fileName;
	}
	/**
	 * WLAN waiting takes precedence over happy-hour waiting; in the happy-hour case, a task also
	 * waiting for its server shows that server's host.
	 */
	public final void refreshStatus() {
		if (isWaitingWlan()) {
			statusView.setText("Warte Wlanverbindung");
		} else if (isWaitingHappyHour()) {
			if (waiting) {
				statusView.setText("Warte Otr-Srv:" + serverHost);
			} else {
				statusView.setText("Warte auf Happyhour");
			}	
		} else {
			statusView.setText("");
		}
	}
	/**
	 * Does not consult inHappyHour, so this is true for any active, unforced OTR link while the
	 * happy-hour option is on.
	 */
	public final boolean isWaitingHappyHour(){
		return isOtrLink && activity.happyHourEnabled && active && !forced;
	}
	/**
	 * True while WLAN is required but unavailable and 3G was not allowed for this task.
	 */
	public final boolean isWaitingWlan(){
		return activity.wlanOnly && !activity.networkAvailable && !use3G;
	}
	public final boolean isRow(TableRow row){
		return row.equals(this.row);
	}
	/**
	 * Used when another task is force-started on the same server: ends the current transfer and
	 * sets waiting, so download() idles until waiting is cleared.
	 */
	public final void pause(){
		this.stopRequested = true;
		setWaiting(true);
	}
	/**
	 * The scan runs before active is set, so a task that was inactive never counts itself as using
	 * the server.
	 */
	public final void start() {
		activity.writeLog(url + " wird gestartet");
		if (serverHost != null) {
			boolean isOthersLoading = false;
			for (int i = 0; i < activity.downloads.size(); i++) {
				isOthersLoading = isOthersLoading || activity.downloads.get(i).isSameServerActive(serverHost);
			}
			
			if (isOthersLoading) {
				setWaiting(true);
			}
		}
		active=true;
		refreshStatus();
	}
	/**
	 * Handles the titles added by ContextMenuListener.
	 */
	public final void onMenuAction(String itemTitle) {
		
		if (itemTitle.equals("Stoppen")) {
			activity.writeLog(url + " wird gestoppt");
			statusView.setText("stopped");
			active=false;
			forced=false;
			use3G=false;
			// Stopping passes the server slot on to the next waiting task on the same host.
			handOverServer();
		} else if (itemTitle.equals("Löschen")) {
			activity.writeLog(url + " wird gelöscht");
			deleteRequested = true;
			// download() sees this within a second and removes the .part file.
			active=false;
		} else if (itemTitle.equals("Starten")) {
			start();
		} else if (itemTitle.equals("3G-Download")) {
			use3G=true;
		} else if (itemTitle.equals("Ohne HappyHour starten")) {
			if (waiting) {
				// The dialog names the last task found actively using this server; the index stays
				// 0 if none matches.
				int id = 0;
				for (int i = 0; i < activity.downloads.size(); i++) {
					if (activity.downloads.get(i).isSameServerActive(serverHost)) {
						id = i;
					}
				}
				(new AlertDialog.Builder(activity.context))
					.setTitle("Erzwinge Start")
					.setMessage("Du kannst diesen Download nur starten, wenn " + activity.downloads.get(id).fileName + " gestoppt wird. Wirklich ausführen?")
					.setPositiveButton("Ja", new ForceStartConfirmListener(this))
					.setNegativeButton("Nein", new ForceStartCancelListener(this)).show();
			} else {
				Toast.makeText(activity.context, "DownloadTraffic kostet 12 GWP pro GB", Toast.LENGTH_LONG).show();
				// Not waiting for a server, so the start can be forced without pausing another
				// task.
				forced=true;

			}
		} else if (itemTitle.equals("Start erzwingen")) {
			if (waiting) {
				int id = 0;
				for (int i = 0; i < activity.downloads.size(); i++) {
					if (activity.downloads.get(i).isSameServerActive(serverHost)) {
						id = i;
					}
				}
			(new AlertDialog.Builder(activity.context))
				.setTitle("Erzwinge Start")
				.setMessage("Du kannst diesen Download nur starten, wenn " + activity.downloads.get(id).fileName + " gestoppt wird. Wirklich ausführen?")
				.setPositiveButton("Ja", new ForceStartListener(this))
				.setNegativeButton("Nein", new ForceStartDismissListener(this)).show();
			}
		}
	}
	/** Called when this download stops or ends, so that it no longer holds its OTR server. */
	private void handOverServer() {
		// Only a task that held its server (not waiting) passes the slot on. isOtrLink implies
		// serverHost is set, so equals never runs on null here. The first active, waiting task on
		// the same host is released, and setting i to the size ends the loop.
		if (!waiting && isOtrLink) {
			waiting=false;
			
			for (int i = 0; i < activity.downloads.size(); i++) {
				if (serverHost.equals(activity.downloads.get(i).serverHost) && activity.downloads.get(i).waiting && activity.downloads.get(i).active) {
					activity.downloads.get(i).waiting=false;
					i = activity.downloads.size();
				}
			}
		}
	}
	public final void clearRows() {
		row.removeAllViews();
	}
	public final boolean isActive() {
		return active;
	}
	
	private long bytesNow;
	private long bytesAtSample;
	private long now;
	private int estimatedMinutes;
	private long lastTickTime;
	private int bytesSinceSample;
	private long lastEstimateTime;
	private boolean useSeconds;

	private long elapsedMillis;
	
	/**
	 * Runs on the background thread and returns the string onPostExecute reports: noerror, cancel,
	 * abortbyUser or an exception's text.
	 */
	private String download() {
		File partialFile = new File(targetPath+".part");
		boolean notCompleted=true;
		boolean aborted=false;
		try {
			while ((notCompleted) && !isCancelled()){
				// Each pass sleeps 1 s first, so an idle task re-checks its conditions once a
				// second.
				SystemClock.sleep(1000);
				if (deleteRequested) {
					aborted=true;
					break;
				}
				// Skips the pass while stopped, waiting for the server, waiting for WLAN, or on an
				// OTR link outside happy hour unless forced.
				if (!active || waiting || (activity.wlanOnly && !activity.networkAvailable && !use3G) || (isOtrLink && activity.happyHourEnabled && !activity.inHappyHour && !forced)) {
					continue;
				} else {
					
					URL url = new URL (this.url);
					HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			        // setFollowRedirects is a static setting, so it applies to every
			        // HttpURLConnection created afterwards.
			        uc.setFollowRedirects(false);

					// An existing .part file makes this a resume request starting at its current
					// length.
					if (partialFile.exists()) {
						resumeOffset=partialFile.length();
						uc.setRequestProperty("Range", "Bytes="+resumeOffset+"-");
					}
					int responseCode = uc.getResponseCode();
					totalSize=-1;

					if (responseCode == 200 || responseCode == 206) {

						if (responseCode == 206) {
							// A 206 content length counts only the remaining bytes, so the bytes
							// on disk are added: 400 more after 600 gives 1000.
							totalSize=uc.getContentLength() + resumeOffset;
						} else {
							// A 200 reply sends the whole file, so it replaces the part file.
							totalSize = uc.getContentLength();
							resumeOffset = 0;
						}

						byte[] buffer = new byte[10000];
						InputStream inStream = uc.getInputStream();
						// Append mode for a 206 reply, so resumed bytes follow the ones already on disk.
						FileOutputStream outStream = new FileOutputStream(partialFile,responseCode == 206);
						int bytesRead;	
						while ((bytesRead = inStream.read(buffer,0,buffer.length))>=0 && active && !stopRequested && !isCancelled()) {
							outStream.write(buffer, 0, bytesRead);
							resumeOffset += bytesRead;
							// Progress is in per mille, matching the bar maximum of 1000: 300 of
							// 1200 bytes gives 250.
							publishProgress(new String[]{""+(int)((resumeOffset*1000)/totalSize)});
						}
						outStream.close();
						inStream.close();
						
						// Clearing the flag lets the outer loop reconnect; after pause, waiting is
						// set, so the loop idles instead.
						if(stopRequested) stopRequested = false;
						 
					} else if (responseCode == 503 && isOtrLink) {
						// A 503 on an OTR link is a queue reply: the position header, or else the
						// error header, is shown as Wartepos text, then the task sleeps 30 s.
						String queue = uc.getHeaderField("X-OTR-Queueposition");
						if (queue == null) {
							queue = uc.getHeaderField("x-otr-error-message");
						}
						if (queue == null) queue = "";
						int firstQuotePos = queue.indexOf("\"");
						int secondQuotePos = queue.lastIndexOf("\"");
						if (firstQuotePos != -1 && secondQuotePos > firstQuotePos) {
							// a thread may only prepare its looper once
							if (Looper.myLooper() == null) {
								Looper.prepare();
							}
							Handler handler = new Handler();
							Message msg = new Message();
						    msg.obj = HltvotrActivity.isReachable(queue.substring(firstQuotePos+1, secondQuotePos));
							handler.sendMessage(msg);
						}
						publishProgress(new String[]{"Wartepos:"+queue});
						SystemClock.sleep(30 * 1000);
					}
					// Any reply other than 200 or 206 leaves totalSize at -1, which no file length
					// equals, so the loop tries again.
					if(partialFile.length() == totalSize) {
						File completeFile = new File(targetPath);
						// If the rename fails, the size is taken from the .part file, which stays
						// in place.
						if (partialFile.renameTo(completeFile)) {
							fileSize=completeFile.length();
						} else {
							fileSize=partialFile.length();
						}

						notCompleted=false;
					}
					
				}
			}
		} catch (Exception ex) {
			// Any exception ends the download, and its text becomes the reported error.
			return ex.toString();
		}
		if (aborted) {
			// A user delete removes the .part file; a failed delete is ignored.
			try{
				if (partialFile.exists()) {
					partialFile.delete();
				}
			} catch (Exception ex) {
				
			}
			return "abortbyUser";
		}
		return isCancelled() ? "cancel" : "noerror";
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return download();
	}
	public final boolean isNamed(String name) {
		return name.equals(url);
	}
	/**
	 * Also refreshes the status text, so the row shows the new state at once.
	 */
	public final void setWaiting(boolean waitForOthers) {
		waiting = waitForOthers;
		refreshStatus();
	}
	/**
	 * True when this task is transferring from host: active and not held back by waiting.
	 */
	public final boolean isSameServerActive(String host){
		return active && ! waiting && host.equals(serverHost);
	}
	public final String getServerHost(){
		return serverHost;
	}
	public final String serialize(){
		// One line per task: url, report id, target path and per-mille progress, separated by
		// semicolons.
		return 	url + ";" + reportTarget + ";" + targetPath + ";" + progressBar.getProgress() + "\n";
	}

	@Override
	protected final void onPostExecute(Object r) {
		String result = (String)r;
		// A cancelled task reports nothing and is not removed here.
		if (!isCancelled()) {
			if(result.equals("noerror")) {
				// A zero elapsedMillis is raised to 1, so the speed in bytes per ms never divides
				// by zero.
				if (elapsedMillis == 0) elapsedMillis++;
				active=false;
				HltvotrActivity.reportState(activity, "error=&filesize=" + fileSize + "&speed="+(fileSize/elapsedMillis)+"&gmt=" + activity.today(), reportTarget);
				activity.writeLog("Download fertig:" + fileName);
			} else {
				if (elapsedMillis == 0) elapsedMillis++;
				HltvotrActivity.reportState(activity, "error=" + result + "&filesize="+fileSize + "&speed=" + (fileSize/elapsedMillis) + "&gmt=" + activity.today() , reportTarget);
				if (result.equals("abortbyUser")){ 
					activity.writeLog(fileName.substring(0,Math.min(20, fileName.length())) + " abgebrochen");
				} else {
					activity.writeLog("Downloadfehler:"+result);
				}
			}
			// Frees the server for a waiting task, then removes this task by its index in the
			// activity's list.
			handOverServer();
			activity.removeDownload(activity.downloads.indexOf(this));
		}
	}

	@Override
	protected final void onProgressUpdate(Object... msg) {
		String[] progressString = (String[])msg;

			// Strings starting with Wartepos: are queue messages shown as they are; all others
			// carry the per-mille progress.
			if (!progressString[0].startsWith("Wartepos:")) {
				int progress = Integer.parseInt(progressString[0]);
				progressBar.setProgress(progress); 
				// The first update only records the start of the first speed sample.
				if (lastTickTime == 0) {
					lastTickTime = System.currentTimeMillis();
					bytesAtSample=resumeOffset;
				}
				now=System.currentTimeMillis();
								
				// Speed and time change at most once per second of wall time; between ticks only
				// the bar moves.
				if (now - lastTickTime > 1000) {
					elapsedMillis += now - lastTickTime;
					bytesNow=resumeOffset;
					int bytesDelivered=(int)(bytesNow-bytesAtSample);
					// Bytes per ms equals kB/s at 1000 bytes per kB: 2,500,000 bytes in 1250 ms
					// gives 2000.
					int kBps=(int)(bytesDelivered/(now-lastTickTime));

					// The first estimate uses the total size and this one sample: 600,000,000
					// bytes at 500 kB/s is 1200 s, shown as 20 min. Under a minute, seconds are
					// stored and useSeconds is set.
					if (estimatedMinutes==-1) {
						bytesSinceSample=0;
						bytesSinceSample+=bytesDelivered;
						// rates below 1 kb/s count as 1 kb/s for the estimate
						int rate=Math.max(kBps, 1);
						if ((totalSize/1000/rate/60)==0) {
							estimatedMinutes=(int)totalSize/1000/rate;
							useSeconds=true;
						} else {
							estimatedMinutes=(int)totalSize/1000/rate/60;
						}
						lastEstimateTime=lastTickTime;
					} else {
						bytesSinceSample+=bytesDelivered;
						// Later estimates use bytes gathered over more than 5 s and the remaining
						// size: 30,000,000 bytes left at 1000 bytes/ms is 30,000 ms, which is 0
						// min, so 30 s is stored instead.
						if (now-lastEstimateTime >5000) {
							long rate=Math.max(bytesSinceSample/(now-lastEstimateTime), 1);
							estimatedMinutes=(int)(((totalSize-resumeOffset)/rate)/60000);
							if (estimatedMinutes==0) {
								estimatedMinutes=(int)(((totalSize-resumeOffset)/rate)/1000);
								useSeconds=true;
							}
							lastEstimateTime=now;
							bytesSinceSample=0;
						}
					}
					
					
					if (useSeconds) {

						// In seconds mode the shown value counts down by the seconds elapsed since
						// lastEstimateTime.
						statusView.setText(kBps + " kb/s "+ (estimatedMinutes - (now-lastEstimateTime)/1000) + " sek");
					} else {
						statusView.setText(kBps + " kb/s "+ estimatedMinutes + " min");
					}
					bytesAtSample=resumeOffset;
					lastTickTime=now;
				}

			} else {
				statusView.setText(progressString[0]);
			}
			// An inactive task shows stopped, overriding any text set above.
			if (!active) {
				statusView.setText("stopped");
			} 
	}
}
