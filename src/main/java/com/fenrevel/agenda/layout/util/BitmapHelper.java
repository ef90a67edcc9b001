/*
 * Renders a drawable resource into a new ARGB_8888 bitmap of the given size, tinted with the
 * colour in SRC_ATOP mode and given the alpha. Nine-patch drawables are stretched to fill the
 * bitmap, while others keep their intrinsic size near the right edge. Any exception while loading
 * or drawing is swallowed, and the bitmap, possibly blank, is still returned.
 */
package com.fenrevel.agenda.layout.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

public class BitmapHelper {
	final String TAG="BitmapHelper";
	Context mContext;
	public BitmapHelper(Context appContext){
		// Keeping only the application context stops the helper from holding on to an activity.
		mContext=appContext.getApplicationContext();
	}
	public Bitmap generateBitmap(int color,int alpha,int id,int height,int width) {
		Canvas canvas = new Canvas();
		Bitmap temporaryBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Drawable bma;
		
		try {
			bma = mContext.getResources().getDrawable(id);
			if (bma instanceof NinePatchDrawable) {
				bma=(NinePatchDrawable) bma;
				
				if (bma != null) {

					ColorFilter filter = new PorterDuffColorFilter(color,
							PorterDuff.Mode.SRC_ATOP);
					bma.setColorFilter(filter);
					bma.setAlpha(alpha);
					canvas.setBitmap(temporaryBitmap);
					bma.setBounds(0, 0, width, height);
					bma.draw(canvas);
				}
			} else {

				Paint drawPaint = new Paint();
				drawPaint.setAntiAlias(false);
				drawPaint.setFilterBitmap(false);
				ColorFilter filter = new PorterDuffColorFilter(color,
						PorterDuff.Mode.SRC_ATOP);
				bma.setColorFilter(filter);
				bma.setAlpha(alpha);

				canvas.setBitmap(temporaryBitmap);

				// Non-nine-patch drawables are drawn at intrinsic size, right-aligned and vertically centred
				int margin=5;
				// For example, height 40, width 100 and a 24x24 drawable give shift 8 and bounds
				// left 71, top 8, right 95, bottom 32.
				int shift=(height-bma.getIntrinsicHeight())/2;
							
				bma.setBounds(
						width - bma.getIntrinsicWidth()-margin, 
						height - bma.getIntrinsicHeight()-shift, 
						width - margin, height - shift);
				bma.draw(canvas);
			}

		} catch (Exception e) {
		}
		
		return temporaryBitmap;
	}
}
