/*
 * Builds a GradientDrawable filled with the color parsed from colorStr, with its corner radius
 * converted from dp to pixels through DensityUtils.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {
	
	public static GradientDrawable  createRoundedDrawable(Context context, String colorStr, int roundedCornerRadius)
	{
		GradientDrawable roundedDrawable = new GradientDrawable();
		roundedDrawable.setCornerRadius(DensityUtils.dpToPx(context, roundedCornerRadius));
		// Color.parseColor throws IllegalArgumentException for text it cannot parse.
		roundedDrawable.setColor(Color.parseColor(colorStr));
		return roundedDrawable;
	}

}
