/*
 * Opens the settings screen through the menu and checks its list summaries, a stored checkbox, the
 * share row and chooser, and when the interstitial is counted. Before each test the menu's static
 * ad counter and timer flag are reset. They outlive every activity, and each opening of settings
 * may raise the counter.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Flower_3d_wallpaper_settingsTest {
	Flower_Mainmenu_Page menu;

	@Before
	public void openMenu() {
		Flower_Mainmenu_Page.adShownCount = 0;
		Flower_Mainmenu_Page.adTimerFinished = false;
		menu = Flower_Mainmenu_PageTest.open();
	}

	/**
	 * Goes through the menu's settings button, so the interstitial count moves just as it does in
	 * the app on every opening.
	 */
	Flower_3d_wallpaper_settings openSettings() {
		Intent intent = Flower_Mainmenu_PageTest.click(menu, R.id.settings);
		return Robolectric.buildActivity(Flower_3d_wallpaper_settings.class, intent).setup().get();
	}

	@Test
	public void settingsShowSummariesStoreSwitchesAndShare() {
		Flower_3d_wallpaper_settings settings = openSettings();
		// The first opening counts one shown interstitial. The interstitial reports displayed and
		// then hidden within the same showAd call.
		assertEquals(1, Flower_Mainmenu_Page.adShownCount);
		// With nothing stored yet, the summaries show the default values as words: many petals and
		// medium speed.
		assertEquals("Petal number: many", settings.findPreference("leaf_number").getSummary());
		assertEquals("Petal speed: medium", settings.findPreference("leaf_speed").getSummary());

		((CheckBoxPreference) settings.findPreference("showrain")).setChecked(false);
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("showrain", true));

		ListView list = settings.getListView();
		// Row 6 of the list is the share row, built from a custom layout that holds a
		// recommend_text view.
		TextView text = (TextView) list.getAdapter().getView(6, null, list).findViewById(R.id.recommend_text);
		assertEquals(settings.getString(R.string.paper_share_to), text.getText().toString());
		Preference share = settings.findPreference("sharing");
		// Calling the click listener directly builds a chooser wrapping a plain-text SEND intent.
		// It carries the share title as subject and text that starts with the share prefix.
		share.getOnPreferenceClickListener().onPreferenceClick(share);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(settings.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.share_text_prefix)));
	}

	@Test
	public void interstitialShowsFirstThenOnlyAfterTheTimer() {
		openSettings();
		// A second opening before the timer adds nothing. A minute of idle on the main looper sets
		// the timer flag, and the next opening counts one more.
		openSettings();
		assertEquals(1, Flower_Mainmenu_Page.adShownCount);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(Flower_Mainmenu_Page.adTimerFinished);
		openSettings();
		assertEquals(2, Flower_Mainmenu_Page.adShownCount);
	}

	@Test
	public void summaryFollowsNewValue() {
		Flower_3d_wallpaper_settings settings = openSettings();
		ListPreference speed = (ListPreference) settings.findPreference("leaf_speed");
		// Setting a value through the preference itself must refresh its summary, for example
		// speed 10 reads fast and number 6 reads few.
		speed.setValue("10");
		assertEquals("Petal speed: fast", speed.getSummary());
		ListPreference number = (ListPreference) settings.findPreference("leaf_number");
		number.setValue("6");
		assertEquals("Petal number: few", number.getSummary());
	}
}
