/*
 * Exercises the CG and NS style helpers. Drawing goes through a CGContextRef that wraps a Canvas
 * and Paint over a 100×100 ARGB bitmap, and pixels are read back to check fill colours and arc
 * direction. NSString range search and NSURLComponents round-tripping are checked on plain
 * strings. Native graphics mode makes Robolectric rasterise for real, so getPixel returns painted
 * values.
 */
package eu.ixnoria.lib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import eu.ixnoria.lib.coregraphics.CGContext;
import eu.ixnoria.lib.coregraphics.CGContextRef;
import eu.ixnoria.lib.coregraphics.CGRect;
import eu.ixnoria.lib.foundation.NSRange;
import eu.ixnoria.lib.foundation.NSString;
import eu.ixnoria.lib.foundation.NSURLComponents;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	/**
	 * JUnit creates a new instance for each test method, so every test draws on a fresh, fully
	 * transparent bitmap.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private final CGContextRef context = new CGContextRef(new Canvas(bitmap), new Paint());

	@Test
	public void secondFilledShapeLeavesFirstInItsColour() {
		CGContext.AddRect(context, CGRect.Make(0, 0, 50, 100));
		CGContext.SetFillColorWithColor(context, Color.RED);
		CGContext.FillPath(context);
		CGContext.AddRect(context, CGRect.Make(50, 0, 50, 100));
		CGContext.SetFillColorWithColor(context, Color.BLUE);
		CGContext.FillPath(context);
		// (25,50) lies only in the first rectangle and (75,50) only in the second. If the second
		// fill also painted the first path, (25,50) would read blue.
		assertEquals(Color.RED, bitmap.getPixel(25, 50));
		assertEquals(Color.BLUE, bitmap.getPixel(75, 50));
	}

	@Test
	public void clockwiseArcSweepsWithAnglesDecreasing() {
		// Centre (50,50), radius 40, from angle 0 to π/2 with the clockwise flag set. With y
		// pointing down, sweeping with angles decreasing goes the long way round through the top.
		// So (50,15), 35 px above the centre, is filled, while (75,75), at angle π/4 inside the
		// skipped quadrant, stays transparent (0).
		CGContext.AddArc(context, 50, 50, 40, 0, (float) (Math.PI / 2), 1);
		CGContext.SetFillColorWithColor(context, Color.RED);
		CGContext.FillPath(context);
		assertEquals(Color.RED, bitmap.getPixel(50, 15));
		assertEquals(0, bitmap.getPixel(75, 75));
	}

	@Test
	public void searchHonoursCaseInsensitiveAndBackwardsOptions() {
		int mask = NSString.NSCaseInsensitiveSearch | NSString.NSBackwardsSearch;
		// Case-insensitive and backwards: the last "bc" in "abcabc" starts at index 4, not 1.
		assertEquals(4, NSString.rangeOfString_options("abcabc", "BC", mask).location);
		// Range (0,7) covers "abcabca". The match at 7–8 falls outside it, so the backwards search
		// returns 4.
		NSRange r = NSString.rangeOfString_options_range("abcabcabc", "BC", mask, NSRange.NSMakeRange(0, 7));
		assertEquals(4, r.location);
	}

	@Test
	public void rebuiltUrlEqualsParsedOne() {
		String url = "https://example.org:8080/games/list?page=2#top";
		// A URL with scheme, port, path, query and fragment must come back character for character
		// after parsing and rebuilding.
		assertEquals(url, NSURLComponents.componentsWithString(url).url());
	}
}
