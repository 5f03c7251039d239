/*
 * Drives the exit page under Robolectric and checks its parts: the ad URL, the loading dialog, the
 * visibility of the three views and what each button and WebViewClient callback starts or
 * finishes. The page is reached by pressing back on the main menu. The first test also checks that
 * destroying the page resets the menu's static ad counter and timer flag. Those statics outlive
 * each activity, so the test sets them by hand just before the destroy.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitLayoutTest {

	/**
	 * Builds the exit page from the intent the menu actually started on back, so its component and
	 * extras are the real ones. This only works while a network is present; without one, back
	 * finishes the menu and the next started intent is null.
	 */
	static ActivityController<ExitLayout> openFromBack() {
		Flower_Mainmenu_Page menu = Flower_Mainmenu_PageTest.open();
		menu.onBackPressed();
		return Robolectric.buildActivity(ExitLayout.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	static WebView adView(ExitLayout page) {
		return (WebView) page.findViewById(R.id.adWebView);
	}

	@Test
	public void exitPageLoadsAdThenClosesTheApp() {
		ActivityController<ExitLayout> controller = openFromBack();
		ExitLayout page = controller.get();
		String url = shadowOf(adView(page)).getLastLoadedUrl();
		// The query must begin with a numeric random value and end in osversion=35, with model,
		// product and manufacturer in between. The \Q and \E quote the base URL so its dots and
		// slashes match literally.
		assertTrue(url, url.matches("\\Q" + ExitLayout.adUrl
				+ "\\E\\?random=\\d+&.*&model=.*&product=.*&manufacturer=.*&osversion=35"));
		AdLoadingDialog dialog = (AdLoadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Robolectric's WebView fetches nothing, so the end of the load is signalled by calling
		// the client directly; that must dismiss the dialog and show all three views.
		shadowOf(adView(page)).getWebViewClient().onPageFinished(adView(page), url);
		assertFalse(dialog.isShowing());
		for (int id : new int[] { R.id.endback, R.id.endClose, R.id.adWebView })
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());

		page.findViewById(R.id.endClose).performClick();
		assertTrue(page.isFinishing());
		Intent exit = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags());
		// Close clears the task back to the menu with only the CLEAR_TOP flag. The menu built from
		// that intent finishes during create, which ends the app.
		assertTrue(Robolectric.buildActivity(Flower_Mainmenu_Page.class, exit).create().get().isFinishing());

		// Nonzero values go in first, so the asserts after destroy can only pass if destroying the
		// exit page resets them.
		Flower_Mainmenu_Page.adShownCount = 3;
		Flower_Mainmenu_Page.adTimerFinished = true;
		controller.pause().stop().destroy();
		assertEquals(0, Flower_Mainmenu_Page.adShownCount);
		assertFalse(Flower_Mainmenu_Page.adTimerFinished);

		// A fresh exit page: back finishes it and starts nothing, which returns the user to the
		// menu.
		page = openFromBack().get();
		page.findViewById(R.id.endback).performClick();
		assertTrue(page.isFinishing());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void errorBeforeLoadLeavesAndOtherLinksLeaveTheApp() {
		ExitLayout page = openFromBack().get();
		WebViewClient client = shadowOf(adView(page)).getWebViewClient();
		// A market: link is sent out as a VIEW intent and reported as handled. An http link
		// returns false, so it stays inside the WebView.
		assertTrue(client.shouldOverrideUrlLoading(adView(page), "market://details?id=x"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		assertFalse(client.shouldOverrideUrlLoading(adView(page), "http://ads.example/next"));
		assertNull(shadowOf(page).getNextStartedActivity());
		// checkActivities(true) makes startActivity throw when nothing resolves the intent. The
		// client must still return true for an unhandled scheme, so it catches that failure
		// instead of passing it on.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(adView(page), "nothing://handles"));

		// An error before the page finishes shows the network toast, hides all three views,
		// dismisses the dialog and finishes the page.
		client.onReceivedError(adView(page), -2, "offline", ExitLayout.adUrl);
		assertEquals("Unable to Load Ads.. Network Connection Error", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.endback, R.id.endClose, R.id.adWebView })
			assertEquals(View.INVISIBLE, page.findViewById(id).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(page.isFinishing());
	}
}
