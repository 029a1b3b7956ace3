/*
 * Named color ints built once at class load, some parsed from hex strings and some from RGB
 * components. Both forms give fully opaque colors, with alpha 255.
 */
package com.mirivia.colors;

import android.graphics.Color;

public final class ColorPalette
{
  public static final int peach = Color.parseColor("#FFB85F");
  public static final int orange = Color.rgb(0xff, 0x7f, 0x00);
  public static final int coral = Color.parseColor("#FF7A5A");
  public static final int lilac = Color.rgb(0xc8, 0xa2, 0xc8);
  public static final int wisteria = Color.parseColor("#C9A0DC");
  public static final int lightGreen = Color.rgb(0x90, 0xee, 0x90);
  public static final int darkGreen = Color.rgb(0x00, 0x64, 0x00);
}
