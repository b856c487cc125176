/*
 * Stand-in for android.graphics.Movie, which Robolectric leaves without an implementation: a shadow
 * that decodes the GIF stream for real with javax.imageio and draws the frame that shows at the
 * movie's time. Only the members that the wallpaper calls.
 */
package com.lanlara.shadhinotawallpaper.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

@Implements(Movie.class)
public class ShadowMovie {
	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	// the time in ms at which each frame ends
	private final ArrayList<Integer> ends = new ArrayList<Integer>();
	private int time;

	@Implementation
	protected static Movie decodeStream(InputStream is) {
		Movie movie = ReflectionHelpers.callConstructor(Movie.class,
				ClassParameter.from(long.class, 1L));
		ShadowMovie shadow = Shadow.extract(movie);
		try {
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(ImageIO.createImageInputStream(is));
			int end = 0;
			for (int n = 0; n < reader.getNumImages(true); n++) {
				BufferedImage image = reader.read(n);
				IIOMetadataNode control = (IIOMetadataNode) ((IIOMetadataNode) reader
						.getImageMetadata(n).getAsTree("javax_imageio_gif_image_1.0"))
						.getElementsByTagName("GraphicControlExtension").item(0);
				// GIF delays are in hundredths of a second
				end += 10 * Integer.parseInt(control.getAttribute("delayTime"));
				int w = image.getWidth(), h = image.getHeight();
				shadow.frames.add(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w),
						w, h, Bitmap.Config.ARGB_8888));
				shadow.ends.add(end);
			}
		} catch (IOException e) {
			return null;
		}
		return movie;
	}

	@Implementation
	protected int duration() {
		return ends.get(ends.size() - 1);
	}

	@Implementation
	protected boolean setTime(int relativeMilliseconds) {
		time = relativeMilliseconds;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		int n = 0;
		while (n < ends.size() - 1 && time >= ends.get(n))
			n++;
		canvas.drawBitmap(frames.get(n), x, y, null);
	}
}
