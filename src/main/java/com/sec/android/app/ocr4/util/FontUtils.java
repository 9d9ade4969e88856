/*
 * Returns Typeface objects built anew on each call from the default family, the default bold face,
 * a family named "sec-roboto-light" in normal and bold style, and "sans-serif"; nothing is cached.
 */
package com.sec.android.app.ocr4.util;

import android.graphics.Typeface;

public class FontUtils
{
	public static Typeface getRegularFont()
	{
		return Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	}

	public static Typeface getRegularBoldFont()
	{
		return Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
	}

	public static Typeface getRobotoLightFont()
	{
		return Typeface.create("sec-roboto-light", Typeface.NORMAL);
	}

	public static Typeface getRobotoLightBOLDFont()
	{
		return Typeface.create("sec-roboto-light", Typeface.BOLD);
	}

	public static Typeface getRobotoRegular()
	{
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}
}
