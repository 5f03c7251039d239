/*
 * Creates the home-screen widget through Robolectric's AppWidgetManager shadow from the
 * flower_3d_widget layout. It checks that tapping the widget's image starts the main menu.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Flower_widgetTest {

	@Test
	public void widgetShowsImageAndTapOpensMenu() {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		int id = shadowOf(manager).createWidget(Flower_widget.class, R.layout.flower_3d_widget);
		View widget = shadowOf(manager).getViewFor(id);
		// The tap's intent is recorded on the application, not on any activity, so it is read back
		// from there.
		widget.findViewById(R.id.image).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Flower_Mainmenu_Page.class.getName(), started.getComponent().getClassName());
	}
}
