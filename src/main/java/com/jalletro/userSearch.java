/*
 * Lists the user entries through userAdapter, narrows them by typed text, sets a picked row as the
 * destination, and deletes the ticked rows after a confirmation. Picking a row writes destination,
 * origin, distance and status fields into NavigatorSlim's statics and closes the activity.
 * screenSet inflates the layout and attaches every listener, so it must run before onResume or
 * buttonSet touch the views. It is rerun on configuration changes and after a deletion. The two
 * buttons are static so the adapter's checkbox listener can update them through buttonSet.
 */
package com.jalletro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

public class userSearch extends Activity {
	private static Button newBtn = null, deleteBtn = null;
	
	private ListView lstView = null;
	private EditText filterText = null;
	private userAdapter adapter = null;
	private String filterTxt = "";
	private boolean lockSearch = false;
	private Context context = null;
	private AlertDialog alertDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		

		// Clears any ticks left from an earlier visit so the delete button starts disabled.
		for(int i = 0; i < NavigatorSlim.userData.length; i++) NavigatorSlim.userData[i].selected = false;
		filterTxt = "";
		adapter = new userAdapter(this);
		screenSet();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		// The layout is inflated again for the new configuration; the adapter and filterTxt are
		// kept, so the filtered rows stay.
		super.onConfigurationChanged(newConfig);
		
		screenSet();
	}

	@Override
	public void onResume(){
		super.onResume();

		// lstView is already set because onCreate ran screenSet; detaching first keeps the old
		// adapter out of the rebuild.
		lstView.setAdapter(null);
		filterTxt = "";
		adapter = new userAdapter(this);
		
		screenSet();
	}
	
	private void screenSet(){
		// Each call replaces the whole view tree, so every view reference and listener below is
		// looked up and attached again.
		setContentView(R.layout.user_select);
		
		newBtn = (Button) findViewById(R.id.button1);
		deleteBtn = (Button) findViewById(R.id.button2);
		
		lstView = (ListView) findViewById(R.id.user_search_listview);
		lstView.setAdapter(adapter);
		
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Location location = new Location("reverseGeocoded");
				Location dest = new Location("reverseGeocoded");

				NavigatorSlim.destMetar = "";
				// position indexes the adapter's filtered dataList, so the picked entry is the one
				// shown in that row even under a filter.
				NavigatorSlim.destID = adapter.dataList[position].id;
				NavigatorSlim.destLat = adapter.dataList[position].lat;
				NavigatorSlim.destLon = adapter.dataList[position].lon;
				// The current GPS fix becomes the route origin that hsi uses for its cdi offset.
				NavigatorSlim.originLat = NavigatorSlim.gpsLat;
				NavigatorSlim.originLon = NavigatorSlim.gpsLon;

				location.setLatitude(NavigatorSlim.gpsLat);
				location.setLongitude(NavigatorSlim.gpsLon);
				dest.setLatitude(NavigatorSlim.destLat);
				dest.setLongitude(NavigatorSlim.destLon);
				
				// distanceTo gives metres and 1852 metres make a nautical mile, so 3704 m is
				// stored as 2.0.
				NavigatorSlim.distTo = location.distanceTo(dest) / 1852d;
				NavigatorSlim.hdgTo = 0d;
				
				NavigatorSlim.destOk = true;
				NavigatorSlim.newRoute = true;
				
				finish();
			}
		});

		filterText = (EditText) findViewById(R.id.filterText);
		// The text is restored before the watcher is attached, so restoring it does not start a
		// filter run.
		filterText.setText(filterTxt);

		filterText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Do Nothing
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Do Nothing
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				filterTxt = s.toString();
				// Each keystroke filters on the whole current text, and only while lockSearch is
				// false.
				if (!lockSearch) adapter.getFilter().filter(s);
			}
		});

		filterText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int key, KeyEvent keyevent) {
				// Enter hides the soft keyboard and is consumed; every other key returns false so
				// the EditText still handles it.
				if ((key == KeyEvent.KEYCODE_ENTER) && !lockSearch) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(filterText.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else
					return false;

				return true;
			}
		});
		buttonSet();
	}


	/**
	 * Counts ticks in NavigatorSlim.userData itself, not in the adapter's filtered view, so ticked
	 * rows hidden by the filter still count.
	 */
	private static int selectedCount(){
		int iRet = 0;
		for(int i = 0; i < NavigatorSlim.userData.length; i++)
			if(NavigatorSlim.userData[i].selected) iRet++;
		return iRet;
	}
	public static void buttonSet(){

		// Delete is enabled only while at least one entry is ticked; screenSet must have run
		// first, or the static buttons are null.
		if(selectedCount() > 0)
			deleteBtn.setEnabled(true);
		else
			deleteBtn.setEnabled(false);

		if(NavigatorSlim.userData.length < 256)
			newBtn.setEnabled(true);
		else
			newBtn.setEnabled(true);
	}

	public void userNew(View view) {
		// The dialog cannot be cancelled, and its OK button only closes it.
		alertDlg = new AlertDialog.Builder(this)
				.setMessage(getResources().getText(R.string.alert_demo))
				.setTitle(getResources().getText(R.string.app_name))
				.setPositiveButton(getResources().getText(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).create();
	    alertDlg.show();			
	}

	public void userDelete(View view) {
		alertDlg = new AlertDialog.Builder(this)
				.setMessage(getResources().getText(R.string.user_delete_message))
				.setTitle(getResources().getText(R.string.app_name))
				.setPositiveButton(getResources().getText(R.string.alert_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AirportData[] tData = new AirportData[NavigatorSlim.userData.length];
						// The new size is the old length less the ticked count; with 5 entries and
						// 2 ticked, the new array holds 3.
						int tCount = NavigatorSlim.userData.length - selectedCount();
						
						// The list is detached before userData is replaced, so it cannot read the
						// arrays while they change.
						lstView.setAdapter(null);
						adapter = null;
						
						System.arraycopy(NavigatorSlim.userData, 0, tData, 0, NavigatorSlim.userData.length);
						NavigatorSlim.userData = new AirportData[tCount];
						
						// tCount is reused as the write index into the new array.
						tCount = 0;
						for(int i = 0; i < tData.length; i++)
							if(!tData[i].selected){
								// The kept entries are the original objects, with their selected
								// flag still false.
								NavigatorSlim.userData[tCount] = tData[i];
								tCount++;
							}
						
						// The shorter array is saved before the list is rebuilt from it, with the
						// filter cleared.
						NavigatorSlim.userSave();
						
						filterTxt = "";
						adapter = new userAdapter(context);
						screenSet();
					}
				})
				.setNegativeButton(getResources().getText(R.string.alert_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDlg.show();
	}
}
