/*
 * Loads airport, user-waypoint and settings files on a background task while a loading screen
 * shows a progress bar, then switches to a navigation layout whose views are kept in public static
 * fields for other classes to fill. A GPS listener turns each fix into speed, altitude, distance
 * and bearing to the chosen destination, and a looping task marks GPS as inactive when no fix has
 * arrived for 10 seconds. The order of calls matters: screenSet first shows the loading layout and
 * starts dataRead, whose completion sets activityLoaded and calls screenSet again to inflate the
 * navigation layout. User waypoints and settings are written back with userSave and configSave, in
 * the same byte layouts dataRead reads.
 */
package com.jalletro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NavigatorSlim extends Activity {
	/**
	 * Fills apData, userData and the two settings bytes from files in filesDir, then on the UI
	 * thread marks loading finished and rebuilds the screen.
	 */
	private class dataRead extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			// activityLoaded must be true before screenSet runs, or screenSet would show the
			// loading layout again instead of the navigation layout.
			activityLoaded = true;
			isLoading = false;
			screenSet();
		}
		
		@Override
		protected Void doInBackground(final Void... params) {

			// The bundled asset is copied into filesDir first, so the read below opens the fresh
			// copy; with dataVersion 3 the name is "apt3.xmf".
			assetsCopyFile(ctx, "apt" + String.format("%01d", dataVersion) + ".xmf");
		    final File nFile = new File(filesDir.getPath(), "apt" + String.format("%01d", dataVersion) + ".xmf");
		    if(nFile.exists()) {
		    	final BinaryFile tFile = new BinaryFile("apt" + String.format("%01d", dataVersion) + ".xmf", "r");
		    	if(tFile.isOk()) {
		    		try {
		    			// Airport file layout: a DWord record count, then per record a 4-character
		    			// id, a length-prefixed name and two DWords for latitude and longitude.
		    			int tCount = (int)tFile.readDWord();
		    			apData = new AirportData[tCount];
		    			// One progress step per 100 records: 2500 records give pgMax 25, and the
		    			// bar advances when i is 0, 100, 200 and so on.
		    			pgMax = tCount / 100;
		    			for(int i=0;i<tCount;i++) {
		    				if(pBar!=null && i == (i/100)*100) {
		    					pBar.setMax(pgMax);
		    					pBar.setProgress(i/100);
		    				}
		    				apData[i] = new AirportData();
		    				apData[i].id = tFile.readFixedString(4);
		    				apData[i].name = tFile.readLengthPrefixString();
		    				// Coordinates are stored as integers scaled by 180000; a stored
		    				// 5400000 reads back as 30.0.
		    				apData[i].lat = tFile.readDWord() / 180000D;
		    				apData[i].lon = tFile.readDWord() / 180000D;
		    			}
		    		} catch(IOException e) {
		    			
		    		}
		    	}
		    	// Closed whether or not the read succeeded, since it sits outside the isOk check
		    	// and the try.
		    	tFile.close();
		    } else {
		    	// With no airport file, apData becomes an empty array rather than staying null.
		    	apData = new AirportData[0];
		    }
		    
		    final File userFile = new File(filesDir.getPath(), "usr.xmf");
		    if(userFile.exists()) {
		    	final BinaryFile tFile = new BinaryFile("usr.xmf", "r");
		    	if(tFile.isOk()) {
		    		try {
		    			int tCount = (int)tFile.readDWord();
		    			userData = new AirportData[tCount];
		    			for(int i=0;i<tCount;i++) {
		    				userData[i] = new AirportData();
		    				// User records use a length-prefixed id instead of the fixed
		    				// 4-character id of airport records; this matches what userSave
		    				// writes.
		    				userData[i].id = tFile.readLengthPrefixString();
		    				userData[i].name = tFile.readLengthPrefixString();
		    				userData[i].lat = tFile.readDWord() / 180000D;
		    				userData[i].lon = tFile.readDWord() / 180000D;
		    			}
		    		} catch(IOException e) {
		    			
		    		}
		    	}
		    	tFile.close();
		    } else {
		    	userData = new AirportData[0];
		    }
		    
		    final File configFile = new File(filesDir.getPath(), "config.dat");
		    if(configFile.exists()) {
		    	final BinaryFile tFile = new BinaryFile("config.dat", "r");
		    	if(tFile.isOk()) {
		    		try {
		    			// The two settings bytes are read in the same order configSave writes
		    			// them: distParam, then altParam.
		    			distParam = tFile.readByte();
		    			altParam = tFile.readByte();
		    		} catch(IOException e) {
		    			
		    		}
		    	}
		    	tFile.close();
		    }
		    return null;
		}
	}

	/**
	 * Calls checkGps every 10 seconds in an endless loop, so doInBackground never returns.
	 */
	private class gpsCheck extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			while(true) {
				checkGps();
				SystemClock.sleep(10000);
			}
		}
		
	}
	
	private class gpsListener implements LocationListener {
		@Override
		public void onLocationChanged(final Location location) {
			// Only fixes from the GPS provider update the navigation values; fixes from any other
			// provider are ignored.
			if(location.getProvider()!=null) {
				if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
					// The destination is rebuilt from destLat and destLon on each fix, so a newly
					// chosen destination takes effect on the next fix.
					final Location dest = new Location("reverseGeocoded");					
					dest.setLatitude(destLat);
					dest.setLongitude(destLon);
					
					gpsLat = location.getLatitude();
					gpsLon = location.getLongitude();
					// m/s to knots, metres to feet, metres to nautical miles
					spd = (int)(location.getSpeed() * 1.9438461717893);
					alt = (int)(location.getAltitude() * 3.2808399);
					// 1852 metres per nautical mile; a distance of 18520 m shows as 10.0 NM.
					distTo = ((double)location.distanceTo(dest) / 1852);
									
					// Heading and bearing-to-destination go through hsiView.addDMG, and only once
					// the navigation layout is loaded and the view exists.
					if(activityLoaded && hsiView!=null) {
						hdg = hsiView.addDMG(location.getBearing());
						hdgTo = hsiView.addDMG(location.bearingTo(dest));
						hsiView.invalidate();
					}
					
					// This timestamp is what checkGps compares against to decide that fixes have
					// stopped.
					gpsTimer = SystemClock.elapsedRealtime();
					gpsActive = true;
				}
			}
		}

		@Override
		public void onProviderDisabled(final String provider) {}

		@Override
		public void onProviderEnabled(final String provider) {}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {}
	}

	/**
	 * Waits 180 seconds off the UI thread, then shows a dialog that cannot be cancelled; both of
	 * its buttons end the process, and the positive one first opens a store page.
	 */
	private class tryVersion extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(final Void result) {
		    tryDlg = new AlertDialog.Builder(ctx)
            .setMessage(getResources().getText(R.string.try_text))
            .setTitle(getResources().getText(R.string.app_name))
            .setPositiveButton(getResources().getText(R.string.try_buy), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { 
            		final Intent intent = new Intent(Intent.ACTION_VIEW);
            		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.navigatorslim&feature=search_result#"));
            		startActivity(intent);
            		// The process is killed right after starting the view intent, so the app does
            		// not carry on after the prompt.
            		android.os.Process.killProcess(android.os.Process.myPid());
                }
            })
            .setNegativeButton(getResources().getText(R.string.try_exit), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int whichButton){
		        	   	android.os.Process.killProcess(android.os.Process.myPid());
		       		   }
		        	 })
            .setCancelable(false)
            .create();
            tryDlg.show();
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// trial period before the purchase prompt
			SystemClock.sleep(180000);

			return null;
		}
	}

	public static CheckList[] chkList = null;
	/**
	 * Settings bytes that dataRead loads from config.dat and configSave writes back.
	 */
	public static byte distParam = 0;
	public static byte altParam = 0;
	
	public static boolean DemoMode = false;
	public static boolean isTryVersion = true;
	
	/**
	 * Selects the airport asset name, and sets the highest numbered old file that onCreate
	 * deletes.
	 */
	public static int dataVersion = 3;
	public static AirportData[] apData = null;
	public static AirportData[] userData = null;
	/**
	 * Set in onCreate first to the internal files directory and then to the external files
	 * directory, which all later reads and writes use.
	 */
	public static File filesDir = null;
	public static boolean destOk = false;
	public static String destMetar = "";
	public static String destID = "";

	/**
	 * Origin of the current leg, set to the current GPS position by cdiReset.
	 */
	public static double originLat = 0D;
	public static double originLon = 0D;
	public static double destLat = 0D;
	public static double destLon = 0D;
	
	/**
	 * Rebound on each screenSet call, because every setContentView creates new view objects.
	 */
	public static TextView titleTxt = null;
	public static TextView spdTxt = null;
	public static TextView altTxt = null;
	public static TextView eteTxt = null;
	public static TextView etaTxt = null;
	public static TextView distTxt = null;
	public static Button metarBtn = null;
	public static hsi hsiView = null;
	
	public static double gpsLat = 0D;
	public static double gpsLon = 0D;
	public static double hdg = 0D;
	public static int spd = 0;
	public static int alt = 0;
	public static double distTo = 0D;
	public static double hdgTo = 0D;
	/**
	 * Set on each GPS fix and cleared by checkGps once more than 10 seconds pass without one.
	 */
	public static boolean gpsActive = false;
	/**
	 * When set, onResume recomputes the bearing to the destination; onResume always clears it.
	 */
	public static boolean newRoute = false;
	public static boolean activityLoaded = false;

	/**
	 * Keeps a second dataRead from starting when screenSet runs again during loading, for example
	 * after a rotation.
	 */
	private static boolean isLoading = false;
	
	private static ProgressBar pBar = null;
	private static int pgMax = 100;
	
	private static AlertDialog alertDlg = null;
	private static AlertDialog tryDlg = null;
	
	/**
	 * Elapsed-realtime milliseconds of the last GPS fix.
	 */
	private static long gpsTimer = 0;
	private static Context ctx = null;
	
	private static AlertDialog alertDialog = null;

	/**
	 * A single listener instance, so that removeUpdates in onDestroy unregisters the same object
	 * that setupGPS registered.
	 */
	private final LocationListener locationListener = new gpsListener();

    @Override
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        // Requesting the no-title feature has to happen before any setContentView, which first
        // happens in screenSet below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        filesDir = getFilesDir();
        ctx = this;
        // Deletes apt files numbered 0 to dataVersion from the internal files directory; with
        // dataVersion 3 that is four names, apt0 to apt3.
        for(int i=0;i<=dataVersion;i++) {
            final File tFile = new File(filesDir.getPath(), "apt" + String.format("%01d", i) + ".xmf");
            if(tFile.exists()) {
            	tFile.delete();
            }
        }
        filesDir = getExternalFilesDir(null);
        
