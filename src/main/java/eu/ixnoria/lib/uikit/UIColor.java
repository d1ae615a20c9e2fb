/*
 * Color helpers on packed ARGB ints: named constants, conversions between 0-255 channels and 0-1
 * floats, and blends such as lighter, darker, gray and inverse. Most methods split a color into
 * float channels with alphaF, redF, greenF and blueF, change them, and repack through the float
 * argb, which scales by 255 and truncates. complement() goes through RGB_toHSL and HSL_toRGB,
 * which write into float arrays the caller supplies.
 */
package eu.ixnoria.lib.uikit;

import android.graphics.Color;

public class UIColor extends Color {
	public static int whiteColor 		= 0xffffffff;
	public static  int darkGrayColor 	= 0xff555555;
	public static  int lightGrayColor 	= 0xffaaaaaa;
	public static  int grayColor 		= 0xff808080;
	public static  int cyanColor 		= 0xff00ffff;
	public static  int yellowColor 		= 0xffffff00;
	public static  int magentaColor		= 0xffff00ff;
	public static  int brownColor		= 0xff996633;
	public static  int blackColor		= 0xff000000;
	public static  int iosLightBlueColor= 0xff57caf6;
	public static  int iosDarkBlueColor	= 0xff007ff6;
	public static  int iosYellowColor 	= 0xffffcb48;
	public static  int iosGreenColor	= 0xff46d976;
	public static  int iosOrangeColor 	= 0xffff9437;
	public static  int iosRedColor 		= 0xffff3939;
	public static  int iosPinkColor 	= 0xffff2c57;
	public static  int iosGrayColor 	= 0xff8e8f93;
	public static  int blueColor 		= 0xff33b5e5;
	public static  int darkBlueColor 	= 0xff0099cc;
	public static  int purpleColor 		= 0xffaa66cc;
	public static  int darkPurpleColor 	= 0xff9933cc;
	public static  int greenColor 		= 0xff99cc00;
	public static  int darkGreenColor 	= 0xff669900;
	public static  int orangeColor	 	= 0xffffbb33;
	public static  int darkOrangeColor 	= 0xffff8800;
	public static  int redColor 		= 0xffff4444;
	public static  int darkRedColor 	= 0xffcc0000;

	/**
	 * Wraps a value lying at most one unit outside [0, 1] back into it, as HSL_toRGB needs for hue
	 * offsets of a third. For example, -0.25 becomes 0.75 and 1.2 becomes 0.2, while 2.5 would
	 * only become 1.5.
	 */
	private static float betweenZeroAndOne(float val) {
		if(val < 0.0f) {
			return val + 1.0f;
		} else {
			if(val > 1.0f) {
				return val - 1.0f;
			} else {
				return val;
			}
		}
	}

	public static float alphaF(int color) {
		return alpha(color) / 255.0f;
	}

	public static float redF(int color) {
		return red(color) / 255.0f;
	}

	public static float greenF(int color) {
		return green(color) / 255.0f;
	}

	public static float blueF(int color) {
		return blue(color) / 255.0f;
	}

	public static int argb(float a, float r, float g, float b) {
		// Each channel is multiplied by 255 and truncated rather than rounded, so 0.5 gives 127;
		// values outside 0-1 are not clamped here.
		return argb((int)(a * 255.0f), (int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f));
	}
	
	public static int rgb(float r, float g, float b) {
		return rgb((int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f));
	}
	
	public static int colorWithHex(int hex) { 
	    // Reads the low 24 bits as 0xRRGGBB, one byte per channel, by division and remainder, and
	    // forces alpha to 1. For 0x3366CC, blue is 0xCC/255 = 0.8, green is 0x66/255 = 0.4 and red
	    // is 0x33/255 = 0.2.
	    float b = (hex % 0x100) / 255.0f;
	    float g = ((hex / 0x100) % 0x100) / 255.0f;
	    float r = (((hex / 0x100) / 0x100) % 0x100) / 255.0f;
	    return argb(1.0f, r, g, b);
	}
	
	/**
	 * Takes a {r,g,b,a} float array and returns an ARGB color.
	 */
	public static int rgba(float[] rgba) {
		// The array needs at least four elements, and index 3 is taken as alpha.
		return argb(rgba[3], rgba[0], rgba[1], rgba[2]);
	}
	
