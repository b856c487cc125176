/*
 * Models one falling sprite: each getPosY call moves it down by its speed, each getPosX call
 * advances a left-right sway when enabled, and getAlpha fades it below mid-screen, so each getter
 * should be called once per frame.
 */
package com.lanlara.shadhinotawallpaper.object;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class MyObject {
	private float posX = 0.0f;
	private float posY = 0.0f;
	private Bitmap bitmap;
	private float speedY = 5.0f;
	int alpha = 255;
	AtomicBoolean mIsneedToDole = new AtomicBoolean(true);
	int screenHeight;
	int screenWidth;
	int i = 0, j = 0, k = 0;
	int bitmapWidth;
	public MyObject(Bitmap b, int screenHeight, int screenWidth, float startX, float speed) {
		posX = startX;
		posY = -1.0f;
		bitmap = b;
		speedY = speed;
		alpha = 255;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		bitmapWidth = bitmap.getWidth();
		// swaying is only enabled when the object starts clear of both screen edges
		if(startX > bitmapWidth && startX < screenWidth-bitmapWidth)
			mIsneedToDole.set(true);
		else
			mIsneedToDole.set(false);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Advances as well as reads; posY starts at -1, so a speed of 2 gives 1 on the first call.
	 */
	public float getPosY() {
		posY += speedY;
		return posY;
	}

	/**
	 * With sway on, counter i drives a cycle: calls 0-31 move left 1.25 each (40 px), calls 33-63
	 * wait five calls counted by j then move right 26 times (32.5 px), and past 64 the cycle
	 * restarts once k reaches 5.
	 */
	public float getPosX() {
		if (mIsneedToDole.get()) {
			
			if(i<32){
				posX-=1.25f;
				j=0;
			}else if(i>32 && i< 64){
				if(j >= 5)
					posX += 1.25f;
				j++;
				
			}
			i++;
			if(i>64)
			{
				if( k >=5 )
				{
					i=0;
					k++;
				}
				k++ ;
			}
			
		}
		return posX;
	}

	public int getAlpha() {
		Log.i("hh", "alpha = " + alpha);
		// fade out once the object has passed the middle of the screen
		if(posY > screenHeight/2)
		{
			// Dropping 5 per call from 255 reaches 0 after 51 calls below mid-screen.
			alpha -= 5;
			if(alpha <0)
				alpha = 0;
		}
		return alpha;
	}
	
}
