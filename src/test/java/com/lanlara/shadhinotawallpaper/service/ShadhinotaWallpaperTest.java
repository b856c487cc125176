/*
 * Integration tests drive the real ShadhinotaWallpaper through WallpaperSystem. It finds the
 * service in the manifest, starts its engine on a Bitmap screen and advances the main looper. The
 * tests then check pixels, the posted frame count and fields read by reflection. Every test calls
 * start first, because start resets the screen and the static frame counter.
 */
package com.lanlara.shadhinotawallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.WallpaperInfo;
import android.graphics.PixelFormat;

import com.lanlara.shadhinotawallpaper.object.MyObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadhinotaWallpaperTest {
	/**
	 * These are the exact colours, alpha included, of the background and of the flag at the start
	 * and after 600 ms.
	 */
	static final int BACKGROUND = 0xFF1A2A5A, FLAG_FIRST = 0xFF006A4E, FLAG_SECOND = 0xFFD50000;
	final WallpaperSystem system = new WallpaperSystem();

	@Test
	public void isFoundAndGivesAnEngine() throws Exception {
		WallpaperInfo info = system.find();
		assertEquals(ShadhinotaWallpaper.class.getName(), info.getServiceName());
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.getServiceInfo().permission);
		system.start("mdpi", 480, 800);
		// 1000 is the GIF's length under the Movie shadow, which is the sum of its frame delays.
		assertEquals(1000, (int) ReflectionHelpers.getField(system.service, "mDurationMovie"));
	}

	@Test
	public void showsTheBackgroundAndTheFlagLooping() throws Exception {
		system.start("mdpi", 480, 800);
		assertEquals(BACKGROUND, WallpaperSystem.screen.getPixel(479, 799));
		assertFlagAt(96, 328, FLAG_FIRST);
		system.run(600);
		assertFlagAt(96, 328, FLAG_SECOND);
		// 1100 ms in total wraps to 100 ms of the 1000 ms loop, so the first colour must be back.
		system.run(500);
		assertFlagAt(96, 328, FLAG_FIRST);
	}

	@Test
	public void touchDropsTwoLettersThatFadeAndAreCleared() throws Exception {
		system.start("mdpi", 480, 800);
		system.touch(240, 400);
		// The list is copied so the letters stay reachable after the service's collection empties.
		ArrayList<MyObject> letters = new ArrayList<MyObject>(system.service.mCacheAlphabetObject);
		assertEquals(2, letters.size());
		// At mdpi the first letter falls at minSpeed, 2.0, and the second falls 0.5 faster.
		assertEquals(2.0f, (float) ReflectionHelpers.getField(letters.get(0), "speedY"), 0);
		assertEquals(2.5f, (float) ReflectionHelpers.getField(letters.get(1), "speedY"), 0);
		system.run(50);
		for (MyObject letter : letters) {
			float x = ReflectionHelpers.getField(letter, "posX"), y = ReflectionHelpers.getField(letter, "posY");
			// (20, 20) is the centre of a 40 px mdpi letter, so each letter must be drawn at its
			// own posX and posY.
			assertEquals(letter.getBitmap().getPixel(20, 20),
					WallpaperSystem.screen.getPixel((int) x + 20, (int) y + 20));
		}
		system.run(200);
		for (MyObject letter : letters)
			assertTrue((int) ReflectionHelpers.getField(letter, "alpha") < 255);
		system.run(200);
		assertTrue(system.service.mCacheAlphabetObject.isEmpty());
		// With no letters left, 400 ms must post exactly 10 frames, which is one frame per 40 ms.
		int frames = WallpaperSystem.frames;
		system.run(400);
		assertEquals(frames + 10, WallpaperSystem.frames);
	}

	@Test
	public void followsTheHomeScreen() throws Exception {
		system.start("mdpi", 480, 800);
		// Turning the surface to 800x480 must leave six letter bitmaps cached.
		system.engine.onSurfaceChanged(system.engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 800, 480);
		assertEquals(6, system.service.mCacheBitmapAlphabet.size());
		system.engine.onVisibilityChanged(false);
		int frames = WallpaperSystem.frames;
		system.run(400);
		assertEquals(frames, WallpaperSystem.frames);
		system.engine.onVisibilityChanged(true);
		system.run(400);
		// The 11 frames are one drawn at once on becoming visible, then ten at 40 ms each.
		assertEquals(frames + 11, WallpaperSystem.frames);
		system.engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 0, 0);
		// A scroll draws one frame at once, without waiting for the looper.
		assertEquals(frames + 12, WallpaperSystem.frames);
		system.engine.onSurfaceDestroyed(system.engine.getSurfaceHolder());
		system.run(400);
		assertEquals(frames + 12, WallpaperSystem.frames);
		system.engine.onVisibilityChanged(true);
		system.engine.onDestroy();
		system.run(400);
		// Only one frame follows a destroyed surface, a new visibility and onDestroy together, so
		// the engine must not resume its 40 ms loop.
		assertEquals(frames + 13, WallpaperSystem.frames);
	}

	@Test
	public void scalesSpeedAndLettersByDensity() throws Exception {
		// qualifier, minSpeed, density kept, letter width (60 px at mdpi, as decoded at that density)
		Object[][] cases = { { "ldpi", 1.5f, 0.75, 33 }, { "mdpi", 2.0f, 1.0, 40 },
				{ "hdpi", 2.0f / 1.5f, 1.5, 60 }, { "xhdpi", 2.0f, 1.5, 80 } };
		// xhdpi keeps a density of 1.5, like hdpi, yet its speed stays 2.0 while hdpi's is 2 /
		// 1.5.
		for (Object[] c : cases) {
			system.start((String) c[0], 480, 800);
			assertEquals(c[0].toString(), (float) c[1], system.service.minSpeed, 0.001f);
			assertEquals(c[0].toString(), (double) c[2], (double) ReflectionHelpers.getField(system.service, "density"), 0.001);
			assertEquals(c[0].toString(), c[3], system.service.mCacheBitmapAlphabet.get(0).getWidth());
		}
	}

	@Test
	public void placesTheFlagByDensityAndScreen() throws Exception {
		// qualifier, screen width and height, flag's top left corner
		Object[][] cases = { { "ldpi", 480, 800, 96, 440 }, { "mdpi", 480, 800, 96, 328 },
				{ "hdpi", 540, 960, 135, 436 }, { "xhdpi", 1080, 1920, 270, 960 },
				{ "hdpi", 480, 800, 96, 328 }, { "hdpi", 540, 800, 135, 363 } };
		// At 480x800 the hdpi flag sits where the mdpi one does, so its place follows the screen
		// size, not only the density.
		for (Object[] c : cases) {
			system.start((String) c[0], (int) c[1], (int) c[2]);
			assertFlagAt((int) c[3], (int) c[4], FLAG_FIRST);
		}
	}

	/**
	 * The pixels left of and above (x, y) must be background, so (x, y) is the flag's exact top
	 * left corner and not just a point inside it.
	 */
	static void assertFlagAt(int x, int y, int color) {
		assertEquals(color, WallpaperSystem.screen.getPixel(x, y));
		assertEquals(BACKGROUND, WallpaperSystem.screen.getPixel(x - 1, y));
		assertEquals(BACKGROUND, WallpaperSystem.screen.getPixel(x, y - 1));
	}
}
