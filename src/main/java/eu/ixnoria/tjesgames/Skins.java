/*
 * Keeps one lazily created, process-wide list of colour schemes, with static getters that each
 * read one colour from the scheme at skinIndex.
 */
package eu.ixnoria.tjesgames;

import android.graphics.Color;

import eu.ixnoria.lib.foundation.NSMutableArray;
import eu.ixnoria.lib.uikit.UIColor;

public class Skins
{
	/**
	 * Must stay a valid index into skins; with the single scheme built here, only 0 works.
	 */
	public int skinIndex;

	private NSMutableArray<Skin> skins;
	private static Skins _sharedInstance = null;
	
	public Skins()
	{
		// Only one scheme is registered here; its light accent is its dark accent blended halfway
		// toward white.
		skinIndex = 0;
		skins = new NSMutableArray<Skin>();
		
		Skin skin = new Skin();
		skin.backgroundColor = Color.rgb(221,221,221);
		skin.textColor = Color.BLACK;
		skin.lightSquareColor = Color.rgb(159,159,159);
		skin.darkSquareColor = Color.rgb(123,130,149);  
		skin.borderColor = Color.BLACK;
		skin.darkAccentColor  = Color.rgb(124,130,247);
		skin.lightAccentColor  = UIColor.scaleFromColor_toColor_factor( skin.darkAccentColor, Color.WHITE, 0.5f);
		skins.addObject(skin);
		
	}
	
	public static Skins sharedInstance()
	{
		// Built on first use, so the getters below need no earlier setup.
		if (_sharedInstance == null) 
		{
			_sharedInstance = new Skins();
		}
		return _sharedInstance;
	}
	
	public static int backColor()
	{
		Skin s = ourSkin();
		return s.backgroundColor;
	}

	public static int textColor()
	{
		Skin s = ourSkin();
		return s.textColor;
	}
	
	public static int lightColor()
	{
		Skin s = ourSkin();
		return s.lightSquareColor;
	}
	
	public static int darkColor()
	{
		Skin s = ourSkin();
		return s.darkSquareColor;
	}
	
	public static int borderColor()
	{
		Skin s = ourSkin();
		return s.borderColor;
	}
	
	public static int darkAccentColor()
	{
		Skin s = ourSkin();
		return s.darkAccentColor;
	}

	public static int lightAccentColor()
	{
		Skin s = ourSkin();
		return s.lightAccentColor;
	}

	private static Skin ourSkin()
	{
		// Goes through sharedInstance, so the first getter call also creates the list.
		Skins skins = Skins.sharedInstance();
		return skins.skins.objectAtIndex(skins.skinIndex);
	}
}
