/*
 * Loads the asset typeface into a static field on first construction; later instances skip loading
 * and return that shared object.
 */
package com.selnotia.sleepaway;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Provides the app's shared typeface.
 */
class FontProvider {

	final private static String FONTNAME = "MoonLight.otf";

	private static Typeface typeface;

	FontProvider(Context context) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONTNAME);
		}
	}

	Typeface getTypeface() {
		return typeface;
	}
}
