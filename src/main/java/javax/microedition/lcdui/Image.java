package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.talrano.core.JavaApplicationManager;

/**
 * A MIDP image over an ARGB_8888 Bitmap. Only images made by createImage(int, int) are mutable.
 */
public class Image {

	private final Bitmap bitmap;
	private final boolean mutable;

	private Image(final Bitmap bitmap, final boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/**
	 * Loads an image resource by its jar-style name, e.g. "/infun.png".
	 * 
	 * @throws IOException if the resource is missing or cannot be decoded
	 */
	public static Image createImage(final String name) throws IOException {
		final InputStream is = JavaApplicationManager.getResourceAsStream(Image.class, name);
		if (is == null) {
			throw new IOException("Image not found: " + name);
		}
		final Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
		if (bitmap == null) {
			throw new IOException("Cannot decode image: " + name);
		}
		return new Image(bitmap, false);
	}

	/**
	 * Decodes an image from PNG (or other BitmapFactory) data.
	 * 
	 * @throws IllegalArgumentException if the data cannot be decoded, as in MIDP
	 */
	public static Image createImage(final byte[] data, final int offset, final int length) {
		final Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		if (bitmap == null) {
			throw new IllegalArgumentException("Cannot decode image data");
		}
		return new Image(bitmap, false);
	}

	/**
	 * Makes a mutable image, filled with white as in MIDP.
	 */
	public static Image createImage(final int width, final int height) {
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new Image(bitmap, true);
	}

	/**
	 * Makes an immutable image from rows of 0xAARRGGBB pixels. Without processAlpha every pixel
	 * is opaque.
	 */
	public static Image createRGBImage(final int[] rgb, final int width, final int height,
			final boolean processAlpha) {
		final int[] pixels;
		if (processAlpha) {
			pixels = rgb;
		} else {
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = rgb[i] | 0xFF000000;
			}
		}
		final Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return new Image(bitmap, false);
	}

	/**
	 * A new Graphics that draws into this image.
	 * 
	 * @throws IllegalStateException if the image is immutable
	 */
	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("Image is immutable");
		}
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Copies a region as 0xAARRGGBB pixels into argb, row by row, scanlength apart.
	 */
	public void getRGB(final int[] argb, final int offset, final int scanlength, final int x,
			final int y, final int width, final int height) {
		bitmap.getPixels(argb, offset, scanlength, x, y, width, height);
	}

	/** The pixels, for Graphics to draw from. */
	Bitmap getBitmap() {
		return bitmap;
	}
}
