/*
 * Checks one falling petal's drawing and motion by reading Robolectric's text description of the
 * canvas calls. drawUnturned pins rotation at zero so that two draws at the same position print
 * the same text. That lets the test spot the moment the petal returns to its starting place after
 * wrapping.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallingPetalTest {

	static String drawUnturned(FallingPetal petal) {
		Canvas canvas = new Canvas();
		// With rotation zeroed, the drawn matrix depends only on position and scale.
		petal.rotation = 0;
		petal.draw(canvas, new Paint());
		return shadowOf(canvas).getDescription();
	}

	@Test
	public void petalTurnsAboutItsCentreAndWrapsAtTheBottom() {
		FallingPetal petal = new FallingPetal(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888), 100, 50);
		String start = drawUnturned(petal);
		// The groups capture the scaled height and the y parts of the two translations.
		Matcher m = Pattern.compile("scaled to \\d+ x (\\d+) .*translate \\S+ (\\S+), rotate 0.0, translate \\S+ (\\S+)]]")
				.matcher(start);
		assertTrue(start, m.find());
		// Unturned, the two translations add up to the petal's place: one height above the top
		assertEquals(-Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)) + Float.parseFloat(m.group(3)), 0.01);

		int updates = 1;
		petal.update(true);
		// Updates until the unturned drawing matches the start again, capped at 200. Wrapping must
		// take more than one update and fewer than 200.
		while (!drawUnturned(petal).equals(start) && updates < 200) {
			petal.update(true);
			updates++;
		}
		assertTrue("wrapped after " + updates, updates > 1 && updates < 200);
	}
}
