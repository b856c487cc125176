/*
 * Stand-in for Android's wallpaper system and screen, run under Robolectric; it is the start. It
 * finds the wallpaper as the picker does, creates the service and its engine, gives the engine a
 * screen (a Bitmap that the Surface shadow below locks), delivers the surface, visibility, touch
 * and scroll events, runs the frames, prints each step and writes the screen as PNG files in target/.
 * The device comes from the system properties screen (480x800), density (mdpi), touches
 * ("x,y;x,y", none) and millis (2000).
 */
package com.lanlara.shadhinotawallpaper.service;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Start must run before touch, run, stop and print, since they use the service and engine that
 * start sets; screen and frames are static so that the Surface shadow, which holds no reference to
 * the test instance, can reach them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSystem {
	static Bitmap screen;
	static int frames;
	ShadhinotaWallpaper service;
	ShadhinotaWallpaper.SMCustomEngine engine;

	@Implements(Surface.class)
	public static class ShadowScreen {
		@Implementation
		protected Canvas lockCanvas(Rect dirty) {
			// The dirty rect is ignored, and each lock gives a new Canvas over the shared screen
			// bitmap, unlike Android, which locks the surface's own buffer.
			return new Canvas(screen);
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
			// Posting only counts the frame; unlike Android, nothing is queued for display.
			frames++;
		}
	}

	@Test
	public void run() throws Exception {
		String[] size = System.getProperty("screen", "480x800").split("x");
		start(System.getProperty("density", "mdpi"), Integer.parseInt(size[0]),
				Integer.parseInt(size[1]));
		save("first");
		for (String point : System.getProperty("touches", "").split(";")) {
			String[] xy = point.split(",");
			if (xy.length == 2)
				touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		}
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
		print("scrolled");
		long millis = Long.parseLong(System.getProperty("millis", "2000"));
		run(100);
		save("falling");
		run(millis - 100);
		stop();
		save("end");
	}

	WallpaperInfo find() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		for (ResolveInfo resolve : pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)) {
			if (!android.Manifest.permission.BIND_WALLPAPER.equals(resolve.serviceInfo.permission))
				continue;
			WallpaperInfo info = new WallpaperInfo(context, resolve);
			System.out.println("found " + info.getServiceName() + " \"" + info.loadLabel(pm) + "\"");
			return info;
		}
		throw new IllegalStateException("no wallpaper answers " + WallpaperService.SERVICE_INTERFACE);
	}

	void start(String density, int width, int height) throws Exception {
		RuntimeEnvironment.setQualifiers(density);
		frames = 0;
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		service = (ShadhinotaWallpaper) Robolectric.setupService(
				Class.forName(find().getServiceName()).asSubclass(WallpaperService.class));
		engine = (ShadhinotaWallpaper.SMCustomEngine) service.onCreateEngine();
		// the system allows drawing once it has laid out the wallpaper's surface
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		print("surface " + width + "x" + height + " at " + density);
		engine.onVisibilityChanged(true);
		print("visible");
	}

	void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		print("touched " + x + "," + y);
	}

	void run(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		print("ran " + millis + " ms");
	}

	void stop() {
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		print("hidden, surface destroyed, destroyed");
	}

	void print(String step) {
		System.out.println(step + ": " + frames + " frames posted, "
				+ service.mCacheAlphabetObject.size() + " letters falling");
	}

	void save(String name) throws IOException {
		try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/screen-" + name + ".png");
	}
}
