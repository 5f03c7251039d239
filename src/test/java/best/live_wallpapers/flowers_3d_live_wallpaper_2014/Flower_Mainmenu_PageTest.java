/*
 * Drives the launcher activity and checks its action bar, banner WebView, button and menu-item
 * intents, banner WebViewClient, back handling and the Exit me extra. open and click are used by
 * the other activity tests here, which all start from this menu. Robolectric records started
 * activities instead of running them, so each check pops the next recorded intent. The network
 * state from the connectivity shadow decides both the banner's visibility and where back leads.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Flower_Mainmenu_PageTest {

	/**
	 * Launched as from the home screen, with MAIN and LAUNCHER. setup runs create, start and
	 * resume before returning the activity.
	 */
	static Flower_Mainmenu_Page open() {
		return Robolectric.buildActivity(Flower_Mainmenu_Page.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/**
	 * Returns null if the click started nothing.
	 */
	static Intent click(Flower_Mainmenu_Page page, int id) {
		page.findViewById(id).performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void menuOpensBannerAndEachButtonStartsItsScreen() {
		Flower_Mainmenu_Page page = open();
		// Masking keeps only the two flags under test, so any other display options the page sets
		// don't affect the check.
		assertEquals(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO,
				page.getSupportActionBar().getDisplayOptions() & (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO));
		assertEquals(View.VISIBLE, page.findViewById(R.id.banneradlayout).getVisibility());
		WebView banner = (WebView) page.findViewById(R.id.mainadwebview);
		String url = shadowOf(banner).getLastLoadedUrl();
		// Same URL shape as the exit page's ad, but built on the banner's own base URL.
		assertTrue(url, url.matches("\\Q" + Flower_Mainmenu_Page.bannerAdUrl
				+ "\\E\\?random=\\d+&.*&model=.*&product=.*&manufacturer=.*&osversion=35"));

		assertEquals(Flower_3d_wallpaper_settings.class.getName(),
				click(page, R.id.settings).getComponent().getClassName());
		Intent setAs = click(page, R.id.setas);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, setAs.getAction());
		assertEquals(new ComponentName(page, Flower_service_wallpaper.class),
				setAs.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// Set-as was sent with startActivityForResult and request code 0.
		assertEquals(0, shadowOf(page).getNextStartedActivityForResult().requestCode);
		// More opens the publisher search in the market, and rate opens this app's own details
		// page there.
		assertEquals("market://search?q=pub:Sample%20Publisher&hl=en", click(page, R.id.more).getDataString());
		assertTrue(click(page, R.id.rate).getDataString().endsWith("details?id=" + page.getPackageName()));

		ShadowActivity shadow = shadowOf(page);
		// The app-store menu item opens the same publisher search as the More button.
		shadow.clickMenuItem(R.id.gappstore);
		assertEquals("market://search?q=pub:Sample%20Publisher&hl=en", shadow.getNextStartedActivity().getDataString());
		shadow.clickMenuItem(R.id.gfbshare);
		assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.versionCode = 3002850;
		shadowOf(page.getPackageManager()).installPackage(facebook);
		shadow.clickMenuItem(R.id.gfbshare);
		assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("fb://facewebmodal/f?href=https://"));
	}

	@Test
	public void bannerErrorHidesItAndOtherLinksLeaveTheApp() {
		Flower_Mainmenu_Page page = open();
		WebView banner = (WebView) page.findViewById(R.id.mainadwebview);
		WebViewClient client = shadowOf(banner).getWebViewClient();
		// An error hides the banner and removes its spinner; a later onPageFinished makes the
		// banner visible again.
		client.onReceivedError(banner, -2, "offline", "http://ads.example/");
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.mainadprogress).getVisibility());
		client.onPageFinished(banner, "http://ads.example/");
		assertEquals(View.VISIBLE, banner.getVisibility());

		// A market: link leaves the app as a VIEW intent, while an https link stays in the banner.
		assertTrue(client.shouldOverrideUrlLoading(banner, "market://details?id=x"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		assertFalse(client.shouldOverrideUrlLoading(banner, "https://ads.example/next"));
		assertNull(shadowOf(page).getNextStartedActivity());
		// Once unresolvable intents throw, an unknown scheme must still return true, so the client
		// keeps the failure to itself.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(banner, "nothing://handles"));
	}

	@Test
	public void backOpensExitPageOnlyWithNetwork() {
		Flower_Mainmenu_Page page = open();
		page.onBackPressed();
		assertEquals(ExitLayout.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the banner layout is hidden at creation. Back then finishes the
		// menu without opening the exit page.
		shadowOf(cm).setActiveNetworkInfo(null);
		page = open();
		assertEquals(View.INVISIBLE, page.findViewById(R.id.banneradlayout).getVisibility());
		page.onBackPressed();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}

	@Test
	public void exitMeExtraFinishesAtOnce() {
		// Only create runs: the Exit me extra finishes the menu during onCreate, which is how the
		// exit page's close intent ends the app.
		Flower_Mainmenu_Page page = Robolectric.buildActivity(Flower_Mainmenu_Page.class,
				new Intent().putExtra("Exit me", true)).create().get();
		assertTrue(page.isFinishing());
	}
}
