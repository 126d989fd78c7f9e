package javax.microedition.lcdui;

import android.graphics.Paint;

/**
 * A MIDP font, backed by an Android text Paint. Sizes are in the 320x240 logical pixels of the
 * MIDP screen: small 12 and medium 14 pixel text; the style is plain.
 */
public final class Font {

	public static final int FACE_SYSTEM = 0;

	public static final int STYLE_PLAIN = 0;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;

	private final Paint paint;
	/** Distance from the top of the font box to the baseline. */
	private final int ascent;
	private final int height;

	private Font(final int size) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size == SIZE_SMALL ? 12 : 14);
		final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		ascent = -fm.ascent;
		height = fm.descent - fm.ascent;
	}

	/**
	 * The face and style are ignored: there is only the plain system face.
	 */
	public static Font getFont(final int face, final int style, final int size) {
		return new Font(size);
	}

	public int getHeight() {
		return height;
	}

	public int stringWidth(final String str) {
		return (int) Math.ceil(paint.measureText(str));
	}

	public int charWidth(final char ch) {
		return (int) Math.ceil(paint.measureText(String.valueOf(ch)));
	}

	/** Text paint for Graphics; callers copy it rather than change it. */
	Paint getPaint() {
		return paint;
	}

	/** Distance from the top of the font box down to the baseline. */
	int getAscent() {
		return ascent;
	}
}
