/*
 * Draws a round navigation dial as a custom view by layering five bitmaps onto one square that is
 * at most 800 pixels on a side. Each draw reads NavigatorSlim's static fields: the rose turns with
 * the current heading, and when a destination is set the hsi and cdi bitmaps turn by the bearing
 * offset, with the cdi shifted by the value grp.calcWTrack returns. The same draw writes speed,
 * altitude and, with a destination, distance, ETE and ETA text back through
 * NavigatorSlim.setFlags.
 */
package com.jalletro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.GeomagneticField;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DefaultLocale")
public class hsi extends View{
	private GraphicClass grp = new GraphicClass();
	/**
	 * Each bitmap is decoded once per view and then drawn into the same square on every frame.
	 */
	private Bitmap planeImage = null, rose = null, nohsi = null, hsi = null, cdi = null;
	
	/**
	 * All three standard View constructors decode the same five bitmaps, so the view works whether
	 * it is created in code or inflated from a layout.
	 */
	public hsi(Context context){
		super(context);
		
		planeImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.plane);
		rose = BitmapFactory.decodeResource(this.getResources(), R.drawable.rose);
		nohsi = BitmapFactory.decodeResource(this.getResources(), R.drawable.nohsi);
		hsi = BitmapFactory.decodeResource(this.getResources(), R.drawable.hsi);
		cdi = BitmapFactory.decodeResource(this.getResources(), R.drawable.cdi);


		System.gc();
	}
	
	public hsi(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		planeImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.plane);
		rose = BitmapFactory.decodeResource(this.getResources(), R.drawable.rose);
		nohsi = BitmapFactory.decodeResource(this.getResources(), R.drawable.nohsi);
		hsi = BitmapFactory.decodeResource(this.getResources(), R.drawable.hsi);
		cdi = BitmapFactory.decodeResource(this.getResources(), R.drawable.cdi);

		
		System.gc();
	}
	
	public hsi(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		planeImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.plane);
		rose = BitmapFactory.decodeResource(this.getResources(), R.drawable.rose);
		nohsi = BitmapFactory.decodeResource(this.getResources(), R.drawable.nohsi);
		hsi = BitmapFactory.decodeResource(this.getResources(), R.drawable.hsi);
		cdi = BitmapFactory.decodeResource(this.getResources(), R.drawable.cdi);

		
		System.gc();
	}
	
	@Override
	protected void onDraw(Canvas c){
		super.onDraw(c);
		
		if(!this.isInEditMode()){
			Paint paint = new Paint();
			

			
			// Integer division happens before conversion to float, so for a 600x400 view CenterX
			// is 300, CenterY is 200 and Radius is 200.
			float CenterX = this.getWidth() / 2,CenterY = this.getHeight() / 2,
				  Radius = this.getHeight() / 2, factor = 1.0F;
		
			// Keeps the dial 5 pixels inside the left and right edges when the view is narrower
			// than it is tall.
			if(Radius > CenterX - 5) Radius = CenterX - 5;
					
			// Scales the 800-pixel artwork down and never up; in the 600x400 case factor is
			// 400/800 = 0.5, so the square runs from 100,0 to 500,400.
			if((Radius * 2) < 800)
				factor = (Radius * 2) / 800;
			
			int x1 = (int) (CenterX - ((800 * factor) / 2)),
				y1 = (int) (CenterY - ((800 * factor) / 2)),
				x2 = x1 + (int) (800 * factor),
				y2 = y1 + (int) (800 * factor);
			
			c.save();
			//		Rotate canvas
			c.rotate((float) (0d - NavigatorSlim.hdg), CenterX, CenterY);
			
			
			c.drawBitmap(rose, null, new Rect(x1, y1, x2, y2), paint);
				
			c.restore();
			
//------------------------------------------------------------------------------------------------------------			
//			Display HSI if destOk == true
			if(NavigatorSlim.destOk){
				
				// Without a destination only speed and altitude are passed, and the other three
				// texts are blanked.
				NavigatorSlim.setFlags(
						grp.Speed2Str(NavigatorSlim.spd), grp.Alt2Str(NavigatorSlim.alt),
						"Dist: " + grp.Dist2Str(NavigatorSlim.distTo), "ETE: " + grp.CalcETE(NavigatorSlim.distTo, NavigatorSlim.spd),
						"ETA: " + grp.CalcETA(NavigatorSlim.distTo, NavigatorSlim.spd));
				
				drawHsi(c, factor, CenterX, CenterY, x1, y1, x2, y2);
			}else{
NavigatorSlim.setFlags(grp.Speed2Str(NavigatorSlim.spd), grp.Alt2Str(NavigatorSlim.alt), "", "", "");
			}
			
			// The overlay is drawn only when neither GPS nor demo mode is active.
			if(!(NavigatorSlim.gpsActive || NavigatorSlim.DemoMode))
				c.drawBitmap(nohsi, null, new Rect(x1, y1, x2, y2), paint);
			
			// The plane is drawn last and outside any rotation, so it stays fixed on top of every
			// layer.
			c.drawBitmap(planeImage, null, new Rect(x1, y1, x2, y2), paint);
			
			System.gc();
		}
	}
	
	private void drawHsi(Canvas c, float factor, float CenterX, float CenterY, int x1, int y1, int x2, int y2){
		Paint paint = new Paint();
		// This is the cdi shift for one unit of dtk; at factor 0.5 it is 37 pixels.
		int maxDtk = (int) (75 * factor);
		
		
//		Rotate canvas
		c.save();
		// The hsi and the shifted cdi share this rotation, so the shift runs along the turned
		// horizontal axis.
		c.rotate((float) (NavigatorSlim.hdgTo - NavigatorSlim.hdg), CenterX, CenterY);
		c.drawBitmap(hsi, null, new Rect(x1, y1, x2, y2), paint);
		
		double dtk = grp.calcWTrack(
				NavigatorSlim.originLat, NavigatorSlim.originLon,
				NavigatorSlim.destLat, NavigatorSlim.destLon);
		
		// The clamp limits the shift to two units, so at factor 0.5 a dtk of 3.4 moves the cdi by
		// 74 pixels.
		if(dtk > 2d) dtk = 2d;
		if(dtk < -2d) dtk = -2d;
			
		c.drawBitmap(cdi, null, new Rect(
				(int) (maxDtk * dtk) + x1,
				y1,
				(int) (maxDtk * dtk) + x2,
				y2), paint);
		c.restore();		
	}
    public double addDMG(double tDegs){
        // The declination is added to the bearing before grp.correctHdg is applied.
        return grp.correctHdg(getDMG() + tDegs);
    }

    private double getDMG(){
        // The declination is negated; the altitude is divided by 3.2808399 to turn feet into the
        // metres that GeomagneticField takes, and the current time is used for the field model.
        return 0.0 - new GeomagneticField(
				(float)NavigatorSlim.gpsLat,
				(float)NavigatorSlim.gpsLon,
                (float) (NavigatorSlim.alt / 3.2808399),
				System.currentTimeMillis()).getDeclination();
    }
}
