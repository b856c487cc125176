/*
 * Runs a live wallpaper that draws a scaled background, an animated movie decoded from a raw
 * resource, and letter sprites that fall after each touch release. The service derives screen
 * density and a base fall speed when it creates the engine. The engine reloads bitmaps on each
 * surface change. drawFrame locks the canvas, draws background then letters, and reposts itself on
 * a Handler while visible, with a 1 ms delay while letters fall and a longer one otherwise. Letter
 * bitmaps, active MyObject instances and movie timing live in service fields shared with the
 * engine.
 */
package com.lanlara.shadhinotawallpaper.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.lanlara.shadhinotawallpaper.object.MyObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShadhinotaWallpaper extends WallpaperService {

	private Bitmap bitmapBackGround;
	private Movie movie;
	private int mDurationMovie;
	private Bitmap bitAlphabet2, bitAlphabet3, bitAlphabet5, bitAlphabet6,
			bitAlphabet7, bitAlphabet8;

	/**
	 * Active falling letters: appended in pairs on touch release, advanced and drawn by
	 * drawAlphabet, and cleared once all have fallen.
	 */
	ArrayList<MyObject> mCacheAlphabetObject = new ArrayList<MyObject>();
	ArrayList<Bitmap> mCacheBitmapAlphabet = new ArrayList<Bitmap>();
	float minSpeed = 2.0f;
	private double density;
	private float backGroundBitmapWidth;
	private float backGroundBitmapHeight;
	private Display display;
	private long mStart;
	/**
	 * Current movie time in milliseconds; -1 until the first tick starts the clock.
	 */
	private int mWhen;

	@Override
	public Engine onCreateEngine() {
		WindowManager window = (WindowManager) this
				.getSystemService(WINDOW_SERVICE);
		display = window.getDefaultDisplay();

		density = getApplicationContext().getResources().getDisplayMetrics().density;
		// Base fall speed in pixels per frame: density 0.75 gives 1.5, density 1.5 gives about
		// 1.33, and density 1 or 2 and above keep 2.0.
		minSpeed = 2.0f;
		if (density < 1)
			minSpeed *= density;
		else if (density > 1.0 && density < 2.0)
			minSpeed /= density;

		// After this cap, getCreateScaledBitmap and drawBackground treat any density of 2 or more
		// as 1.5.
		if (density >= 2.0)
			density = 1.5;

		return new SMCustomEngine();
	}

	class SMCustomEngine extends Engine {
		/**
		 * Created with the engine, so frame posts run on the looper of the thread that built it.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private boolean mVisible;

		Random bitmapRandomFlower = new Random();
		Random bitmapRandomAlphabet = new Random();
		AtomicBoolean mIsNeedToAnimateFlower = new AtomicBoolean(false);
		AtomicBoolean mIsNeedToAnimateAlphabet = new AtomicBoolean(false);

		int alpha = 255;
		private int height;
		private int width;
		float bgHeight;

		ArrayList<Integer> mRemovePos = new ArrayList<Integer>();

		SMCustomEngine() {
			InputStream is = ShadhinotaWallpaper.this.getResources()
					.openRawResource(R.drawable.bd_flag);
			if (is != null) {
				movie = Movie.decodeStream(is);
				mDurationMovie = movie.duration();
				try {
					is.close();
				} catch (IOException e) {
				}
			} else {
				Log.d("ss", "cant open the file");
			}
			// The -1 marker tells tick to record the start time on its first call.
			mWhen = -1;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Showing draws at once, which also restarts the repost loop; hiding cancels the
			// pending frame so drawing stops.
			mVisible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(mDrawFrame);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		Bitmap getCreateScaledBitmap(Bitmap b) {
			// Density 0.75 shrinks by that factor and 1.5 divides by 1.5; at exactly 1 neither of
			// the first two tests holds, so the 1.5 divisor applies too.
			return (density < 1) ? Bitmap.createScaledBitmap(
					b,
					(int) (b.getWidth() * density),
					(int) (b.getHeight() * density),
					false) : (density > 1.0 && density < 2) ? Bitmap
					.createScaledBitmap(b, (int) (b.getWidth() / density),
							(int) (b.getHeight() / density), false)
					: Bitmap.createScaledBitmap(b,
							(int) (b.getWidth() / 1.5),
							(int) (b.getHeight() / 1.5), false);
		}

		/**
		 * Runs on every surface change and replaces the six letter bitmaps in mCacheBitmapAlphabet.
		 * The background is scaled to the surface size, so bgHeight equals the surface height.
		 */
		public void initResource() {
			bitmapBackGround = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg);
			bitmapBackGround = Bitmap.createScaledBitmap(bitmapBackGround,
					width, height, false);
			bgHeight = bitmapBackGround.getHeight();
			bitAlphabet2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.b);
			bitAlphabet2 = getCreateScaledBitmap(bitAlphabet2);
			bitAlphabet3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.c);
			bitAlphabet3 = getCreateScaledBitmap(bitAlphabet3);
			bitAlphabet5 = BitmapFactory.decodeResource(getResources(),
					R.drawable.e);
			bitAlphabet5 = getCreateScaledBitmap(bitAlphabet5);
			bitAlphabet6 = BitmapFactory.decodeResource(getResources(),
					R.drawable.f);
			bitAlphabet6 = getCreateScaledBitmap(bitAlphabet6);
			bitAlphabet7 = BitmapFactory.decodeResource(getResources(),
					R.drawable.g);
			bitAlphabet7 = getCreateScaledBitmap(bitAlphabet7);
			bitAlphabet8 = BitmapFactory.decodeResource(getResources(),
					R.drawable.h);
			bitAlphabet8 = getCreateScaledBitmap(bitAlphabet8);

			mCacheBitmapAlphabet.clear();
			mCacheBitmapAlphabet.add(bitAlphabet2);
			mCacheBitmapAlphabet.add(bitAlphabet3);
			mCacheBitmapAlphabet.add(bitAlphabet5);
			mCacheBitmapAlphabet.add(bitAlphabet6);
			mCacheBitmapAlphabet.add(bitAlphabet7);
			mCacheBitmapAlphabet.add(bitAlphabet8);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Stored before initResource because it scales the background to these dimensions.
			this.height = height;
			this.width = width;
			initResource();
			backGroundBitmapWidth = bitmapBackGround.getWidth();
			backGroundBitmapHeight = bitmapBackGround.getHeight();
			Log.d("ddddd", "width:" + backGroundBitmapHeight + "test:"
					+ backGroundBitmapWidth);
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// Safe to call on top of the running loop, since drawFrame removes any pending post
			// before scheduling the next.
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {

			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				alpha = 255;
				// The x range is 0 up to width minus the letter width, so width must exceed that bitmap
				// width or nextInt throws.
				MyObject alphabetFirst = new MyObject(
						mCacheBitmapAlphabet.get(bitmapRandomAlphabet
								.nextInt(mCacheBitmapAlphabet.size())), height, width,
						bitmapRandomAlphabet.nextInt(width
								- bitAlphabet2.getWidth()), minSpeed);
				// The second letter falls 0.5 faster, so the pair spreads apart as it descends.
				MyObject alphabetSecond = new MyObject(
						mCacheBitmapAlphabet.get(bitmapRandomAlphabet
								.nextInt(mCacheBitmapAlphabet.size())), height, width,
						bitmapRandomAlphabet.nextInt(width
								- bitAlphabet2.getWidth()),
						(float) (minSpeed + 0.5));
				mCacheAlphabetObject.add(alphabetFirst);
				mCacheAlphabetObject.add(alphabetSecond);

				// Turns on letter drawing and the 1 ms frame delay until every letter has fallen.
				mIsNeedToAnimateAlphabet.set(true);
				drawFrame();
			}
			super.onTouchEvent(event);
		}

		/* time to draw the animation */

		void drawFrame() {
			// Movie time is updated before drawing so the background shows the current movie
			// frame.
			tick();
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready; the frame is then
				// skipped but rescheduling still happens.
				c = holder.lockCanvas();
				if (c != null) {
					drawBackground(c);
					drawAlphabet(c);

				}
			} finally {
				// Unlocking in finally releases the canvas even if a draw call throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Removing first keeps at most one frame pending however many callers trigger
			// drawFrame.
			mHandler.removeCallbacks(mDrawFrame);
			if (mVisible) {
				if (mIsNeedToAnimateFlower.get())
					mHandler.postDelayed(mDrawFrame, 400);
				else if (mIsNeedToAnimateAlphabet.get())
					mHandler.postDelayed(mDrawFrame, 1);
				else
					mHandler.postDelayed(mDrawFrame, 40);
			}
		}

		// advances the movie time, looping over its duration
		void tick() {
			if (mWhen == -1) {
				mWhen = 0;
				mStart = SystemClock.uptimeMillis();
			} else {
				long diff = SystemClock.uptimeMillis() - mStart;
				// Wraps elapsed time into the movie length, so a 1000 ms movie 2500 ms after start
				// shows time 500; mDurationMovie must be non-zero for this modulus.
				mWhen = (int) (diff % mDurationMovie);
			}
		}

		void drawBackground(Canvas c) {
			c.drawBitmap(bitmapBackGround, 0, 0, new Paint());
			movie.setTime(mWhen);

			// The movie is drawn one fifth of the way across, at a height fraction chosen by
			// density.
			int placement = bitmapBackGround.getWidth() / 5;
			Log.d("ssss", "" + density);
			if (density < 1)
				movie.draw(c, placement,
						(int) (0.55 * bitmapBackGround.getHeight()));
			else if (density >= 1 && density < 1.5) {
				movie.draw(c, placement,
						(int) (0.41 * bitmapBackGround.getHeight()));
			} else if (density >= 1.5) {
				Log.d("ppppp", "width" + width + "height" + height );
				// Either dimension matching is enough, so 540x960 or 1080x960 takes this branch,
				// while 1080x1920 falls to the next test.
				if (width == 540 || height == 960) {
					int xPos = width / 4;
					int yPos = (int) (height / 2.2);
					movie.draw(c, xPos, yPos);

				} else if (width == 1080 && height == 1920) {
					int xPos = width / 4;
					int yPos = (int) (height / 2.0);
					Log.d("pppppp", "" + xPos + "|" + yPos);
					movie.draw(c, xPos, yPos);
				} else {
					movie.draw(c, placement,
							(int) (0.41 * bitmapBackGround.getHeight()));
				}
			}
		}

		void drawAlphabet(Canvas c) {
			if (mIsNeedToAnimateAlphabet.get()) {
				// Counts objects whose top edge has passed below the background.
				int i = 0;
				for (MyObject obj : mCacheAlphabetObject) {
					// getPosY advances the object, so it is read once per frame.
					float posY = obj.getPosY();
					if (isNeedToDrawAlphabet(posY)) {

						Paint transparentpaint = new Paint();
						transparentpaint.setAlpha(obj.getAlpha());

						c.drawBitmap(obj.getBitmap(), obj.getPosX(),
								posY, transparentpaint);

					} else
						i++;

				}
				// stop animating once every object has fallen off the background
				if (i >= mCacheAlphabetObject.size()) {
					mIsNeedToAnimateAlphabet.set(false);
					mCacheAlphabetObject.clear();
				}

			}
		}

		boolean isNeedToDrawAlphabet(float y) {
			// y is the top edge, so a letter stays drawn until its top passes the background
			// bottom; y equal to bgHeight is still drawn.
			return !(y > bgHeight);
		}
	}

	private static float mTouchX = -1, mTouchY = -1;

}
