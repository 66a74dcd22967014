/*
 * Shows a help or about page in a WebView with JavaScript enabled, loading the URL that
 * HelpActivity.getUrlByType gives for the intent's "type" extra. When a page finishes loading, the
 * activity title is replaced with the page title. The Up button behaves like Back, and search
 * requests are refused.
 */
package com.zalvono.dsphoto;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalvono.lib.app.HelpActivity;

public final class DocumentActivity extends SherlockActivity {
	public static final String ABOUT = "About";
	public static final String HELP = "Help";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// use the app theme except on large screens (unless running on Google TV)
		boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
		if (!isLargeScreen || Common.isGoogleTV)
		{
			// setTheme must be called before super.onCreate for it to apply.
			setTheme(R.style.Theme_DSphoto);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mWebView = (WebView)findViewById(R.id.help_contents);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new HelpClient());

		String type = getIntent().getStringExtra("type");
		// The "type" extra selects the page; a missing extra passes null to getUrlByType.
		mWebView.loadUrl(HelpActivity.getUrlByType(this, type));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		onBackPressed();
	    	break;
	    }
	 
	    // Returns true for every item, so all menu selections are consumed here.
	    return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle state) {
		if(mWebView != null) {
			// Writes the WebView's history into the activity's saved state.
			mWebView.saveState(state);
		}
		super.onSaveInstanceState(state);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false stops the search UI from opening.
		return false;
	}
	
	private final class HelpClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			DocumentActivity.this.setTitle(view.getTitle());
		}
	}
}
