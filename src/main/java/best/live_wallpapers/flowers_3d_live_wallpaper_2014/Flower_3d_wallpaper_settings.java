/*
 * Preference screen for the wallpaper's leaf count and falling speed. Depending on the static
 * pacing fields kept in Flower_Mainmenu_Page, it may first show a StartApp interstitial. It
 * listens to the default shared preferences, so each list change rewrites that list's summary, and
 * the share entry opens a plain-text send chooser.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;

public class Flower_3d_wallpaper_settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener{

	private ListPreference leafNumberPref;
	private  ListPreference leafSpeedPref;

	private Pictext_Preference sharePref;
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.flower_settings_wallpaper);
		setContentView(R.layout.flower_main_list_view);
		// && binds tighter than ||, so an ad shows on the first opening (timer not finished, count
		// 0) or after the timer has ended following an earlier ad (finished, count above 0).
		// Trace: the first open shows the ad, and hiding it makes the count 1 and starts the
		// timer. Opening again within the minute fails both clauses, and after onFinish the ad
		// shows again.
		if(!Flower_Mainmenu_Page.adTimerFinished && Flower_Mainmenu_Page.adShownCount == 0 || Flower_Mainmenu_Page.adTimerFinished && Flower_Mainmenu_Page.adShownCount >0){
        Flower_Mainmenu_Page.startAppAd.showAd(new AdDisplayListener() {
			
			@Override
			public void adNotDisplayed(Ad ad) {
				
			}
			
			@Override
			public void adHidden(Ad ad) {
				// Only a hidden ad advances the count and restarts the timer; adNotDisplayed
				// leaves both unchanged, so the next opening tries again.
				Flower_Mainmenu_Page.adShownCount++;
				Flower_Mainmenu_Page.adTimer.start();
			}
			
			@Override
			public void adDisplayed(Ad ad) {
				
			}
			
			@Override
			public void adClicked(Ad ad) {
				
			}
		});
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Registering here routes changes made through the list dialogs to
		// onSharedPreferenceChanged below.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		leafNumberPref = (ListPreference) findPreference("leaf_number");
		// "50" is used only when the key has never been saved.
		String leafNumber = sharedPreferences.getString("leaf_number", "50");
		updateLeafNumberSummary(leafNumber);

		leafSpeedPref = (ListPreference) findPreference("leaf_speed");
		String leafSpeed = sharedPreferences.getString("leaf_speed", "20");
		updateLeafSpeedSummary(leafSpeed);

			
		sharePref =  (Pictext_Preference) findPreference("sharing");		
		sharePref.setOnPreferenceClickListener(this);
		sharePref.text = getResources().getString(R.string.paper_share_to);
		sharePref.imageResId = R.mipmap.flower_3d_ion;
		
		

	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if (key.equals("leaf_number")) {
			// Reads the new value from the ListPreference found in onCreate, not from the passed
			// preferences.
			updateLeafNumberSummary(leafNumberPref.getValue());
		} else if (key.equals("leaf_speed")) {
			updateLeafSpeedSummary(leafSpeedPref.getValue());
		}
	}

	/**
	 * Maps the stored string to a label: "10" fast, "40" medium, "80" slow. For example, "40"
	 * gives the prefix, then ": ", then the medium text. Any other string leaves nothing after the
	 * colon.
	 */
	private void updateLeafSpeedSummary(String leafSpeedString) {
		String speed = "";
		if (leafSpeedString.equals("10")) {
			speed = getString(R.string.leaf_speed_fast);
		} else if (leafSpeedString.equals("40")) {
			speed = getString(R.string.leaf_speed_medium);
		} else if (leafSpeedString.equals("80")) { 
			speed = getString(R.string.leaf_speed_slow);
		}
		leafSpeedPref.setSummary(getString(R.string.leaf_falling_speed_summary_prefix) + ": " + speed);

	}

	/**
	 * Same scheme with "30" many, "15" normal and "6" few; any other value leaves the label after
	 * the colon empty.
	 */
	private void updateLeafNumberSummary(String leafNumberString) {
		Log.d("enter nun",""+leafNumberString);
		String leafNum = "";
		if (leafNumberString.equals("30")) {
			leafNum = getString(R.string.leaf_number_many);
		} else if (leafNumberString.equals("15")) {
			leafNum = getString(R.string.leaf_number_normal);
		} else if (leafNumberString.equals("6")) {
			leafNum = getString(R.string.leaf_number_few);
		}
		leafNumberPref.setSummary(getString(R.string.leaf_number_summary_prefix) + ": " + leafNum);

	}

	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference == sharePref){
			shareApp();  
		}
		
		// Returning false reports the click as unhandled, so the preference's default click
		// handling still runs after the chooser starts.
		return false;
	}
	
	/**
	 * The chooser is titled with this activity's title, and the text joins the prefix and content
	 * strings with no separator.
	 */
	private void shareApp(){
		String shareTitle = getString(R.string.share_title);
		String shareText = getString(R.string.share_text_prefix) + getString(R.string.share_text_content);
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}
}
