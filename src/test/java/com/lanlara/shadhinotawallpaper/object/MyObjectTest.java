/*
 * Robolectric tests fix how a MyObject on a 40 px bitmap sways and fades. Every getter call is one
 * step, so the loops only advance it.
 */
package com.lanlara.shadhinotawallpaper.object;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyObjectTest {
	final Bitmap letter = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

	@Test
	public void swaysOnlyClearOfBothEdges() {
		// At x 40 or 440 (a 40 px letter at 440 ends at 480), the 41st call must still read the
		// start.
		for (float edge : new float[] { 40, 440 }) {
			MyObject object = new MyObject(letter, 800, 480, edge, 2);
			for (int n = 0; n < 40; n++)
				object.getPosX();
			assertEquals(edge, object.getPosX(), 0);
		}
		MyObject object = new MyObject(letter, 800, 480, 200, 2);
		for (int n = 0; n < 31; n++)
			object.getPosX();
		// From 200, the 32nd call gives 160 and the 64th gives 192.5.
		assertEquals(160, object.getPosX(), 0);
		for (int n = 32; n < 63; n++)
			object.getPosX();
		assertEquals(192.5f, object.getPosX(), 0);
	}

	@Test
	public void fadesOnlyPastMidScreenAndNeverBelowZero() {
		MyObject object = new MyObject(letter, 800, 480, 200, 401);
		object.getPosY();
		assertEquals(255, object.getAlpha());
		object.getPosY();
		assertEquals(250, object.getAlpha());
		// Sixty-one reads after 250 must stop at 0 and must not go negative.
		for (int n = 0; n < 60; n++)
			object.getAlpha();
		assertEquals(0, object.getAlpha());
	}
}