	/**
	 * Fills rgba with the {r,g,b,a} components of an ARGB color.
	 */
	public static void toRgba(int argb, float[] rgba) {
		rgba[0] = redF(argb);
		rgba[1] = greenF(argb);
		rgba[2] = blueF(argb);
		rgba[3] = alphaF(argb);
	}
	public static int gray(float w) {
		// Builds an opaque gray with w on every channel: 0 gives black and 1 gives white.
		return argb(1.0f, w, w, w);
	}

	public static int lighter(int color, float factor) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);
		
		// Moves each color channel toward 1 by factor and keeps alpha. Factor 0 returns the same
		// color and 1 gives white; red 0.2 with factor 0.5 becomes 0.6.
		return argb(a, r + (1-r)*factor, g + (1-g)*factor, b + (1-b)*factor);
	}
	
	public static int darker(int color, float factor) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);
		
		// Scales each color channel by 1 - factor and keeps alpha, so factor 1 gives black and 0.5
		// halves every channel.
		return argb(a, r*(1-factor), g*(1-factor), b*(1-factor));
	}
	
	public static int toGray(int color) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);
		// A plain average of the three channels, not a weighted luminance; pure red 1, 0, 0 gives
		// 0.333 on every channel.
		float w = (r+g+b) / 3.0f;
		
		return argb(a, w, w, w);
	}

	public static int toRed(int color) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);
		float w = (r+g+b) / 3.0f;
		
		// Takes the same average as toGray but places it only in red, with green and blue set to
		// zero.
		return argb(a, w, 0.0f, 0.0f);
	}
	
	public static int rotate(int color) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);
		
		// Shifts the channels one place: new red is old blue, new green is old red and new blue is
		// old green, so pure red becomes pure green.
		return argb(a, b, r, g);
	}
	
	public static int opposite(int color) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);
		
		// Each channel becomes the mean of the other two, so pure red 1, 0, 0 becomes 0, 0.5, 0.5.
		return argb(a, (g+b)/2.0f, (b+r)/2.0f, (r+g)/2.0f);
	}
	
	/**
	 * Returns the inverse color.
	 */
	public static int inverse(int color) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);
		
		return argb(a, 1.0f - r, 1.0f - g, 1.0f - b);
	}
	
	/**
	 * Reads rgb[0..2] in 0-1 and writes hue in degrees from 0 to 360, plus saturation and
	 * lightness in 0-1. Gray input leaves hue and saturation at 0. The rgb array may be longer
	 * than three, as complement passes a four-element one.
	 */
	public static void RGB_toHSL(float[] rgb, float[] hsl) {
		float R = rgb[0];
		float G = rgb[1];
		float B = rgb[2];
	
		float H = 0.0f, S = 0.0f;
			
		float mincolor = Math.min(R, Math.min(G, B));
		float maxcolor = Math.max(R, Math.max(G, B));
	
		float L = (mincolor + maxcolor) / 2.0f;
	
		if (mincolor != maxcolor) {
			// For dark colors the channel spread is divided by max+min, and for light ones by
			// 2-max-min. For 1, 0.5, 0.5, L is 0.75, so S = 0.5 / 0.5 = 1.
			if (L < 0.5f)
				S = (maxcolor - mincolor) / (maxcolor + mincolor);
			else
				S = (maxcolor - mincolor) / (2 - maxcolor - mincolor);
			
			if (maxcolor != mincolor) {
				// The largest channel picks the hue sector, and red wins ties. A negative result
				// from the red sector is wrapped: 1, 0, 0.5 gives -0.5 * 60 = -30, which becomes
				// 330.
				if (maxcolor == R)
					H = (G - B) / (maxcolor - mincolor);
				else if (maxcolor == G)
					H = 2 + (B - R) / (maxcolor - mincolor);
				else
					H = 4 + (R - G) / (maxcolor - mincolor);
	
				H *= 60.0f;
				if (H < 0)
					H += 360.0f;
			}
		}
	
		hsl[0] = H;
		hsl[1] = S;
		hsl[2] = L;
	}

	/**
	 * Reverses RGB_toHSL, taking hue in degrees and saturation and lightness in 0-1 and writing
	 * rgb[0..2]. With S at 0, every channel is L.
	 */
	public static void HSL_toRGB(float[] hsl, float[] rgb) {
		float H = hsl[0];
		float S = hsl[1];
		float L = hsl[2];
		float R, G, B, temp1, temp2, Rtemp3, Gtemp3, Btemp3;
	
		if (S == 0.0f) {
			R = G = B = L;
		} else {
			// temp2 and temp1 are the highest and lowest channel values. For L 0.75 and S 1, temp2
			// = 0.75 + 1 - 0.75 = 1 and temp1 = 0.5.
			if (L < 0.5f)
				temp2 = L * (1 + S);
			else
				temp2 = L + S - (L * S);
	
			temp1 = 2 * L - temp2;
			// Hue becomes a fraction of a turn, and red, green and blue sample it a third apart.
			// complement can pass up to about 540 degrees: 480 becomes 1.333, red's 1.667 wraps to
			// 0.667 and green's wraps to 0.333.
			H = H / 360.0f;
			Rtemp3 = betweenZeroAndOne(H + (1.0f / 3.0f));
			Gtemp3 = betweenZeroAndOne(H);
			Btemp3 = betweenZeroAndOne(H - (1.0f / 3.0f));
	
			// Each channel takes one of four pieces of the hue curve: rising from temp1 below 1/6,
			// flat at temp2 below 1/2, falling below 2/3, and temp1 after that. Green and blue
			// repeat the same test.
			if ((6 * Rtemp3) < 1) {
				R = temp1 + (temp2 - temp1) * 6 * Rtemp3;
			} else {
				if ((2 * Rtemp3) < 1) {
					R = temp2;
				} else {
					if ((3 * Rtemp3) < 2) {
						R = temp1 + (temp2 - temp1) * (2.0f / 3.0f - Rtemp3) * 6;
						} else {
							R = temp1;
						}
					}
				}
	
			if ((6 * Gtemp3) < 1) {
				G = temp1 + (temp2 - temp1) * 6 * Gtemp3;
			} else {
				if ((2 * Gtemp3) < 1) {
					G = temp2;
				} else {
					if ((3 * Gtemp3) < 2) {
						G = temp1 + (temp2 - temp1) * (2.0f / 3.0f - Gtemp3) * 6;
					} else {
						G = temp1;
					}
				}
			}
	
			if ((6 * Btemp3) < 1) {
				B = temp1 + (temp2 - temp1) * 6 * Btemp3;
			} else {
				if ((2 * Btemp3) < 1) {
					B = temp2;
				} else {
					if ((3 * Btemp3) < 2) {
						B = temp1 + (temp2 - temp1) * (2.0f / 3.0f - Btemp3) * 6;
					} else {
						B = temp1;
					}
				}
			}
		}
		rgb[0] = R;
		rgb[1] = G;
		rgb[2] = B;
	}

	/**
	 * Turns the hue by 180 degrees and keeps the original alpha. For 1, 0.5, 0.5, hue 0 becomes
	 * 180, which converts back to 0.5, 1, 1.
	 */
	public static int complement(int color) {
		float a = alphaF(color);
		float r = redF(color);
		float g = greenF(color);
		float b = blueF(color);

		float[] rgba = new float[] {r, g, b, a};
		float[] hsl = new float[3];
		RGB_toHSL(rgba, hsl);

		// No wrap is done here; betweenZeroAndOne in HSL_toRGB absorbs hues up to 540.
		hsl[0] += 180.0;

		float[] out = new float[4];
		HSL_toRGB(hsl, out);
		// HSL_toRGB fills only the first three slots, so alpha is copied in before rgba() repacks
		// the color.
		out[3] = rgba[3];

		return rgba(out);
	}
	
	/**
	 * Blends each channel linearly, alpha included. Factor 0 returns from, 1 returns to up to
	 * truncation, and 0.5 gives the midpoint; factors outside 0-1 extrapolate without clamping.
	 */
	public static int scaleFromColor_toColor_factor(int from, int to, float factor) {
		float[] rgba0 = new float[4];
		UIColor.toRgba(from, rgba0);
		float[] rgba1 = new float[4];
		UIColor.toRgba(to, rgba1);

		float[] rgbaOut = new float[] {
				rgba0[0] + (rgba1[0] - rgba0[0]) * factor,
				rgba0[1] + (rgba1[1] - rgba0[1]) * factor,
				rgba0[2] + (rgba1[2] - rgba0[2]) * factor,
				rgba0[3] + (rgba1[3] - rgba0[3]) * factor
		};
		return UIColor.rgba(rgbaOut);
	}
}