// Demo mode presets position, heading, altitude and speed so the display has values without a GPS
// fix.
if(DemoMode) {
	gpsLat = 30.016787;
	gpsLon = -84.105148;
	hdg = 0D;
	alt = 4723;
	spd = 104;
}
        
        newRoute = false;
        setupGPS(this);
        screenSet();
		// A dedicated pool keeps this endless task off AsyncTask's default serial executor, where
		// it would hold back later tasks such as dataRead.
		AsyncTask<Void, Void, Void> gpsTask = new gpsCheck();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
		    gpsTask.executeOnExecutor(new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80)), (Void[])null);
		} else {
			gpsTask.execute((Void[])null);
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The next activity registers its own listener in onCreate.
        ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the layout for the new orientation and rebinds every static view field.
        screenSet();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a confirm dialog: yes kills the process, no only closes the dialog. Super is
		// not called, so Back does not finish the activity by itself.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			alertDlg = new AlertDialog.Builder(this)
		    .setMessage(getResources().getText(R.string.alert_exit))
            .setTitle(getResources().getText(R.string.app_name))
		    .setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int whichButton){
		        	   	android.os.Process.killProcess(android.os.Process.myPid());
		       		   }
		        	 })
		    .setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
		        	public void onClick(final DialogInterface dialog, final int which) {
		        	}
		    })
            .create();
			alertDlg.show();
			
			return false;
		} else {
	        return super.onKeyDown(keyCode, event);		
		}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(activityLoaded && hsiView!=null) {
        	// Recomputes the bearing to the destination from the last stored GPS position, so the
        	// display shows the new route before the next fix arrives.
        	if(newRoute) {
				final Location location = new Location("reverseGeocoded");
				final Location dest = new Location("reverseGeocoded");
				
				location.setLatitude(gpsLat);
				location.setLongitude(gpsLon);
				dest.setLatitude(destLat);
				dest.setLongitude(destLon);
				
				hdgTo = hsiView.addDMG(location.bearingTo(dest));
        	}
        	hsiView.invalidate();
        	buttonSet();
        }
        newRoute = false;
    }
    
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void screenSet() {
    	
    	// Before loading has finished, only the loading layout and progress bar are bound;
    	// afterwards the navigation layout for the current orientation is inflated.
    	if(!activityLoaded) {
    		setContentView(R.layout.loading);
    		titleTxt = (TextView)findViewById(R.id.textView1);
    		pBar=(ProgressBar)findViewById(R.id.splash_progress);
    		// pgMax is still 100 on the first call, because dataRead has not yet counted the
    		// records.
    		pBar.setMax(pgMax);
    		if(!isLoading) {
    			AsyncTask<Void, Void, Void> task = new dataRead();
    			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
    			    task.executeOnExecutor(new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80)), (Void[])null);
    			} else {
    				task.execute((Void[])null);
    			}
    			isLoading = true;
    		}
    	} else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.simple_gps_landscape);
            } else {
                setContentView(R.layout.simple_gps);
            }
            metarBtn = (Button)findViewById(R.id.button2);
            titleTxt = (TextView)findViewById(R.id.hsi_title);
            spdTxt = (TextView)findViewById(R.id.hsi_spd);
            altTxt = (TextView)findViewById(R.id.hsi_alt);
            eteTxt = (TextView)findViewById(R.id.hsi_ete);
            etaTxt = (TextView)findViewById(R.id.hsi_eta);
            distTxt = (TextView)findViewById(R.id.hsi_dist);
            hsiView = (hsi) findViewById(R.id.hsi);
            buttonSet();
            // isTryVersion is static and cleared here, so the trial timer starts once per process
            // even when the activity is recreated.
            if(isTryVersion) {
        		AsyncTask<Void, Void, Void> task = new tryVersion();
        		if(Build.VERSION.SDK_INT>=11) {
        		    task.executeOnExecutor(new ThreadPoolExecutor(60, 80, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(80)), (Void[])null);
        		} else {
        			task.execute((Void[])null);
        		}
        		isTryVersion = false;
            }
    	}
    	System.gc();
	}
    
    public void cdiReset(View view) {
    	// The current GPS position becomes the origin of the leg, and the display is redrawn to
    	// match.
    	originLat = gpsLat;
    	originLon = gpsLon;
    	if(activityLoaded && hsiView!=null) hsiView.invalidate();
    }

    public void metarOpen(View view) {
	    // The dialog cannot be cancelled: buy opens a store page and kills the process, while OK
	    // only closes it.
	    alertDlg = new AlertDialog.Builder(NavigatorSlim.this)
        .setMessage(getResources().getText(R.string.alert_demo))
        .setTitle(getResources().getText(R.string.app_name))
        .setPositiveButton(getResources().getText(R.string.try_buy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { 
        		final Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.navigatorslim&feature=search_result#"));
        		startActivity(intent);
        		android.os.Process.killProcess(android.os.Process.myPid());
            }
        })
        .setNegativeButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
        	public void onClick(final DialogInterface dialog, final int which) {
        	}
        })
        .setCancelable(false)
        .create();
	    alertDlg.show();
    }
    
    public void menuSearch(View view) {
        Intent myIntent = new Intent(this, searchMenu.class);
        startActivity(myIntent);
    }

    public void cfg_call(View view) {
		// The list comes from cfgAdapter, and the dialog's own item click handler does nothing.
		final cfgAdapter adapter = new cfgAdapter(NavigatorSlim.this);
		alertDialog = new AlertDialog.Builder(NavigatorSlim.this)
				.setTitle(R.string.cfg_title)
				.setCancelable(true)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface arg0, final int arg1) {
						
					}
				}).create();
		alertDialog.show();
    }

	/**
	 * Needs metarBtn to be bound by the navigation branch of screenSet; the button is enabled
	 * exactly when destOk is true.
	 */
	private static void buttonSet() {
        if(destOk)
            metarBtn.setEnabled(true);
        else
        	metarBtn.setEnabled(false);
	}

	/**
	 * Writes into the views bound by the latest screenSet; the title reads "GOTO " plus destID
	 * when destID is not empty, and the app name otherwise.
	 */
	public static void setFlags(final String pSpd, final String pAlt, final String dist, final String ete, final String eta) {
		if(destID.length()>0)  
			titleTxt.setText("GOTO " + destID);
		else 
			titleTxt.setText(R.string.app_name);
		spdTxt.setText(pSpd);
		altTxt.setText(pAlt);
    	eteTxt.setText(ete);
    	etaTxt.setText(eta);
		distTxt.setText(dist);
	}
	
	private void assetsCopyFile(Context context, String FileName) {
        // Any earlier copy is deleted first, so the file always holds the current asset.
        final File cacheFile = new File(filesDir.getPath(), FileName);
        if(cacheFile.exists()) cacheFile.delete();
		// Both streams are closed on every path; a copy that fails part way is deleted.
		try (InputStream inputStream = context.getAssets().open(FileName)) {
			try (FileOutputStream fileOutputStream = new FileOutputStream(cacheFile)) {
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = 0;  
				// The copy runs in 1024-byte chunks until read returns -1 at the end of the
				// stream.
				while((length = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, length);  
				}  
			} catch (FileNotFoundException e) {}  
		} catch (IOException e) {
			cacheFile.delete();
		}
	}
	
	private void setupGPS(final Context context) {
		final LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Registers only if GPS is enabled when this runs, asking for updates every 1000 ms with
		// no minimum distance.
		if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		}
	}

	public static void checkGps() {
		if(activityLoaded) {
			// This is called from the background loop, hence postInvalidate. For example, a last
			// fix at 50000 ms and a current time of 60001 ms give a gap of 10001, which clears
			// gpsActive.
			if(gpsActive && (Math.abs(SystemClock.elapsedRealtime() - gpsTimer) > 10000)) {
				gpsActive = false;
				if(hsiView!=null) hsiView.postInvalidate();
			}
		}
	}

	public static void userSave() {
	    // The old file is deleted before opening it "rw", so that no bytes from a longer earlier
	    // file remain after the new records.
	    final File nFile = new File(filesDir.getPath(), "usr.xmf");
	    if(nFile.exists()) {
	    	nFile.delete();
	    }
	    
    	final BinaryFile tFile = new BinaryFile("usr.xmf", "rw");
    	try {
	    	if(tFile.isOk()) {
	    			// Writes the count and then each record in the layout dataRead expects; a
	    			// latitude of 30.5 is stored as 5490000.
	    			tFile.writeDWord(userData.length);
	    			for(int i=0;i<userData.length;i++) {
	    				tFile.writeLengthPrefixString(userData[i].id);
	    				tFile.writeLengthPrefixString(userData[i].name);
	    				tFile.writeDWord((long)(userData[i].lat * 180000D));
	    				tFile.writeDWord((long)(userData[i].lon * 180000D));

	    			}
	    	}
    	} catch(IOException e) {
    			
    	} finally {
    		tFile.close();
    	}
	}
	
	public static void configSave() {
	    // Same delete-then-write pattern as userSave, for the two settings bytes.
	    final File nFile = new File(filesDir.getPath(), "config.dat");
	    if(nFile.exists()) {
	    	nFile.delete();
	    }
	    
    	final BinaryFile tFile = new BinaryFile("config.dat", "rw");
    	try {
	    	if(tFile.isOk()) {
	    			tFile.writeByte(distParam);
	    			tFile.writeByte(altParam);
	    	}
    	} catch(IOException e) {
    	} finally {
    		tFile.close();
    	}
    	// Redraws the display so that it uses the newly saved settings.
    	if(hsiView != null) {
    		hsiView.invalidate();
    	}
	}
}
