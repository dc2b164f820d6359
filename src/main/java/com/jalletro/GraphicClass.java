/*
 * Stateless helpers for a navigation display: Canvas drawing primitives that each build a new
 * Paint, spherical distance, bearing and projection math in degrees and nautical miles, conversion
 * between decimal degrees and hemisphere-prefixed degree-minute text, unit strings chosen by
 * NavigatorSlim.distParam and altParam, ETE/ETA text, and a bit-packed runway designator decoder.
 * Positions returned by DegreesLatLon are scaled by 180000 per degree, and calcWTrack divides by
 * 180000 to turn them back into degrees before passing them to CalcHeading and CalcDist, which
 * take plain degrees. calcWTrack also reads the current fix from NavigatorSlim.gpsLat and gpsLon.
 */
package com.jalletro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.Calendar;

public class GraphicClass {
	/**
	 * Measures the pixel width using the same text size and fake-bold setting that the draw
	 * methods use, but alignment is not applied.
	 */
	public float TextWidth(String tText,int tSize,boolean tBold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(tSize);
		paint.setFakeBoldText(tBold);
		return paint.measureText(tText);
	}
	/**
	 * When Border is true, a one-pixel black outline is drawn first, and then the coloured text is
	 * drawn on top with a black drop shadow (blur radius 3, offset 2,2).
	 */
	public void Draw_ShadowText(Canvas c,float x1,float y1,String tText,int tSize,boolean tBold,int tColor,Paint.Align tAlign,boolean Border) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(tAlign);
		paint.setColor(Color.BLACK);
		paint.setTextSize(tSize);
		paint.setFakeBoldText(tBold);
		if (Border) {
			// Each loop takes three values (x1-1, x1, x1+1 and the same for y), giving nine black
			// copies around and under the final text.
			for(float i=x1-1;i<x1+2;i++) {
				for(float j=y1-1;j<y1+2;j++) {
					c.drawText(tText,i,j,paint);
				}
			}
		}
		// The shadow layer is added only after the outline pass, so the black copies carry no
		// shadow.
		paint.setColor(tColor);
		paint.setShadowLayer(3,2,2,Color.BLACK);
		c.drawText(tText,x1,y1,paint);
	}
	public void Draw_Text(Canvas c,float x1,float y1,String tText,int tSize,boolean tBold,int tColor,Paint.Align tAlign,boolean Border) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(tAlign);
		paint.setColor(Color.BLACK);
		paint.setTextSize(tSize);
		paint.setFakeBoldText(tBold);
		if (Border) {
			for(float i=x1-1;i<x1+2;i++) {
				for(float j=y1-1;j<y1+2;j++) {
					c.drawText(tText,i,j,paint);
				}
			}
		}
		paint.setColor(tColor);
		c.drawText(tText,x1,y1,paint);
	}
	/**
	 * The corners are truncated to int; x1,y1 is the top-left corner and x2,y2 the bottom-right.
	 * Inside this method the int parameter Color hides the android.graphics.Color class.
	 */
	public void Draw_Box(Canvas c,float x1,float y1,float x2,float y2,int Color) {
		Paint paint = new Paint();
		Rect tRect = new Rect();
		tRect.left=(int)x1;
		tRect.top=(int)y1;		
		tRect.right=(int)x2;
		tRect.bottom=(int)y2;
		paint.setColor(Color);
		paint.setStyle(Paint.Style.FILL);
		c.drawRect(tRect, paint);		
		
	}
	/**
	 * Draws only the outline, with anti-aliasing off; the stroke is centred on the truncated
	 * integer rectangle edges.
	 */
	public void Draw_Rectangle(Canvas c,float x1,float y1,float x2,float y2,int Color,float LineWidth) {
		Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG);
		Rect tRect = new Rect();
		tRect.left=(int)x1;
		tRect.top=(int)y1;		
		tRect.right=(int)x2;
		tRect.bottom=(int)y2;
		paint.setAntiAlias(false);
		paint.setColor(Color);
		paint.setStrokeWidth(LineWidth);	
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(tRect, paint);			
	}
	public void Draw_Line(Canvas c,float x1,float y1,float x2,float y2,int Color,float LineWidth,boolean AntiAlias) {
		Paint paint = new Paint();
		paint.setColor(Color);
		paint.setAntiAlias(AntiAlias);
		paint.setStrokeWidth(LineWidth);
		paint.setStyle(Paint.Style.FILL);
		c.drawLine(x1, y1, x2, y2, paint);		
	}
	public void Draw_FilledCircle(Canvas c,float x,float y,float Radius,int Color) {
		Paint paint = new Paint();
		paint.setColor(Color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		c.drawCircle(x, y, Radius, paint);		
	}
	public void Draw_Circle(Canvas c,float x,float y,float Radius,int Color,float LineWidth) {
		Paint paint = new Paint();
		paint.setColor(Color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(LineWidth);
		paint.setStyle(Paint.Style.STROKE);
		c.drawCircle(x, y, Radius, paint);		
	}
	/**
	 * Floor for doubles: the int cast truncates toward zero, so negatives step down one, e.g. -3.5
	 * gives -3 and then -4, while 3.5 gives 3.
	 */
	public int RoundLon(double tLon) {
		int iRet;
		iRet=(int)tLon;
		if (iRet>tLon) {
			iRet--;
		}	
		return iRet;
	}
	/**
	 * Ceiling: 3.2 gives 3 and then 4, while -3.2 truncates to -3 and is kept.
	 */
	public int RoundLat(double tLat) {
		int iRet;
		iRet=(int)tLat;
		if (iRet<tLat) {
			iRet++;
		}
		return iRet;		
	}
	/**
	 * Converts a polar position to screen pixels with 0 degrees pointing up and angles running
	 * clockwise, because screen y grows downward; e.g. Degs 0 gives (CenterX, CenterY-Rad) and
	 * Degs 90 gives (CenterX+Rad, CenterY). The results are truncated to int.
	 */
	public Point DegreesXY(double Degs,double Rad,double CenterX,double CenterY) {
		Point iRet=new Point();
		double x1,y1;
		x1=CenterX+Math.cos((Degs-90)*Math.PI/180)*Rad;
		y1=CenterY+Math.sin((Degs-90)*Math.PI/180)*Rad;
		iRet.x=(int)x1;
		iRet.y=(int)y1;									
		return iRet;
	}
	/**
	 * Spherical destination point from a start, a bearing in degrees and a distance in nautical
	 * miles. Example: Degs 90 and Dist 60 from 0,0 give a 1 degree arc, RetLat 0, dLon -1 degree
	 * and RetLon 1 degree, so Lon becomes 180000.
	 */
	public LatLonVar DegreesLatLon(double Degs,double Dist,double CenterLat,double CenterLon) {
		LatLonVar iRet=new LatLonVar();
		double tmpBearing,tmpDist,tmpLat,tmpLon,RetLat,RetLon,dLon;
		// The bearing is negated here and dLon is later subtracted instead of added; the two
		// cancel, so Degs acts as a normal clockwise-from-north bearing with east-positive
		// longitude.
		tmpBearing=(0-Degs)*Math.PI/180;
		// nautical miles to radians (one minute of arc each)
		tmpDist=(Dist*(Math.PI/180))/60;		
		tmpLat=CenterLat*Math.PI/180;
		tmpLon=CenterLon*Math.PI/180;
		RetLat=Math.asin(Math.sin(tmpLat)*Math.cos(tmpDist)+Math.cos(tmpLat)*Math.sin(tmpDist)*Math.cos(tmpBearing));
		dLon=Math.atan2(Math.sin(tmpBearing)*Math.sin(tmpDist)*Math.cos(tmpLat),Math.cos(tmpDist)-Math.sin(tmpLat)*Math.sin(RetLat));
		// CalcMod keeps the shifted value in [0, 2π), so after subtracting π the longitude lies in
		// [-π, π).
		RetLon=CalcMod((tmpLon-dLon+Math.PI),(2.0*Math.PI))-Math.PI;		
		RetLat=RetLat*180/Math.PI;
		RetLon=RetLon*180/Math.PI;	
		if (RetLat<-90) {
			RetLat=RetLat+180;
		}
		if (RetLat>=90) {
			RetLat=RetLat-180;
		}
		if (RetLon<-180) {
			RetLon=RetLon+360;
		}
		if (RetLon>=180) {
			RetLon=RetLon-360;
		}
		// Stored as 180000 units per degree, truncated toward zero.
		iRet.Lat=(long)(RetLat*180000);
		iRet.Lon=(long)(RetLon*180000);
		return iRet;
	}
	/**
	 * Returns the screen bearing from point 1 to point 2, clockwise from up: straight up gives 0,
	 * right gives 90, down gives 180 (540 folded by the final check) and left gives 270. Identical
	 * points give 0.
	 */
	public double CalcLinearAng(float x1,float y1,float x2,float y2) {
		double iRet;
		if ((y2-y1)!=0) {
		    iRet=Math.atan(Math.abs(x2-x1)/Math.abs(y1-y2));
		    } else {
		    // A tiny divisor replaces zero, so a purely horizontal run gives an angle of about 90
		    // degrees.
		    iRet=Math.atan(Math.abs(x2-x1)/0.0000000001);
		    }
		// The angle from the vertical is made -180..-90, and the two quadrant flips below turn it
		// into a full-circle bearing; e.g. dx 1, dy -1 goes 45, -135, 315, 45.
		iRet=Math.abs(iRet*180/Math.PI)-180;
		if (y1-y2>=0) {
		   iRet=180-iRet;
		}
		if (x2-x1>=0) {
		   iRet=360-iRet;
		}
		if (iRet<0) {
		   iRet=iRet+360;
		} 
		if (iRet>360) {
		   iRet=iRet-360;
		}
		return iRet;
	}
	public double CalcLinearDist(float x1,float y1,float x2,float y2) {
		
		return Math.sqrt(Math.abs(x2-x1)*Math.abs(x2-x1)+Math.abs(y2-y1)*Math.abs(y2-y1));
	}
	/**
	 * Great-circle distance in nautical miles by the spherical law of cosines. 3437.74677 is
	 * 10800/π, one minute of arc per mile; e.g. (0,0) to (0,1) gives 1 degree, which is 60.
	 */
	public double CalcDist(double Lat1,double Lon1,double Lat2,double Lon2) {
		double iRet;
		if ((Lat1==Lat2) && (Lon1==Lon2)) {
			iRet=0;
		} else {
			iRet=Math.sin(Math.PI/180*Lat1)*Math.sin(Math.PI/180*Lat2)+Math.cos(Math.PI/180*Lat1)*Math.cos(Math.PI/180*Lat2)*Math.cos((Lon1-Lon2)*Math.PI/180);
			// Rounding can push the cosine just past ±1, where acos would return NaN.
			if (iRet>+1) { iRet=+1; }
			if (iRet<-1) { iRet=-1; }
			iRet=Math.acos(iRet)*3437.74677;
		 }
		return iRet;
	}

	/**
	 * Initial great-circle bearing in degrees from point 1 to point 2; e.g. (0,0) to (0,1) gives
	 * atan2(sin 1°, 0), which is π/2, so the result is 90.
	 */
	public double CalcHeading(double Lat1,double Lon1,double Lat2,double Lon2) {
		double x,iRet;
		// At a pole the formula breaks down, so a fixed π (north pole, giving 180) or 2π (south
		// pole, giving 360) is used instead.
		if(Math.cos(Math.PI/180*Lat1)<0.0000001) {
			if(Lat1>0) {
				iRet=4.0*Math.atan(1.0);
			} else {
				iRet=2.0*(4.0*Math.atan(1.0));
			}
		} else {
			x=Math.atan2(Math.sin((Lon2-Lon1)*Math.PI/180)*Math.cos(Math.PI/180*Lat2),Math.cos(Math.PI/180*Lat1)*Math.sin(Math.PI/180*Lat2)-Math.sin(Math.PI/180*Lat1)*Math.cos(Math.PI/180*Lat2)*Math.cos((Lon2-Lon1)*Math.PI/180));
			iRet=CalcMod(x,2.0*Math.PI);
		}
		return Math.abs(180*iRet/Math.PI);
	}

	/**
	 * Modulo into [0, x) for positive x. The int cast truncates toward zero, so negative
	 * remainders are lifted by x; e.g. y -1 and x 2π give -1 + 2π, which is 5.28. A zero x returns
	 * 0 instead of dividing.
	 */
	private double CalcMod(double y,double x) {
		double iRet;
		if (x==0) { return 0;}
		iRet=(y-(int)(y/x)*x);
		if (iRet<0) {iRet+=(x);}
		return iRet;
	}	
	/**
	 * Splits on a literal separator with no regex. Empty input gives an empty array, consecutive
	 * separators give empty fields and a trailing separator adds no final field; e.g. "a,b,,c,"
	 * gives a, b, "", c. Only the one character after each match is skipped.
	 */
	public String[] getFields(String cData,String Separator) {
		String[] iRet=new String[0];
		String tString=cData;
		int tPos=tString.indexOf(Separator);
		String[] tRet;
		while(tPos>=0) {
			// The array grows by one copy per field.
			tRet=new String[iRet.length+1];
			System.arraycopy(iRet, 0, tRet, 0, iRet.length);
			tRet[iRet.length]=tString.substring(0,tPos);
			if(tPos<cData.length()-1) {
				tString=tString.substring(tPos+1);
			} else {
				tString="";
			}
			iRet=tRet;
			tPos=tString.indexOf(Separator);
		}
		if(tString.length()>0) {
			tRet=new String[iRet.length+1];
			System.arraycopy(iRet, 0, tRet, 0, iRet.length);
			tRet[iRet.length]=tString;
			iRet=tRet;
		}		
		return iRet;
	}
	
	
	/**
	 * Decodes with subsampling, so sampleSize 4 keeps a quarter of each side. BitmapFactory
	 * returns null when the bytes cannot be decoded.
	 */
	public Bitmap Bitmap_process(byte[] buffArray,int sampleSize) {
		BitmapFactory.Options bitopt = new BitmapFactory.Options();
		bitopt.inDither = true;
		bitopt.inPurgeable = true;
		bitopt.inInputShareable = true;
		bitopt.inTempStorage = new byte[32 * 1024];
		bitopt.inSampleSize = sampleSize;
		Bitmap imageBitmap = BitmapFactory.decodeByteArray(buffArray,0,buffArray.length, bitopt);
		System.gc();
		return imageBitmap;
	}
	/**
	 * Expects a hemisphere letter, two degree digits, one separator character and decimal minutes;
	 * e.g. "N45 30.5" gives 45.5083. Only "S" negates the value.
	 */
	public double Lat2Num(String tLat) {
		double iRet;
		iRet=Double.valueOf(tLat.substring(1,3));
		iRet+=Double.valueOf(tLat.substring(4))/60;
		if (tLat.substring(0,1).compareTo("S")==0) {
				iRet=0-iRet;
		}	
		return iRet;
	}
	/**
	 * Same layout with three degree digits; only "W" negates the value.
	 */
	public double Lon2Num(String tLon) {
		double iRet;
		iRet=Double.valueOf(tLon.substring(1,4));
		iRet+=Double.valueOf(tLon.substring(5))/60;
		if (tLon.substring(0,1).compareTo("W")==0) {
				iRet=0-iRet;
		}
		return iRet;
	}
	public double Str2Lat(String latStr) {
		double iRet;
		iRet=Double.valueOf(latStr.substring(1,3))+Double.valueOf(latStr.substring(4))/60;
		if (latStr.substring(0,1).compareTo("S")==0) {iRet=iRet*-1;}
		return iRet;
	}
	public double Str2Lon(String lonStr) {
		double iRet;
		iRet=Double.valueOf(lonStr.substring(1,4))+Double.valueOf(lonStr.substring(5))/60;
		if (lonStr.substring(0,1).compareTo("W")==0) {iRet=iRet*-1;}
		return iRet;
	}
	public String Lon2Str(double tLon) {
		return Lon2Str(tLon,false);
	}
	/**
	 * Formats as hemisphere, three-digit degrees and minutes as %07.4f, or whole minutes plus
	 * seconds; e.g. -122.5 gives "W122 30.0000".
	 */
	public String Lon2Str(double tLon,boolean haveSecs) {
		String iRet;
		int tDegs,tMins;
		double tVal;

		tVal=Math.abs(tLon);
		tDegs=(int)tVal;
		iRet="";
		if (tLon<0) {
			iRet="W";
		} else {
			iRet="E";
		}
		if(tDegs>tVal) { tDegs=tDegs-1; }
		tVal=(tVal-tDegs)*60;
		if(haveSecs == true) {
			tMins=(int)tVal;
			tVal=(tVal-tMins)*60;
			iRet+=String.format("%03d",tDegs)+" "+String.format("%02d",tMins)+" "+String.format("%07.4f",tVal);
		} else {
			iRet+=String.format("%03d",tDegs)+" "+String.format("%07.4f",tVal);
		}
		// String.format follows the default locale, which may use a comma as the decimal mark.
		return iRet.replace(",",".");
	}
	public String Lat2Str(double tLat) {
		return Lat2Str(tLat,false);
	}	
	/**
	 * Same as Lon2Str but with N/S and two-digit degrees; zero counts as N.
	 */
	public String Lat2Str(double tLat,boolean haveSecs) {
		String iRet;
		int tDegs,tMins;
		double tVal;

		tVal=Math.abs(tLat);
		tDegs=(int)tVal;
		iRet="";
		if (tLat<0) {
			iRet="S";
		} else {
			iRet="N";
		}
		if(tDegs>tVal) { tDegs=tDegs-1; }
		tVal=(tVal-tDegs)*60;
		if(haveSecs == true) {
			tMins=(int)tVal;
			tVal=(tVal-tMins)*60;
			iRet+=String.format("%02d",tDegs)+" "+String.format("%02d",tMins)+" "+String.format("%07.4f",tVal);
		} else {
			iRet+=String.format("%02d",tDegs)+" "+String.format("%07.4f",tVal);
		}
		return iRet.replace(",",".");
	}
	/**
	 * Input is in nautical miles. Mode 1 converts through kilometres to statute miles and mode 2
	 * to kilometres; any other mode yields "0.0" with no unit. Values under 100 keep one decimal,
	 * larger ones are truncated, e.g. 60 Nm in mode 2 gives 111.12, shown as "111Km".
	 */
	public String Dist2Str(double tDist) {
		String Symbol="";
		double nDist=0;
		String tmpString;
		switch (NavigatorSlim.distParam) {
			case 0:
				nDist=tDist;
				Symbol="Nm";
				break;
			case 1:
				nDist=(tDist*1.852)/1.6093;
				Symbol="Mi";
				break;
			case 2:
				nDist=tDist*1.852;
				Symbol="Km";
				break;
		}

		if (nDist<100) {
			tmpString=String.format("%3.1f",nDist);
		} else {
			tmpString=String.format("%01d",(int)nDist);
		}
		return tmpString+Symbol;
	}
	/**
	 * Input is in knots, converted like Dist2Str and truncated, e.g. 100 kt in mode 1 gives
	 * "115Mph".
	 */
	public String Speed2Str(double tSpd) {
		String Symbol="";
		double nSpd=0;
		String tmpString;
		switch (NavigatorSlim.distParam) {
			case 0:
				nSpd=tSpd;
				Symbol="Kt";
				break;
			case 1:
				nSpd=(tSpd*1.852)/1.6093;
				Symbol="Mph";
				break;
			case 2:
				nSpd=tSpd*1.852;
				Symbol="Km/h";
				break;
		}
		tmpString=String.format("%01d",(int)nSpd);
		return tmpString+Symbol;
	}
	/**
	 * Input is in feet; mode 1 divides by feet per metre, so 1000 gives "304m".
	 */
	public String Alt2Str(double tAlt) {
		String Symbol="";
		double nAlt=0;
		String tmpString;
		switch (NavigatorSlim.altParam) {
			case 0:
				nAlt=tAlt;
				Symbol="Ft";
				break;
			case 1:
				nAlt=tAlt/3.2808399;
				Symbol="m";
				break;
		}
		tmpString=String.format("%01d",(int)nAlt);
		return tmpString+Symbol;
	}	
	/**
	 * Splits minutes into truncated hours, minutes and seconds, e.g. 125.5 gives "02:05:30". Hours
	 * are not wrapped, so 1500 gives "25:00".
	 */
	public String Time2Str(double Minutes,boolean DisplaySeconds) {
		String iRet;
		double nHour,nMinute,nSeconds;

		nHour=(int)(Minutes/60);
		if(nHour>Minutes) { nHour--; }
		nMinute=Minutes-(nHour*60);
		nSeconds=(Minutes-nHour*60-(int)nMinute)*60;
		iRet="";
		iRet+=String.format("%02d",(int)nHour)+":"+String.format("%02d",(int)nMinute);
		if (DisplaySeconds) {
			iRet+=":"+String.format("%02d",(int)nSeconds);
		}
		return iRet;
	}

	/**
	 * The en-route time in minutes is 60 times the distance over the speed, e.g. 30 Nm at 120
	 * gives 15, shown as "00:15". A speed of zero or less gives "--:--".
	 */
	public String CalcETE(double cDist,int spd) {
		String iRet;
		double cETE;
		iRet="--:--";
		if (spd>0) {
			cETE=60*cDist/spd;
			// 6000 minutes is 100 hours, which would need three hour digits.
			if(cETE>=6000) {
				iRet="99:99";
			} else {
				iRet=Time2Str(cETE,false);
			}
		} else {
			iRet="--:--";
		}
		return iRet;
	}
	/**
	 * Adds the ETE to the current local time of day in minutes and wraps at 1440, e.g. 23:50 plus
	 * 20 minutes gives 1450, then 10, shown as "00:10".
	 */
	public String CalcETA(double cDist,int spd) {
		String iRet;
		Calendar c=Calendar.getInstance();
		double cETA;
		iRet="--:--";
		if (spd>0) {
			cETA=(60*cDist/spd)+(c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE)+c.get(Calendar.SECOND)/60D);
			while (cETA>=1440) {
				cETA=cETA-1440;
			}
			while (cETA<0) {
				cETA=cETA+1440;
			}
			iRet=Time2Str(cETA,false);
		} else {
			iRet="--:--";
		}
		return iRet;
	}	
	/**
	 * Bit 15 must be clear, otherwise the result is "N/A". Bits 12-14 pick the kind: 0 plain, 1
	 * centre, 2 L/R, 3 R/L, 6 helipad. Any other kind also gives "N/A". E.g. 0x2009 has number 9
	 * and kind 2, which gives "09L/27R".
	 */
	public String DecodeRWY (int cDesign) {
		String iRet;
		int i,j,cRunway;
		String[] tBit;
		tBit=new String[16];
		iRet="N/A";
		for (i=0;i<=15;i++) {
			if ((cDesign & (int)Math.pow(2,i))==(int)Math.pow(2,i)) {
				tBit[i]="1";
			} else {
				tBit[i]="0";
			}				
		}
		if (tBit[15].compareTo("0")==0) {  
		j=Integer.decode(tBit[12])*1+Integer.decode(tBit[13])*2+Integer.decode(tBit[14])*4;
			switch (j) {
				case 0:
					cRunway=Integer.decode(tBit[0])*1+Integer.decode(tBit[1])*2+Integer.decode(tBit[2])*4+Integer.decode(tBit[3])*8+Integer.decode(tBit[4])*16+Integer.decode(tBit[5])*32;
					// A number of 0 means 36; the opposite end is 18 more, wrapped past 36.
					if (cRunway==0) { cRunway=36;}
					iRet=String.format("%02d",cRunway)+"/";
					cRunway+=18;
					if (cRunway>36) { cRunway-=36;}
					iRet+=String.format("%02d",cRunway);
					break;
				case 1:
					cRunway=Integer.decode(tBit[0])*1+Integer.decode(tBit[1])*2+Integer.decode(tBit[2])*4+Integer.decode(tBit[3])*8+Integer.decode(tBit[4])*16+Integer.decode(tBit[5])*32;
					if (cRunway==0) { cRunway=36;}
					iRet=String.format("%02d",cRunway)+"C/";
					cRunway+=18;
					if (cRunway>36) { cRunway-=36;}
					iRet+=String.format("%02d",cRunway)+"C";
					break;
				case 2:
					cRunway=Integer.decode(tBit[0])*1+Integer.decode(tBit[1])*2+Integer.decode(tBit[2])*4+Integer.decode(tBit[3])*8+Integer.decode(tBit[4])*16+Integer.decode(tBit[5])*32;
					if (cRunway==0) { cRunway=36;}
					iRet=String.format("%02d",cRunway)+"L/";
					cRunway+=18;
					if (cRunway>36) { cRunway-=36;}
					iRet+=String.format("%02d",cRunway)+"R";
					break;
				case 3:
					cRunway=Integer.decode(tBit[0])*1+Integer.decode(tBit[1])*2+Integer.decode(tBit[2])*4+Integer.decode(tBit[3])*8+Integer.decode(tBit[4])*16+Integer.decode(tBit[5])*32;
					if (cRunway==0) { cRunway=36;}
					iRet=String.format("%02d",cRunway)+"R/";
					cRunway+=18;
					if (cRunway>36) { cRunway-=36;}
					iRet+=String.format("%02d",cRunway)+"L";
					break;
				case 6:
					cRunway=Integer.decode(tBit[0])*1+Integer.decode(tBit[1])*2+Integer.decode(tBit[2])*4+Integer.decode(tBit[3])*8+Integer.decode(tBit[4])*16+Integer.decode(tBit[5])*32;
					// Helipads use all twelve low bits as the number, e.g. 0x6005 gives "H5".
					cRunway+=Integer.decode(tBit[6])*64+Integer.decode(tBit[7])*128+Integer.decode(tBit[8])*256+Integer.decode(tBit[9])*512+Integer.decode(tBit[10])*1024+Integer.decode(tBit[11])*2048;
					iRet="H"+String.format("%01d",cRunway);
					break;
			}
		}
		return iRet;
	}
	/**
	 * Below API 11 this does nothing.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setHardwareAccelerated(View view, boolean enabled){
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        if(enabled){               
	        	view.setLayerType(View.LAYER_TYPE_HARDWARE, null);              
	        }else{
	            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        }
	    }
	}	
	/**
	 * Folds any heading into [0, 360), e.g. -30 gives 330 and 725 gives 5.
	 */
	public double correctHdg(double nHdg) {
		double tHdg;
		tHdg=nHdg;
		while(tHdg<0) {
			tHdg=tHdg+360;
		}
		while(tHdg>=360) {
			tHdg=tHdg-360;
		}				
		return tHdg;
	}
	/**
	 * Signed turn from sDeg1 to sDeg2 in (-180, 180], positive clockwise; e.g. 350 to 10 gives 20,
	 * and 10 to 350 gives 340, then -20.
	 */
	public double DifAng(double sDeg1,double sDeg2) {
		double tmpAng1,tmpAng2,iRet;
	    tmpAng1=correctHdg(sDeg1);
	    tmpAng2=correctHdg(sDeg2);
	    if(tmpAng2<tmpAng1) {
	    	tmpAng2+=360;
	    }
	    iRet=tmpAng2-tmpAng1;
	    if(iRet>180) {
	    	iRet=iRet-360;
	    }
		return iRet;
	}
	/**
	 * Cross-track distance in nautical miles from the current GPS fix to the track from pt1 toward
	 * pt2. The along-track part is the distance to the fix times the cosine of the angle off
	 * track, and a negative value projects behind pt1.
	 */
	public double calcWTrack(double pt1Lat,double pt1Lon,double pt2Lat,double pt2Lon) {
		double CenterLat,CenterLon,tmpAng1,tmpAng2,tmpDist1,RteDist;
		LatLonVar tRetLatLon;
		CenterLat=NavigatorSlim.gpsLat;
		CenterLon=NavigatorSlim.gpsLon;
		tmpAng1=CalcHeading(pt1Lat,pt1Lon,pt2Lat,pt2Lon);
		tmpDist1=CalcDist(pt1Lat,pt1Lon,CenterLat,CenterLon);
		tmpAng2=CalcHeading(pt1Lat,pt1Lon,CenterLat,CenterLon)-tmpAng1;
		tmpDist1=tmpDist1*Math.cos(tmpAng2*Math.PI/180);
		tRetLatLon=DegreesLatLon(tmpAng1,tmpDist1,pt1Lat,pt1Lon);
		// Heading/distance from the current position to its projection on the track
		tmpAng2=CalcHeading(CenterLat,CenterLon,tRetLatLon.Lat/180000,tRetLatLon.Lon/180000);
		RteDist=CalcDist(CenterLat,CenterLon,tRetLatLon.Lat/180000,tRetLatLon.Lon/180000);
		// The bearing to the foot of the perpendicular lies counterclockwise of the track when the
		// fix is right of it, e.g. track 0 with the foot at 270 gives -90, so right of track
		// returns a negative value.
		if(DifAng(tmpAng1,tmpAng2)<0) {
			RteDist=0-RteDist;
		}
		return RteDist;
	}
}
