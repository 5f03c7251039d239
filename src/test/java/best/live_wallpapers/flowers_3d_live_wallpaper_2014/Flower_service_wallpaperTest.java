/*
 * Runs the live wallpaper engine outside the wallpaper system and checks what its frames draw.
 * start plays the system's part: it registers both sensors, creates the engine, sets the fields a
 * wallpaper connection would set, and feeds surface, size, visibility and offset callbacks through
 * a 480x600 holder. Frames advance by idling the main looper. The canvas history is split into one
 * line per draw call, and the helpers filter those lines to count layers and read petal centres.
 * Settings are written to the default shared preferences while the engine runs, and the following
 * frames must reflect them.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class Flower_service_wallpaperTest {
	/**
	 * Background and flower layer are both decoded with this option, so having(lines, BACKGROUND)
	 * counts both of them. FLOWER_LAYER adds the position text to pick out the layer alone.
	 */
	static final String BACKGROUND = "Bitmap with options inSampleSize=2";
	static final String FLOWER_LAYER = BACKGROUND + " at (";

	Flower_service_wallpaper service;
	Flower_service_wallpaper.WallpaperEngine engine;
	SensorManager sensors;
	Canvas canvas;

	/** Does the wallpaper system's part: a 480x600 surface, the engine's callbacks and visibility. */
	void start(boolean preview) throws Exception {
		service = Robolectric.setupService(Flower_service_wallpaper.class);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		engine = (Flower_service_wallpaper.WallpaperEngine) service.onCreateEngine();
		set(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
		// Allocated without running any constructor, only to carry the preview flag that the
		// engine reaches through mIWallpaperEngine.
		Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
		set(wrapperClass, wrapper, "mIsPreview", preview);
		set(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
		SurfaceHolder engineHolder = engine.getSurfaceHolder();
		// frames reads the history of this canvas from the engine's own holder; locking and
		// posting once only obtains it.
		canvas = engineHolder.lockCanvas();
		engineHolder.unlockCanvasAndPost(canvas);

		Canvas screen = new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888));
		// The holder given to the callbacks returns a real 480x600 canvas from lockCanvas and null
		// from every other call.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? screen : null);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		// This 480x600 size is the one the expected positions in the tests below are computed
		// from.
		engine.onSurfaceChanged(holder, 0, 480, 600);
		engine.onVisibilityChanged(true);
		// Zero offsets put the layers at their starting place before the first checked frame.
		engine.onOffsetsChanged(0f, 0f, 0f, 0f, 0, 0);
	}

	static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** What was drawn in the next millis of frames, a line for each call. */
	List<String> frames(long millis) {
		// Clearing first leaves only this span's calls in the description. Even frames(0) records
		// one frame: the start test sees a full frame from it.
		shadowOf(canvas).resetCanvasHistory();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		List<String> lines = new ArrayList<String>();
		for (String line : shadowOf(canvas).getDescription().split("\n"))
			if (!line.isEmpty())
				lines.add(line);
		return lines;
	}

	static List<String> having(List<String> lines, String part) {
		List<String> found = new ArrayList<String>();
		for (String line : lines)
			if (line.contains(part))
				found.add(line);
		return found;
	}

	/** The petals' drawn centres, from the last translate of each petal's matrix. */
	static List<float[]> petalCentres(List<String> lines) {
		List<float[]> centres = new ArrayList<float[]>();
		for (String line : having(lines, "flower_2")) {
			Matcher m = Pattern.compile("translate (\\S+) (\\S+)]]").matcher(line);
			assertTrue(line, m.find());
			centres.add(new float[] { Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)) });
		}
		return centres;
	}

	void setting(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(service).edit();
		// Booleans and strings are the only value types these tests write.
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
	}

	void touch(float x, float y) {
		// A single ACTION_DOWN at (x, y) with down and event times of 0.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void framesDrawBackgroundPetalsFlowerLayerAndSparkles() throws Exception {
		start(false);
		List<String> frame = frames(0);
		// The first frame clears to a colour, then draws the background, one petal and the flower
		// layer, in that order and nothing more.
		assertEquals("draw color -16777216", frame.get(0));
		assertEquals(BACKGROUND, frame.get(1));
		assertTrue(frame.get(2), frame.get(2).contains("drawable/flower_2"));
		assertEquals(FLOWER_LAYER + "-240,-40)", frame.get(3));
		assertEquals(4, frame.size());

		touch(100, 100);
		// The touch adds five sparkle draws after the flower layer within the next 40 ms, and the
		// flower layer itself stays put.
		frame = frames(40);
		assertEquals(FLOWER_LAYER + "-240,-40)", frame.get(3));
		assertEquals(5, having(frame, "sparkle_stars_galaxy_s4_").size());
		assertTrue(frame.get(4), frame.get(4).contains("sparkle_stars_galaxy_s4_"));
	}

	@Test
	public void settingsApplyLive() throws Exception {
		start(false);
		frames(0);
		// Ten clears in 400 ms means a 40 ms frame by default. After leaf_speed 80 and 40 ms to
		// take effect, only five fit, so each frame takes 80 ms and later frames(80) spans one
		// frame.
		assertEquals(10, having(frames(400), "draw color").size());
		setting("leaf_speed", "80");
		frames(40);
		assertEquals(5, having(frames(400), "draw color").size());

		setting("leaf_number", "6");
		// 8000 ms lets the petal count settle to six. Raising the setting adds petals by the very
		// next frame.
		frames(8000);
		assertEquals(6, having(frames(80), "flower_2").size());
		setting("leaf_number", "30");
		assertTrue(having(frames(80), "flower_2").size() > 6);

		setting("showbackgroung", false);
		List<String> frame = frames(80);
		// With showbackgroung off, only the flower layer still matches the prefix; with
		// showforegroung also off, neither layer is drawn.
		assertEquals(1, having(frame, BACKGROUND).size());
		assertEquals(1, having(frame, FLOWER_LAYER).size());
		setting("showforegroung", false);
		assertEquals(0, having(frames(80), BACKGROUND).size());
		setting("showfalling", false);
		// With falling off, no petal is drawn over 800 ms. With rain off, a touch draws no
		// sparkles.
		assertEquals(0, having(frames(800), "flower_2").size());
		setting("showrain", false);
		touch(100, 100);
		assertEquals(0, having(frames(80), "sparkle").size());
	}

	@Test
	public void touchPushesPetalsAwayThenTheyFallOn() throws Exception {
		start(false);
		frames(400);
		List<float[]> before = petalCentres(frames(40));
		// Two petals are on screen by this point, so the touch below lies beyond both of them.
		assertEquals(2, before.size());
		// Below and right of every petal, so that each is pushed up and left
		touch(Math.max(before.get(0)[0], before.get(1)[0]) + 1, Math.max(before.get(0)[1], before.get(1)[1]) + 1);
		List<float[]> pushed = petalCentres(frames(40));
		for (int i = 0; i < before.size(); i++) {
			// Worked example: a petal centred at (120, 300) is drawn at (112, 292) on the frame
			// after the touch, exactly 8 px up and left.
			assertEquals(before.get(i)[0] - 8, pushed.get(i)[0], 0.01);
			assertEquals(before.get(i)[1] - 8, pushed.get(i)[1], 0.01);
		}
		// Twenty frames later the push has worn off, and each petal moves down between two
		// consecutive frames.
		frames(40 * 20);
		List<float[]> last = petalCentres(frames(40));
		List<float[]> next = petalCentres(frames(40));
		for (int i = 0; i < before.size(); i++)
			assertTrue(next.get(i)[1] > last.get(i)[1]);
	}

	@Test
	public void tiltMovesLayersAndHidingStopsSensors() throws Exception {
		start(false);
		String still = having(frames(40), FLOWER_LAYER).get(0);
		ShadowSensorManager sensorShadow = shadowOf(sensors);
		// An accelerometer and a magnetic reading are both sent. The flower layer's drawn position
		// must then differ from its still position.
		sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] { 0f, 6f, 7.6f }).build());
		sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
				sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), new float[] { 5f, 20f, -40f }).build());
		assertNotEquals(still, having(frames(40), FLOWER_LAYER).get(0));

		// Hiding unregisters every sensor listener. Showing again and then destroying leaves none
		// registered and stops drawing.
		engine.onVisibilityChanged(false);
		assertTrue(sensorShadow.getListeners().isEmpty());
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertTrue(sensorShadow.getListeners().isEmpty());
		assertEquals(0, having(frames(40), BACKGROUND).size());
	}

	@Test
	public void launcherOffsetsScrollAndPreviewShowsCentre() throws Exception {
		start(false);
		// Offset 1 with step 0.25 and x pixels -480 shifts the background to -240 and moves the
		// flower layer from -240 to 0.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -480, 0);
		List<String> frame = frames(40);
		assertEquals(BACKGROUND + " at (-240,0)", frame.get(1));
		assertEquals(FLOWER_LAYER + "0,-40)", frame.get(frame.size() - 1));

		// In preview the same offsets move the background only to -120, so the engine checks
		// isPreview before applying launcher offsets.
		start(true);
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -480, 0);
		frame = frames(40);
		assertEquals(BACKGROUND + " at (-120,0)", frame.get(1));
	}
}
