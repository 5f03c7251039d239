/*
 * Main menu that sets up the StartApp SDK with a splash and slider, loads a web banner, and wires
 * buttons for settings, setting the live wallpaper, the publisher's store listing and rating. Its
 * public statics startAppAd, adTimer, adTimerFinished and adShownCount form the ad pacing state
 * that the settings screen reads and updates and ExitLayout resets. When online, back opens
 * ExitLayout instead of leaving. ExitLayout's close action relaunches this activity with an "Exit
 * me" extra that makes onCreate finish at once.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.net.URLEncoder;
import java.util.Random;

public class Flower_Mainmenu_Page extends AppCompatActivity {

	Button settingsButton;
	Button moreButton;
	Button setAsButton;
	Button rateButton;
	WebView bannerWebView;
	public static String bannerAdUrl = "http://ads.example/bannerad.html";
	 private  boolean bannerAdLoaded = false;
	 ProgressBar bannerProgress;
	 RelativeLayout bannerLayout;
	 Intent linkIntent;
	 /**
	  * Assigned in each onCreate that gets past the exit check; the settings screen calls showAd
	  * on it.
	  */
	 public static StartAppAd startAppAd ;
	 public static CountDownTimer adTimer;
	 /**
	  * False while the countdown runs and true after it ends. Together with adShownCount, it
	  * decides whether the settings screen shows an interstitial.
	  */
	 public static boolean adTimerFinished= false;
	 public static int adShownCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arrives through FLAG_ACTIVITY_CLEAR_TOP from ExitLayout.onClose. Returning before any
		// setup skips the SDK start and banner load for an activity that is closing.
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
			return;
		}
		
		// Initialised here, ahead of the splash, slider and StartAppAd calls below that use the
		// SDK.
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
	    .setTheme(SplashConfig.Theme.GLOOMY )
	    .setLogo(R.mipmap.flower_3d_ion)   // resource ID
	    .setAppName(getResources().getString(R.string.app_name)));
		setContentView(R.layout.flower_menu_page);
		
		// Runs for 1*60*1000 = 60000 ms with a tick every 50 ms. It is created here but only
		// started by the settings screen after an ad is hidden. Each tick re-asserts false, and
		// onFinish sets true.
		adTimer= new CountDownTimer(1*60*1000,50) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				adTimerFinished = false;
			}
			
			@Override
			public void onFinish() {
				adTimerFinished = true;
			}
		};
		StartAppAd.showSlider(this);
		startAppAd = new StartAppAd(this);
		
		ActionBar ab  =  getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar, and the icon setup is
		// skipped then.
		if(ab != null){
		
		ab.setIcon(R.mipmap.flower_3d_ion);
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		}
		
		bannerLayout = (RelativeLayout) findViewById(R.id.banneradlayout);
		ConnectivityManager conman = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
		// Checked once at creation: a connection that drops or returns later does not change the
		// banner area's visibility.
		if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
			bannerLayout.setVisibility(View.VISIBLE);
		}
		else{
			bannerLayout.setVisibility(View.INVISIBLE);
		}
		bannerProgress = (ProgressBar) findViewById(R.id.mainadprogress);
		bannerWebView = (WebView) findViewById(R.id.mainadwebview);
		bannerWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,String description,String failingUrl){
				// An error before the first finished page hides the banner and its spinner; after
				// a finish, the shown banner is left as it is.
				if(!bannerAdLoaded){
				view.setVisibility(View.INVISIBLE);
                bannerProgress.setVisibility(View.GONE);
				super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
			
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				view.setVisibility(View.VISIBLE);
                bannerProgress.setVisibility(View.GONE);
                bannerAdLoaded = true;
			}
			
			// Non-web links are handed to another app
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url){
					boolean returnval= false;
					// Same rule as in ExitLayout: only URLs not starting with "http" go to
					// ACTION_VIEW and return true. Web links load inside the banner.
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
        
        int rnd = new Random().nextInt(10000);
        String country = "";
        String packageName = "";
        String devid = "";
        String model=  URLEncoder.encode(android.os.Build.MODEL) ;
        String product = URLEncoder.encode(android.os.Build.PRODUCT) ;
        String manufacturer = URLEncoder.encode(android.os.Build.MANUFACTURER) ;
        String appversion = "";
     
	
        // Same query layout as ExitLayout's ad URL. URLEncoder.encode turns a space into '+', so a
        // model "A B" is sent as model=A+B.
        String url= bannerAdUrl+"?random="+rnd+"&country="+country+"&package="+packageName+"&devid="+
                                   devid+"&model="+model+"&product="+product+"&manufacturer="+manufacturer+"&appversion="+
                                   appversion+"&osversion="+Build.VERSION.SDK_INT;
        bannerWebView.getSettings().setJavaScriptEnabled(true);
        bannerWebView.setInitialScale(1);
        bannerWebView.loadUrl(url);
        // The WebView stays invisible until onPageFinished, so a partly loaded page is not shown
        // while the progress bar runs.
        bannerWebView.setVisibility(View.INVISIBLE);
		
		settingsButton = (Button) findViewById(R.id.settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), Flower_3d_wallpaper_settings.class);
				startActivity(intent);
			}
		});
		
		setAsButton = (Button) findViewById(R.id.setas);
		setAsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				 // On SDK 16 and above, the system picker opens directly on
				 // Flower_service_wallpaper, named by its package and canonical class name. Older
				 // versions get the general live wallpaper chooser plus a centred custom toast.
				 if( android.os.Build.VERSION.SDK_INT > 15){
					 intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					 String p = Flower_service_wallpaper.class.getPackage().getName();
						String cn = Flower_service_wallpaper.class.getCanonicalName();
						intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,new ComponentName(p, cn));
					}
				 else{
					 
					 intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);	
					    LayoutInflater inflater = getLayoutInflater();
				        View layout = inflater.inflate(R.layout.flower_my_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
				        Toast toast = new Toast(getApplicationContext());
				        toast.setDuration(Toast.LENGTH_SHORT);
				        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				        toast.setView(layout);
				        toast.show();
				 }
				startActivityForResult(intent, 0);
				
			}
		});
		
		moreButton = (Button) findViewById(R.id.more);
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String marketUri = "market://search?q=pub:Sample%20Publisher&hl=en";
				Uri marketUriObject = Uri.parse(marketUri);
				Intent marketIntent = new Intent (Intent.ACTION_VIEW);
				marketIntent.setData(marketUriObject);
				startActivity(marketIntent);
			}
		});
		rateButton = (Button) findViewById(R.id.rate);
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final String marketUri="https://play.google.com/store/apps/details?id=best.live_wallpapers.flowers_3d_live_wallpaper_2014";
				Uri marketUriObject = Uri.parse(marketUri);
				Intent marketIntent = new Intent (Intent.ACTION_VIEW);
				marketIntent.setData(marketUriObject);
				startActivity(marketIntent);
				
			}
		});
}
	/**
	 * With an active or connecting network, back opens ExitLayout and this activity stays open
	 * beneath it. Offline, it closes as usual.
	 */
	public void onBackPressed() {
	    
		ConnectivityManager conman = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conman.getActiveNetworkInfo();
		if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()){
	    startActivity(new Intent(getApplicationContext(), ExitLayout.class));
		}
		else{
			super.onBackPressed();
		}
	
	    }

	
	/**
	 * Forwards resume and pause to startAppAd, so the ad object follows this activity's lifecycle.
	 */
	public void onResume(){
		super.onResume();
		startAppAd.onResume();
	}
	
	public void onPause(){
		super.onPause();
		startAppAd.onPause();
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menupage, menu);
			return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		// Starts true so the two handled items report the event as consumed; any other id takes
		// the superclass result.
		boolean returnval = true;
		switch(item.getItemId()){
		case R.id.gfbshare:
			startActivity(facebookShareIntent(this));
			break;
		case R.id.gappstore:
			final String marketUri = "market://search?q=pub:Sample%20Publisher&hl=en";
			Uri marketUriObject = Uri.parse(marketUri);
			Intent marketIntent = new Intent (Intent.ACTION_VIEW);
			marketIntent.setData(marketUriObject);
			startActivity(marketIntent);
			break;
		default: returnval = super.onOptionsItemSelected(item);
		}
		return returnval;
	}
	
	public static Intent facebookShareIntent(Context context) {		
		
		PackageManager mPackageManager = context.getPackageManager();
		PackageInfo mPackageInfo;
		String facebookUrl = "https://www.facebook.com/pages/SamplePublisher/1000000000000000";
try {
			mPackageInfo = mPackageManager.getPackageInfo("com.facebook.katana", 0);
			int versionNumber = mPackageInfo.versionCode;
			String catURI; 
			Intent facebookIntent;
			if (versionNumber >= 3002850) { // newer versions of fb app
			    catURI =  "fb://facewebmodal/f?href=" + facebookUrl;
			    facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(catURI));
			} else { // older versions of fb app
			    facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
			}
			return facebookIntent;
		} 
		catch (PackageManager.NameNotFoundException e) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
		    }
		
		}
	}
