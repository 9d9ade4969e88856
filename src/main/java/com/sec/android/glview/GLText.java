/*
 * Renders the text into an ARGB bitmap with android.graphics and shows it through an owned
 * GLTexture whose loadBitmap calls renderBitmap, so the bitmap reflects the fields at load time.
 * The setters change a field and then call refreshText. refreshText re-renders into a texture that
 * is already loaded, or drops the kept bitmap of one that is not. breakLines is the single
 * wrapping rule, used by sizeToText and measureRows to measure and by renderBitmap to draw, so
 * measured and drawn line counts agree at the same width and paint.
 */
package com.sec.android.glview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Text drawn into a bitmap with android.graphics and shown as a texture. Lines wrap at the view's
 * width (at a space where there is one) and at '\n'. Alignment: horizontal 1 left, 2 centre,
 * 3 right; vertical 1 top, 2 centre, 3 bottom.
 */
public class GLText extends GLView {
	private static final String TAG = "GLText";

	public static final int HALIGN_LEFT = 1;
	public static final int HALIGN_CENTER = 2;
	public static final int HALIGN_RIGHT = 3;
	public static final int VALIGN_TOP = 1;
	public static final int VALIGN_MIDDLE = 2;
	public static final int VALIGN_BOTTOM = 3;

	private static final float DEFAULT_FONT_SIZE = 22f;
	private static final int DEFAULT_COLOR = Color.WHITE;
	private static final int SHADOW_COLOR = Color.argb(0x80, 0, 0, 0);
	private static final float SHADOW_RADIUS = 2f;
	private static final float SHADOW_OFFSET = 1f;

	protected float mFontSize = DEFAULT_FONT_SIZE;
	protected boolean mShadow = true;
	protected int mShadowColor = SHADOW_COLOR;
	protected Typeface mTypeface = null;
	protected boolean mBold = false;
	protected int mHAlign = HALIGN_LEFT;
	protected int mVAlign = VALIGN_MIDDLE;

	/**
	 * Drawn with this view's matrix and clip, since its mParent is this view; it is kept the same
	 * size as the view.
	 */
	protected final GLTexture mTexture;

	/** Sized to the text at the default font size. */
	public GLText(GLContext glContext, float left, float top, String text) {
		super(glContext, left, top);
		mText = text;
		mColor = DEFAULT_COLOR;
		mTexture = newTexture(glContext);
		// Width 0 here means no wrapping: only '\n' makes rows, so "ab\ncd" gives two rows as wide
		// as the wider one.
		sizeToText();
	}

	public GLText(GLContext glContext, float left, float top, float width, float height, String text) {
		this(glContext, left, top, width, height, text, DEFAULT_FONT_SIZE, DEFAULT_COLOR, true);
	}

	public GLText(GLContext glContext, float left, float top, float width, float height, String text, float size) {
		this(glContext, left, top, width, height, text, size, DEFAULT_COLOR, true);
	}

	public GLText(GLContext glContext, float left, float top, float width, float height, String text, float size,
			int color, boolean shadow) {
		super(glContext, left, top, width, height);
		mText = text;
		mFontSize = size;
		mColor = color;
		mShadow = shadow;
		mTexture = newTexture(glContext);
		// No render happens yet; the bitmap is made on the texture's first load.
		mTexture.setSize(width, height);
	}

	private GLTexture newTexture(GLContext glContext) {
		GLTexture texture = new GLTexture(glContext, 0, 0, 0, 0) {
			@Override
			protected Bitmap loadBitmap() {
				return renderBitmap();
			}
		};
		texture.mParent = this;
		return texture;
	}

	/* ---------------------------------------------------------------- measuring */

	protected static Paint newPaint(float size, Typeface typeface, boolean bold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		Typeface face = typeface;
		if (bold) {
			// A bold face derives from the given typeface, or from the default one; without bold,
			// a null typeface leaves the paint's own.
			face = Typeface.create(typeface != null ? typeface : Typeface.DEFAULT, Typeface.BOLD);
		}
		if (face != null) {
			paint.setTypeface(face);
		}
		return paint;
	}

