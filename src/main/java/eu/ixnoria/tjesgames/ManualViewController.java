/*
 * Shows one chapter of the help manual in a WebView filling the screen. The launching intent must
 * carry an "anchor" extra, which selects the section inside the HTML file for the current help
 * language.
 */
package eu.ixnoria.tjesgames;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import eu.ixnoria.lib.mnkit.MNKit;
import eu.ixnoria.lib.uikit.UIViewController;
import eu.ixnoria.tjesgamesfrysk.R;

public class ManualViewController extends UIViewController {

	private String anchor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras returns null if the intent has no extras, so the caller must always add
		// "anchor".
		anchor=getIntent().getExtras().getString("anchor");

		setContentView();

		ActionBar actionBar=this.getActionBar();
		actionBar.setSubtitle(R.string.kLoc_Manual);
	    actionBar.setDisplayShowTitleEnabled(true);

		WebView webView=new WebView(this);
		webView.setWebChromeClient(new WebChromeClient());

		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view.addView(webView,params);
		
		String lang=MNKit.getString(R.string.kLoc_lang_help);
		
		webView.loadUrl("file:///android_asset/help."+lang+".html"+"#"+anchor);

		/* toolbar */
		toolbar.setVisibility(View.GONE);
	}
}
