/*
 * Starts NavigatorSlim under Robolectric with native graphics and feeds it one GPS fix. It then
 * draws the screen, prints every shown text and writes the last frame to target/screen.png.
 */
package com.jalletro;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts NavigatorSlim as a device would, and its LocationManager stands in
 * for the GPS receiver. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		final NavigatorSlim activity = AppHost.start().get();
		AppHost.fix(activity, 30.3965, -84.3503, 1500, 60, 45);
		AppHost.frame(activity);
		// The first frame lays out what the fix changed; the second is drawn from that layout and
		// kept.
		final Bitmap screen = AppHost.frame(activity);
		print(activity.getWindow().getDecorView());
		try(FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}

	private static void print(final View view) {
		// Walks the view tree depth first and prints each visible TextView's text, including
		// buttons.
		if(view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