	protected Paint newPaint() {
		return newPaint(mFontSize, mTypeface, mBold);
	}

	/** Height of one line: descent minus ascent, rounded up. */
	protected static float lineHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Example: ascent -20.3 and descent 5.2 give 25.5, rounded up to 26.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * The text broken into lines no wider than width: at each '\n', and where a line gets too
	 * wide, after its last space (or, with none, after the last character that fits).
	 */
	protected static ArrayList<String> breakLines(Paint paint, String text, float width) {
		ArrayList<String> lines = new ArrayList<String>();
		if (text == null) {
			return lines;
		}
		// The limit -1 keeps trailing empty strings, so "a\n" yields a second, empty paragraph; an
		// empty paragraph passes the loop once and adds an empty row.
		for (String paragraph : text.split("\n", -1)) {
			String rest = paragraph;
			// A width of 0 or less keeps each paragraph whole on one row.
			if (width <= 0f) {
				lines.add(rest);
				continue;
			}
			do {
				int count = paint.breakText(rest, true, width, null);
				if (count < rest.length()) {
					// lastIndexOf searches back from count, so a space just past the fitting part
					// also counts. Example: "hello world" with 8 chars fitting breaks at index 5,
					// giving "hello" and then "world".
					int space = rest.lastIndexOf(' ', count);
					if (space > 0) {
						count = space;
					} else if (count == 0) {
						// When not even one character fits, one is taken anyway; otherwise rest
						// never shrinks and the loop never ends.
						count = 1;
					}
				}
				lines.add(rest.substring(0, count).trim());
				rest = rest.substring(count);
				if (rest.startsWith(" ")) {
					// trim also drops trailing spaces, so a paragraph ending in spaces adds no
					// empty last row.
					rest = rest.trim();
				}
			} while (rest.length() > 0);
		}
		return lines;
	}

	/** How many lines the text takes at the given width, font size and typeface (at least 1). */
	public static int measureRows(float width, String text, float size, Typeface typeface) {
		// Measured without bold, so a bold GLText may need more rows than this reports.
		Paint paint = newPaint(size, typeface, false);
		return Math.max(1, breakLines(paint, text, width).size());
	}

	private void sizeToText() {
		Paint paint = newPaint();
		float width = 0f;
		ArrayList<String> lines = breakLines(paint, mText, 0f);
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		// Writes the size fields directly, so the overriding setSize and its re-render do not run.
		// Null text gives width 0 and one row's height.
		mWidth = (float) Math.ceil(width);
		mHeight = lineHeight(paint) * Math.max(1, lines.size());
		mTexture.setSize(mWidth, mHeight);
	}

	/* ---------------------------------------------------------------- drawing */

