/*
 * Shows a searchable airport list and stores the tapped airport as the destination in
 * NavigatorSlim's static fields before closing. onCreate builds one aptAdapter, and screenSet
 * rebuilds the layout around it at start and on each configuration change. Each text change runs
 * the adapter's filter, and Enter hides the soft keyboard. A tap takes the GPS position as origin,
 * computes the distance and raises the destination flags.
 */
package com.jalletro;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

public class airportSearch extends Activity 
{
	private ListView lstView = null;
	private EditText filterText = null;
	private aptAdapter adapter = null;
	/**
	 * Last text typed in the filter box, kept so screenSet can put it back into the freshly
	 * inflated EditText after a configuration change.
	 */
	private String filterTxt = "";
	/**
	 * While false, text changes filter the list and Enter hides the keyboard; while true both are
	 * skipped.
	 */
	private boolean lockSearch = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must come before setContentView, which screenSet calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);        

		// Created once here rather than in screenSet, so a configuration change keeps the filtered
		// list the user was looking at.
		adapter = new aptAdapter(this);

		screenSet();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		screenSet();
	}

	private void screenSet()
	{
		setContentView(R.layout.apt_select);


		lstView = (ListView) findViewById(R.id.apt_search_listview);
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Location posUser = new Location("reverseGeocoded");
				Location posDest = new Location("reverseGeocoded");
				NavigatorSlim.destMetar="";
				// position indexes the adapter's current filtered array, so it picks the row
				// shown, not the entry at that index in NavigatorSlim.apData.
				NavigatorSlim.destID = adapter.dataList[position].id;
				NavigatorSlim.destLat = adapter.dataList[position].lat;
				NavigatorSlim.destLon = adapter.dataList[position].lon;
				
				// Origin is the current position
				NavigatorSlim.originLat = NavigatorSlim.gpsLat;
				NavigatorSlim.originLon = NavigatorSlim.gpsLon;
				
				// Calc distance
				posUser.setLatitude(NavigatorSlim.gpsLat);
				posUser.setLongitude(NavigatorSlim.gpsLon);
				posDest.setLatitude(NavigatorSlim.destLat);
				posDest.setLongitude(NavigatorSlim.destLon);
				// distanceTo returns metres; dividing by 1852 gives nautical miles, e.g.
				// 3704 m -> 2.0.
				NavigatorSlim.distTo = posUser.distanceTo(posDest)/1852D;
				NavigatorSlim.hdgTo = 0;
			     
				// enable destination
				NavigatorSlim.destOk=true;
				NavigatorSlim.newRoute=true;
				finish();
			}
		});

		filterText = (EditText) findViewById(R.id.filterText);
		// Restored before the watcher is added, so putting the text back does not run the filter
		// again; the adapter already holds the matching rows.
		filterText.setText(filterTxt);
		filterText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				filterTxt = s.toString();
				if(!lockSearch)
				adapter.getFilter().filter(s);
			}
		});

		filterText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int key, KeyEvent keyevent) 
			{
				boolean valReturn=false;
				
				// Returning true consumes Enter after hiding the keyboard; other keys pass through.
				if(key==KeyEvent.KEYCODE_ENTER)
				{
					if(!lockSearch)
					{
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	    
						inputManager.hideSoftInputFromWindow(filterText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						valReturn=true;
					}
				}
				return valReturn;
			}
		});	
	}

}
