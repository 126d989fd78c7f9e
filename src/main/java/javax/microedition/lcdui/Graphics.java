package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.lcdui.game.Sprite;

/**
 * MIDP drawing into a Bitmap through an Android Canvas. The translation is kept here and added to
 * every coordinate, so translate does not move the clip, as in MIDP. Shapes and bitmaps are drawn
 * without antialiasing or filtering, so pixel art stays sharp.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final Bitmap target;
	private final Canvas canvas;
	/** Shapes, in the current colour. */
	private final Paint paint = new Paint();
	/** Bitmaps, unfiltered. */
	private final Paint bitmapPaint = new Paint();
	/** A copy of the font's Paint, in the current colour. */
	private Paint textPaint;
	private Font font;
	private int color = 0xFF000000;
	private int translateX;
	private int translateY;
	/** Save count under the current clip: restoring to it drops the clip. */
	private final int clipSave;

	private final Matrix matrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final Rect srcRect = new Rect();
	private final RectF dstRect = new RectF();

	/**
	 * Draws into target, which must be mutable. It starts untranslated, clipped to the whole
	 * bitmap, in black with the medium system font.
	 */
	Graphics(final Bitmap target) {
		this.target = target;
		canvas = new Canvas(target);
		paint.setAntiAlias(false);
		paint.setColor(color);
		bitmapPaint.setAntiAlias(false);
		bitmapPaint.setFilterBitmap(false);
		setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		clipSave = canvas.save();
	}

	/**
	 * Sets the colour as 0xRRGGBB; the top byte is ignored and the colour is always opaque.
	 */
	public void setColor(final int rgb) {
		color = 0xFF000000 | rgb;
		paint.setColor(color);
		textPaint.setColor(color);
	}

	public void setColor(final int red, final int green, final int blue) {
		setColor((red << 16) | (green << 8) | blue);
	}

	public void setFont(final Font font) {
		this.font = font;
		textPaint = new Paint(font.getPaint());
		textPaint.setColor(color);
	}

	/**
	 * Replaces the clip with the given rectangle, in translated coordinates.
	 */
	public void setClip(final int x, final int y, final int width, final int height) {
		canvas.restoreToCount(clipSave);
		canvas.save();
		final int left = x + translateX;
		final int top = y + translateY;
		canvas.clipRect(left, top, left + width, top + height);
	}

	/**
	 * Moves the origin by (x, y), adding to any earlier translation.
	 */
	public void translate(final int x, final int y) {
		translateX += x;
		translateY += y;
	}

	/**
	 * Draws a one-pixel line that includes both end points.
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		x1 += translateX;
		y1 += translateY;
		x2 += translateX;
		y2 += translateY;
		if (x1 == x2 || y1 == y2) {
			// Horizontal and vertical lines are filled exactly.
			canvas.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1,
					Math.max(y1, y2) + 1, paint);
		} else {
			// Bresenham, a pixel at a time: a Canvas hairline rounds its ends differently and can
			// miss an end point.
			final int dx = Math.abs(x2 - x1);
			final int dy = -Math.abs(y2 - y1);
			final int sx = x1 < x2 ? 1 : -1;
			final int sy = y1 < y2 ? 1 : -1;
			int err = dx + dy;
			while (true) {
				canvas.drawRect(x1, y1, x1 + 1, y1 + 1, paint);
				if (x1 == x2 && y1 == y2) {
					break;
				}
				final int e2 = 2 * err;
				if (e2 >= dy) {
					err += dy;
					x1 += sx;
				}
				if (e2 <= dx) {
					err += dx;
					y1 += sy;
				}
			}
		}
	}

	/**
	 * Draws the outline of a rectangle that covers width + 1 by height + 1 pixels, as in MIDP.
	 */
	public void drawRect(int x, int y, final int width, final int height) {
		if (width < 0 || height < 0) {
			return;
		}
		x += translateX;
		y += translateY;
		canvas.drawRect(x, y, x + width + 1, y + 1, paint);
		canvas.drawRect(x, y + height, x + width + 1, y + height + 1, paint);
		canvas.drawRect(x, y + 1, x + 1, y + height, paint);
		canvas.drawRect(x + width, y + 1, x + width + 1, y + height, paint);
	}

	public void fillRect(int x, int y, final int width, final int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += translateX;
		y += translateY;
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Draws text in the current font and colour. The anchor takes LEFT, HCENTER or RIGHT and TOP
	 * or BOTTOM, which place the top or bottom of the font box at y; 0 means TOP | LEFT.
	 */
	public void drawString(final String str, final int x, int y, final int anchor) {
		if ((anchor & BOTTOM) != 0) {
			y -= font.getHeight();
		}
		canvas.drawText(str, alignX(x, font.stringWidth(str), anchor) + translateX,
				y + font.getAscent() + translateY, textPaint);
	}

	public void drawImage(final Image img, final int x, final int y, final int anchor) {
		final Bitmap bitmap = img.getBitmap();
		canvas.drawBitmap(bitmap, alignX(x, bitmap.getWidth(), anchor) + translateX,
				alignY(y, bitmap.getHeight(), anchor) + translateY, bitmapPaint);
	}

	/**
	 * Draws a region of src turned by one of the Sprite transforms. The anchor places the
	 * transformed region, whose width and height swap for the 90 and 270 degree turns.
	 * 
	 * @throws IllegalArgumentException if the region lies outside src, or the transform is
	 *             unknown
	 */
	public void drawRegion(final Image src, final int xSrc, final int ySrc, final int width,
			final int height, final int transform, final int xDst, final int yDst,
			final int anchor) {
		final Bitmap bitmap = src.getBitmap();
		if (xSrc < 0 || ySrc < 0 || width < 0 || height < 0
				|| xSrc + width > bitmap.getWidth() || ySrc + height > bitmap.getHeight()) {
			throw new IllegalArgumentException("Region outside the image");
		}
		// Each case maps a point (u, v) of the region to (a*u + b*v + c, d*u + e*v + f) in the
		// transformed region.
		switch (transform) {
		case Sprite.TRANS_NONE:
			setMatrix(1, 0, 0, 0, 1, 0);
			break;
		case Sprite.TRANS_ROT90:
			setMatrix(0, -1, height, 1, 0, 0);
			break;
		case Sprite.TRANS_ROT180:
			setMatrix(-1, 0, width, 0, -1, height);
			break;
		case Sprite.TRANS_ROT270:
			setMatrix(0, 1, 0, -1, 0, width);
			break;
		case Sprite.TRANS_MIRROR:
			setMatrix(-1, 0, width, 0, 1, 0);
			break;
		case Sprite.TRANS_MIRROR_ROT90:
			setMatrix(0, -1, height, -1, 0, width);
			break;
		case Sprite.TRANS_MIRROR_ROT180:
			setMatrix(1, 0, 0, 0, -1, height);
			break;
		case Sprite.TRANS_MIRROR_ROT270:
			setMatrix(0, 1, 0, 1, 0, 0);
			break;
		default:
			throw new IllegalArgumentException("Unknown transform " + transform);
		}
		// The 90 and 270 degree turns are the transforms 4 to 7.
		final boolean turned = transform >= Sprite.TRANS_MIRROR_ROT270;
		final int w = turned ? height : width;
		final int h = turned ? width : height;
		matrix.postTranslate(alignX(xDst, w, anchor) + translateX,
				alignY(yDst, h, anchor) + translateY);
		srcRect.set(xSrc, ySrc, xSrc + width, ySrc + height);
		dstRect.set(0, 0, width, height);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
		canvas.restore();
	}

	/**
	 * Draws rows of 0xAARRGGBB pixels, scanlength apart in rgbData. Without processAlpha every
	 * pixel is drawn opaque.
	 */
	public void drawRGB(final int[] rgbData, final int offset, final int scanlength, final int x,
			final int y, final int width, final int height, final boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			return;
		}
		final int alpha = processAlpha ? 0 : 0xFF000000;
		final int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			final int from = offset + row * scanlength;
			for (int col = 0; col < width; col++) {
				pixels[row * width + col] = rgbData[from + col] | alpha;
			}
		}
		final Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(bitmap, x + translateX, y + translateY, bitmapPaint);
	}

	/**
	 * Copies a block of the target to the anchor point (xDst, yDst). The copy is taken first, so
	 * the areas may overlap; the destination is subject to the clip.
	 * 
	 * @throws IllegalArgumentException if the block lies outside the target (from
	 *             Bitmap.createBitmap)
	 */
	public void copyArea(final int xSrc, final int ySrc, final int width, final int height,
			final int xDst, final int yDst, final int anchor) {
		final Bitmap block = Bitmap.createBitmap(target, xSrc + translateX, ySrc + translateY,
				width, height);
		canvas.drawBitmap(block, alignX(xDst, width, anchor) + translateX,
				alignY(yDst, height, anchor) + translateY, bitmapPaint);
	}

	private void setMatrix(final float a, final float b, final float c, final float d,
			final float e, final float f) {
		matrixValues[Matrix.MSCALE_X] = a;
		matrixValues[Matrix.MSKEW_X] = b;
		matrixValues[Matrix.MTRANS_X] = c;
		matrixValues[Matrix.MSKEW_Y] = d;
		matrixValues[Matrix.MSCALE_Y] = e;
		matrixValues[Matrix.MTRANS_Y] = f;
		matrixValues[Matrix.MPERSP_2] = 1;
		matrix.setValues(matrixValues);
	}

	/** Left edge of a box of the given width whose anchor point is at x. */
	private static int alignX(final int x, final int width, final int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	/** Top edge of a box of the given height whose anchor point is at y. */
	private static int alignY(final int y, final int height, final int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}
}
