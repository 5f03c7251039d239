/*
 * Shows a full-screen web page loaded from adUrl, with device details appended as query
 * parameters. A loading dialog stays up and the back and close images stay hidden until the page
 * finishes. A load error before that point shows a toast and finishes the activity. The close
 * action asks the main menu to exit, and onDestroy resets the static ad pacing state that the main
 * menu and settings screen share.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Random;

public class ExitLayout extends Activity {
 
	public static String adUrl = "http://ads.example/gads.html";
	/**
	 * Set once the first page finishes. From then on, a load error only shows the toast and no
	 * longer hides the views or closes the screen.
	 */
	private boolean adLoaded=false;
	
	ImageView backImage;
	ImageView closeImage;
	WebView adWebView;
	Intent linkIntent;
	AdLoadingDialog loadingDialog;
	
	/**
	 * Dismisses only when a dialog was created and is still showing, so both the finish and error
	 * callbacks can call it.
	 */
	private void hideLoadingDialog(){
        if (loadingDialog !=null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
	
	private void showLoadingDialog(){

		loadingDialog= new  AdLoadingDialog(ExitLayout.this);
		loadingDialog.show();
	}
	
	/**
	 * Starts the main menu with FLAG_ACTIVITY_CLEAR_TOP and the "Exit me" extra. The menu's
	 * onCreate sees that extra and finishes, so the app leaves instead of returning to the menu.
	 */
	public void onClose(View view){
		Intent intent = new Intent(this,Flower_Mainmenu_Page.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Exit me", true);
		startActivity(intent);
		finish();
	}
	
	public void onBack(View view){
		finish();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appwall2);
        backImage=  (ImageView) findViewById(R.id.endback);
        closeImage = (ImageView) findViewById(R.id.endClose);
        adWebView = (WebView) findViewById(R.id.adWebView);
        adWebView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		backImage.setVisibility(View.VISIBLE);
				closeImage.setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				hideLoadingDialog();
				adLoaded = true;
        	}
        	
        	@Override
        	public void onReceivedError(WebView view, int errorCode,String description,String failingUrl){
        		// The toast appears on every reported error, even after a successful load.
        		Toast.makeText(getApplicationContext(), "Unable to Load Ads.. Network Connection Error", Toast.LENGTH_SHORT).show();
        		if(!adLoaded){
        		backImage.setVisibility(View.INVISIBLE);
				closeImage.setVisibility(View.INVISIBLE);
				view.setVisibility(View.INVISIBLE);
				hideLoadingDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
				finish();
        		}
        	}
        	
        	// Non-web links are handed to another app
        	@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url){
    				boolean returnval= false;
    				// Returning true keeps the WebView from loading non-web schemes itself and
    				// hands them to ACTION_VIEW instead. An ActivityNotFoundException, when no app
    				// can open the link, is ignored.
    				if(!url.startsWith("http") && !url.startsWith("https")){
    					returnval= true;
    					linkIntent= new Intent(Intent.ACTION_VIEW,Uri.parse(url));
    					try {
    						startActivity(linkIntent);
    					} catch (ActivityNotFoundException e) {
    					}
    				}
    				return returnval;
    	        }
        });
        
        // The query is built from a random number from 0 to 9999, URL-encoded Build fields and the
        // SDK level, e.g. ?random=512&country=&package=&devid=&model=...&osversion=23. The empty
        // fields are sent as bare keys.
        int rnd = new Random().nextInt(10000);
        String country = "";
        String packageName = "";
        String devid = "";
        String model=  URLEncoder.encode(android.os.Build.MODEL) ;
        String product = URLEncoder.encode(android.os.Build.PRODUCT) ;
        String manufacturer = URLEncoder.encode(android.os.Build.MANUFACTURER) ;
        String appversion = "";
     
	
	String url= adUrl+"?random="+rnd+"&country="+country+"&package="+packageName+"&devid="+
                      devid+"&model="+model+"&product="+product+"&manufacturer="+manufacturer+"&appversion="+
                      appversion+"&osversion="+Build.VERSION.SDK_INT;
    
	adWebView.getSettings().setJavaScriptEnabled(true);
    adWebView.setInitialScale(1);
    adWebView.loadUrl(url);
	showLoadingDialog();
	
    }

    
	public void onPause(){
		super.onPause();
	
	}
	
    public void onBackPressed() {
   super.onBackPressed();
  
    }
	
	/**
	 * Cancelling the timer and setting adShownCount to 0 with adTimerFinished false matches the
	 * first clause of the settings screen's check, so its next opening shows an ad at once.
	 */
	protected void onDestroy() {
		super.onDestroy();
		 Flower_Mainmenu_Page.adTimer.cancel();
		 Flower_Mainmenu_Page.adTimerFinished=false;
		 Flower_Mainmenu_Page.adShownCount= 0;
	}
}