	/** The text as it is drawn: wrapped, aligned, stroked, shadowed, in the view's size. */
	protected Bitmap renderBitmap() {
		int width = (int) Math.ceil(getWidth());
		int height = (int) Math.ceil(getHeight());
		if (width <= 0 || height <= 0) {
			// A zero-sized view yields no bitmap, so the texture's load fails and it stays
			// unloaded.
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (mText == null || mText.length() == 0) {
			// Empty text still gives a fully transparent bitmap of the view's size.
			return bitmap;
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = newPaint();
		paint.setColor(mColor);
		if (mShadow) {
			paint.setShadowLayer(SHADOW_RADIUS, SHADOW_OFFSET, SHADOW_OFFSET, mShadowColor);
		}
		Paint strokePaint = null;
		// Only the fill paint has the shadow; the stroke is drawn first so the fill lies over it.
		if (mStroke && mStrokeWidth > 0f) {
			strokePaint = newPaint();
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(mStrokeWidth);
			strokePaint.setColor(mStrokeColor);
		}

		ArrayList<String> lines = breakLines(paint, mText, width);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = lineHeight(paint);
		float textHeight = lineHeight * lines.size();
		float y;
		switch (mVAlign) {
		case VALIGN_TOP:
			y = 0f;
			break;
		case VALIGN_BOTTOM:
			y = height - textHeight;
			break;
		default:
			// Any other vAlign value centres. Example: height 60 and two rows of 26 give y = 4.
			// Text taller than the bitmap starts above it and is cut off.
			y = (height - textHeight) / 2f;
			break;
		}
		for (String line : lines) {
			float lineWidth = paint.measureText(line);
			float x;
			switch (mHAlign) {
			case HALIGN_CENTER:
				x = (width - lineWidth) / 2f;
				break;
			case HALIGN_RIGHT:
				x = width - lineWidth;
				break;
			default:
				x = 0f;
				break;
			}
			// ascent is negative, so the baseline sits |ascent| below the row's top.
			float baseline = y - fm.ascent;
			if (strokePaint != null) {
				canvas.drawText(line, x, baseline, strokePaint);
			}
			canvas.drawText(line, x, baseline, paint);
			y += lineHeight;
		}
		return bitmap;
	}

	/**
	 * Something drawn changed: a loaded texture gets the new bitmap on the next draw. One that isn't
	 * loaded drops the bitmap it kept, so its next load renders the text as it is then.
	 */
	protected void refreshText() {
		// A loaded texture gets the new bitmap now; updateTexture copies it and recycles this one.
		// A null bitmap from a zero size leaves the old image showing.
		if (mTexture.getLoaded()) {
			Bitmap bitmap = renderBitmap();
			if (bitmap != null) {
				mTexture.updateTexture(bitmap, true);
			}
		} else {
			mTexture.clearBitmap();
		}
		onLayoutChanged();
	}

	@Override
	protected boolean onLoad() {
		return mTexture.load();
	}

	@Override
	protected void onDraw() {
		mTexture.draw(getMatrix(), getClipRect());
	}

	@Override
	protected void onReset() {
		mTexture.reset();
	}

	@Override
	public void clear() {
		mTexture.clear();
		super.clear();
	}

	/* ---------------------------------------------------------------- attributes */

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// The texture must take the new size before refreshText, since renderBitmap reads the
		// view's size.
		mTexture.setSize(width, height);
		refreshText();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		refreshText();
	}

	@Override
	public void setText(String text, int size, int color) {
		mFontSize = size;
		mColor = color;
		setText(text);
	}

	@Override
	public void setText(String text, float size, int color, boolean shadow) {
		mFontSize = size;
		mColor = color;
		mShadow = shadow;
		setText(text);
	}

	@Override
	public void setText(String text, float size, int color, int shadowColor, boolean shadow, boolean stroke) {
		mFontSize = size;
		mColor = color;
		// A shadowColor of 0 keeps the shadow colour set before.
		if (shadowColor != 0) {
			mShadowColor = shadowColor;
		}
		mShadow = shadow;
		mStroke = stroke;
		setText(text);
	}

	public String getText() {
		return mText;
	}

	@Override
	public void setColor(int color) {
		// An unchanged colour skips the re-render.
		if (mColor != color) {
			super.setColor(color);
			refreshText();
		}
	}

	public int getColor() {
		return mColor;
	}

	@Override
	public void setStroke(boolean stroke, float width, int color) {
		super.setStroke(stroke, width, color);
		refreshText();
	}

	public void setAlign(int hAlign, int vAlign) {
		mHAlign = hAlign;
		mVAlign = vAlign;
		refreshText();
	}

	public void setFontSize(int size) {
		// The view keeps its size: the text is re-wrapped at the same width and may no longer fit
		// its height.
		mFontSize = size;
		refreshText();
	}

	public void setTextFont(Typeface typeface) {
		mTypeface = typeface;
		refreshText();
	}

	public void setShadowVisibility(boolean visible) {
		mShadow = visible;
		refreshText();
	}

	/** Bold or regular, in the given colour. */
	public void setBoldColor(boolean bold, int color) {
		mBold = bold;
		mColor = color;
		refreshText();
	}
}
