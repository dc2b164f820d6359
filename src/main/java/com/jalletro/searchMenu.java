package com.jalletro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Opened by the GOTO button: picks the airport list or the user waypoint list, and closes as the
 * list opens, so that a pick returns to the navigation screen.
 */
public class searchMenu extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display lit while the menu is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_menu);
	}

	public void aptSearch(View view) {
		startActivity(new Intent(this, airportSearch.class));
		// Finishing here takes the menu off the back stack, so a pick in the list returns straight
		// to navigation.
		finish();
	}

	public void usrSearch(View view) {
		startActivity(new Intent(this, userSearch.class));
		finish();
	}
}
