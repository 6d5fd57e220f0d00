/*
 * Navigation page whose WebView shows either an HTML string or a loaded URL, with the title field
 * as the nav-bar title and a back button enabled.
 */
package jun.jobscentral;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jun.tools.ui.MyNavActivity;

public class WebviewPage  extends JcNavPage{
 
	 String title;
	 WebView webview;
	 public WebviewPage(MyNavActivity context, Bundle data) {
			super(context, data);
			webview=(WebView)this.findViewById(R.id.webViewPage);
		}

	@Override
	public int getLayoutResId() {
		return R.layout.web_page;
	}

	@Override
	public void setMyNavBar() {
		super.setMyNavBar();
		 // Uses whatever title holds when the nav bar is built, which is null unless it was set
		 // beforehand.
		 navActivity.nav_bar.setNavTitile(this.title);
		 navActivity.nav_bar.enableNavBackBtn();
		
	}
	
	public void setWebData(String content){
		// The content is passed as data with a text/html MIME type and UTF-8 encoding, not as a
		// URL.
		webview.loadData(content,"text/html", "UTF-8");
	}
	
	public void loadWebUrl(String urlpath){
		webview.loadUrl(urlpath);
		
		// These settings are applied right after loadUrl has been started.
		webview.setDrawingCacheEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setDatabaseEnabled(true);
	}
}
