/*
 * Returns a fresh PrecomputedText.Params.Builder seeded with the given paint, left unbuilt for the
 * caller to configure.
 */
package com.igaworks.dfinery.internal.text;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextParamsFactory {

	public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
		return new PrecomputedText.Params.Builder(paint);
	}
	
}
