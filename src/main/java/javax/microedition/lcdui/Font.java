package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font, backed by an Android text Paint. Sizes are in the 320x240 logical pixels of the
 * MIDP screen: small 12, medium 14 and large 16 pixel text.
 */
public final class Font {

	public static final int FACE_SYSTEM = 0;

	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private final Paint paint;
	/** Distance from the top of the font box to the baseline. */
	private final int ascent;
	private final int height;

	private Font(final int style, final int size) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface((style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		switch (size) {
		case SIZE_SMALL:
			paint.setTextSize(12);
			break;
		case SIZE_LARGE:
			paint.setTextSize(16);
			break;
		default:
			paint.setTextSize(14);
		}
		final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		ascent = -fm.ascent;
		height = fm.descent - fm.ascent;
	}

	/**
	 * The face is ignored: there is only the system face.
	 */
	public static Font getFont(final int face, final int style, final int size) {
		return new Font(style, size);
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
