/*
 * Pairs an Android Typeface with a size. Asset fonts are loaded by name and cached in a static
 * dictionary shared by all calls, so a name is looked up in assets once and later calls reuse that
 * Typeface with a new size. System fonts come from the default normal or bold typeface and are not
 * cached.
 */
package eu.ixnoria.lib.uikit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import eu.ixnoria.lib.foundation.NSMutableDictionary;

import java.io.IOException;
import java.io.InputStream;

public class UIFont {

	private static NSMutableDictionary<String, Typeface> dict = new NSMutableDictionary<String, Typeface>();
	
	public Typeface typeface;
	public float size;
	
	private UIFont() {
		
	}
	
	private UIFont(int typefaceStyle, float fontSize) {
		typeface = Typeface.defaultFromStyle(typefaceStyle);
		size = fontSize;
	}

	public static UIFont fontWithName_size(Context context, String name, float fontSize) {
		AssetManager am = context.getAssets();
		
		// the asset is looked up as name + ".ttf", and if that is missing as name + ".ttc"

		InputStream is = null;
		String path = "";
		
		Typeface typeface = dict.valueForKey(name);
		
		if (typeface == null) {

			try {
				path = name + ".ttf";
				is = am.open(path);
			}
			catch (IOException ie) {
			}

			// When the .ttf open fails, path switches to .ttc, and createFromAsset below uses
			// whichever path was tried last.
			if(is==null) {

				try {
					path = name + ".ttc";
					is = am.open(path);
				}
				catch (IOException ie) {
				}

			}

			// the stream was only opened to probe for the file
			try {
				if(is!=null) {
					is.close();
				}
			}
			catch (IOException e) {
			}

			//create font
			typeface = Typeface.createFromAsset(context.getAssets(), path);
			// Cached under the bare name, so a second request for that name skips the asset
			// lookup.
			dict.setValue_forKey(typeface, name);
		}
		
		UIFont font = new UIFont();
		font.typeface = typeface;
		font.size = fontSize;
		return font;
	}

	/**
	 * Shares this font's typeface and changes only the size.
	 */
	public UIFont fontWithSize(float fontSize) {
		UIFont font = new UIFont();
		font.typeface = this.typeface;
		font.size = fontSize;
		return font;
	}
	
	public static UIFont systemFontOfSize(float fontSize) {
		return new UIFont(Typeface.NORMAL, fontSize);
	}
	
	public static UIFont boldSystemFontOfSize(float fontSize) {
		return new UIFont(Typeface.BOLD, fontSize);
	}
}
