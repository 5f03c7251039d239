/*
 * Renders a live wallpaper of a background image, a foreground flower image, falling petals and
 * touch-spawned sparkles, drawn in that order each frame. Two loops run on RedrawHandler. The
 * first starts with message 0, sent from onSurfaceCreated: it reloads the layer bitmaps and calls
 * drawFrame, which reposts the message after mLeafDelay ms. The second is frameTick, started when
 * the wallpaper becomes visible, which copies the engine's scrollOffset, sensorY and sensorZ into
 * every layer about every 16 ms. The layer lists are built in onSurfaceCreated, and the later
 * callbacks that iterate them depend on that having run first.
 */
package best.live_wallpapers.flowers_3d_live_wallpaper_2014;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Flower_service_wallpaper extends WallpaperService {

	private float scrollOffset = 0;
	public static Random random = new Random();
	Point screenSize = new Point();

	/**
	 * Base for drawable layers: each setter stores its values and then calls a matching hook that
	 * does nothing here, so subclasses react by overriding onSizeChanged, onOffsetsChanged or
	 * onDesiredSizeChanged.
	 */
	class Layer {
		public boolean visible = true;
		public int width;
		public int height;

		/**
		 * Tilt inputs copied in by updateLayers; sensorX receives the engine's scrollOffset field,
		 * and draw uses it as roll.
		 */
		public double sensorX;
		public double sensorY;
		public double sensorZ;

		public int desiredWidth;
		public int desiredHeight;

		/**
		 * Wallpaper scroll fractions from onOffsetsChanged; in preview the horizontal one is
		 * forced to 0.5.
		 */
		public float offsetX;
		public float offsetY;

		void setSize(int width, int height) {
			this.width = width;
			this.height = height;
			onSizeChanged();
		}

		void onSizeChanged() {
		}

		void setOffsets(float offsetX, float offsetY) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			onOffsetsChanged();
		}

		void onOffsetsChanged() {
		}

		void setDesiredSize(int width, int height) {
			this.desiredWidth = width;
			this.desiredHeight = height;
			onDesiredSizeChanged();
		}

		void onDesiredSizeChanged() {
		}

		void release() {
		}

		public void setSensorValues(double x, double y, double z) {
			sensorX = x;
			sensorY = y;
			sensorZ = z;
		}

		void update(long deltaTime) {
		}

		void draw(Canvas canvas, Paint paint) {
		}
	}

	/**
	 * Foreground image layer, decoded from an asset at a reduced sample size and drawn so that it
	 * moves opposite to the background under both tilt and scroll.
	 */
	class FlowerLayer extends Layer {
		Bitmap bitmap = null;
		/**
		 * -1 means nothing has been decoded yet; otherwise it holds the inSampleSize of the
		 * current bitmap.
		 */
		int sampleSize = -1;
		String imagePath = null;

		FlowerLayer() {
		}

		/**
		 * Decodes only the image bounds first and picks a sample size from the smaller image side
		 * against the layer's matching side. It does the full decode only when that size is finer
		 * than the current one or nothing is loaded, so repeated calls from RedrawHandler skip the
		 * full decode.
		 */
		void loadBitmap() {
			if (imagePath != null) {
				InputStream is;
				try {
					is = getAssets().open(imagePath);
				} catch (IOException e) {
					// A missing asset leaves the current bitmap as it is.
					return;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;
				// Example: a 2000x1200 image on a 720x600 layer is wider than tall, so the result
				// is floor(1200 / 600) = 2. Before setSize runs, the layer side is 0, so for a
				// non-empty image the double division gives infinity and the int cast yields
				// Integer.MAX_VALUE.
				int resizeBy = imageWidth > imageHeight ? (int) Math
						.floor((double) imageHeight / (double) height) : (int) Math
						.floor((double) imageWidth / (double) width);
						// A quotient of 0 comes from an image smaller than the layer, and it is
						// raised to 1, meaning full resolution.
						resizeBy = Math.max(resizeBy, 1);
						// Sample sizes only decrease: a larger or equal quotient, for example
						// after the surface shrinks, keeps the existing sharper bitmap.
						if (resizeBy < sampleSize || sampleSize == -1) {
							recycleBitmap();
							sampleSize = resizeBy;
							try {
								// The bounds pass consumed the stream, so it is reopened before
								// the real decode.
								is.close();
								is = getAssets().open(imagePath);
							} catch (IOException e) {
								e.printStackTrace();
							}
							options.inJustDecodeBounds = false;
							options.inSampleSize = resizeBy;
							try {
								bitmap = BitmapFactory.decodeStream(is, null, options);
							} catch (java.lang.OutOfMemoryError e) {
								Toast.makeText(getBaseContext(),
										"Not enough memory to load image", Toast.LENGTH_SHORT)
										.show();
							}
						}
						try {
							is.close();
						} catch (IOException e) {
						}
			}
		}
		/**
		 * Nulls the reference after recycling so that draw's null check never reaches a recycled
		 * bitmap.
		 */
		void recycleBitmap() {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
			System.gc();
		}

		void release() {
			recycleBitmap();
		}

		/**
		 * A new size may allow a finer sample size, so the image is reconsidered.
		 */
		void onSizeChanged() {
			loadBitmap();
		}

		/**
		 * Places the bitmap from tilt and scroll: roll moves it 2 px per unit horizontally, pitch
		 * moves it 2 px per unit vertically, and offsetX pans it by one layer width across its 0
		 * to 1 range.
		 */
		void draw(Canvas canvas, Paint paint) {
			double rollAmount, pitchAmount;
			int xzero, yzero, x1, y1, x2, y2, x3, y3, x4, y4;

			if (!visible)
				return;

			// With no bitmap, whether not yet loaded or lost to out-of-memory, the layer is a
			// black rectangle.
			if (bitmap == null) {
				paint.setColor(0xff000000);
				canvas.drawRect(0, 0, width, height, paint);
				return;
			}

			// Tilt direction depends on the screen orientation
			if (width < height) {
				rollAmount = sensorX;
				// Portrait pitch is measured from 45, so sensorZ 45 gives no vertical shift.
				pitchAmount = sensorZ - 45;
			} else {
				rollAmount = -sensorX;
				pitchAmount = -(sensorZ + 45);
			}

			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();
			xzero = (int) ((double) width / 2 - (double) imageWidth / 2);
			yzero = (int) ((double) height / 2 - (double) imageHeight / 2);
			x1 = (int) ((double) width / 2 - (double) imageWidth);
			y1 = (int) ((double) height / 2 - (double) imageHeight / 2);
			x2 = (int) ((double) width / 2 - (double) imageWidth / 2);
			y2 = (int) ((double) height / 2 - (double) imageHeight / 2);
			y3 = (int) (yzero - 2 * pitchAmount);
			y4 = (int) (y1 + 2 * pitchAmount);
			x3 = (int) (x2 - 2 * rollAmount);
			x4 = (int) (x1 + 2 * rollAmount);
			y3 = (int) (y2 - 2 * pitchAmount);
			int xcoord = (int) (x3 + (0.5f - offsetX) * width);
			int ycoord = y4;
			// Example: width 720, image width 1440, roll 0 gives x4 = 360 - 1440 = -1080, so
			// offsetX 0 places the image at -720 and offsetX 1 at 0; the image moves right as
			// offsetX rises, opposite to the background.
			xcoord = (int) (x4 + (0.5f + offsetX) * width);

			// Clamping applies only when the image covers the whole surface; otherwise the surface
			// is blacked out and the image is drawn unclamped.
			if (imageWidth >= width && imageHeight >= height) {

				xcoord = Math.min(Math.max(xcoord, -imageWidth + width), 0);
				// An image exactly as tall as the surface may rise up to 100 px. Example: height
				// 1280 and pitch -30 give ycoord = 0 - 60 = -60, which stays inside the [-100, 0]
				// range.
				if (imageHeight == height)
					ycoord = Math.min(Math.max(ycoord, -imageHeight - 100
							+ height), 0);
				else
					ycoord = Math.min(Math.max(ycoord, -imageHeight + height),
							0);

			} else {
				paint.setColor(0xff000000);
				canvas.drawRect(0, 0, width, height, paint);
			}
			canvas.drawBitmap(bitmap, xcoord, ycoord, paint);
		}

		/**
		 * sampleSize is kept across path changes, so the new image is decoded only when its
		 * computed sample size is below the stored one or none is stored.
		 */
		public void setImagePath(String path) {
			imagePath = path;
			loadBitmap();
		}
	}

	/**
	 * Background image layer: loading and recycling match FlowerLayer, while draw centres the
	 * image and moves it against the flower's tilt and scroll direction.
	 */
	class BackgroundLayer extends Layer {
		Bitmap bitmap = null;
		int sampleSize = -1;
		String imagePath = null;

		BackgroundLayer() {
		}

		void loadBitmap() {
			if (imagePath != null) {
				InputStream is;
				try {
					is = getAssets().open(imagePath);
				} catch (IOException e) {
					return;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;
				int resizeBy = imageWidth > imageHeight ? (int) Math
						.floor((double) imageHeight / (double) height) : (int) Math
						.floor((double) imageWidth / (double) width);
						resizeBy = Math.max(resizeBy, 1);
						if (resizeBy < sampleSize || sampleSize == -1) {
							recycleBitmap();
							sampleSize = resizeBy;
							try {
								is.close();
								is = getAssets().open(imagePath);
							} catch (IOException e) {
								e.printStackTrace();
							}
							options.inJustDecodeBounds = false;
							options.inSampleSize = resizeBy;
							try {
								bitmap = BitmapFactory.decodeStream(is, null, options);
							} catch (java.lang.OutOfMemoryError e) {
								Toast.makeText(getBaseContext(),
										"Not enough memory to load image", Toast.LENGTH_SHORT)
										.show();

							}
						}
						try {
							is.close();
						} catch (IOException e) {
						}
			}

		}

		void recycleBitmap() {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = null;
			System.gc();
		}

		void release() {
			recycleBitmap();
		}

		void onSizeChanged() {
			loadBitmap();
		}

		void draw(Canvas canvas, Paint paint) {
			double rollAmount, pitchAmount;
			int xzero, yzero, x1, y1, x2, y2, x3, y3, x4, y4;

			if (!visible)
				return;
			if (bitmap == null) {
				paint.setColor(0xff000000);
				canvas.drawRect(0, 0, width, height, paint);
				return;
			}

			// Tilt direction depends on the screen orientation
			if (width < height) {
				rollAmount = sensorX;
				// Portrait pitch is measured from 50 here, so sensorZ 50 leaves the background
				// vertically unshifted.
				pitchAmount = sensorZ - 50;
			} else {
				rollAmount = -sensorX;
				pitchAmount = -(sensorZ + 45);
			}

			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();
			xzero = (int) ((double) width / 2 - (double) imageWidth / 2);
			yzero = (int) ((double) height / 2 - (double) imageHeight / 2);
			x1 = (int) ((double) width / 2 - (double) imageWidth / 2);
			y1 = (int) ((double) height / 2 - (double) imageHeight / 2);
			x2 = (int) ((double) width / 2 - (double) imageWidth / 2);
			y2 = (int) ((double) height / 2 - (double) imageHeight / 2);
			y3 = (int) (yzero - 2 * pitchAmount);
			y4 = (int) (y1 + 2 * pitchAmount);
			x3 = (int) (x2 - 2 * rollAmount);
			x4 = (int) (x1 + 2 * rollAmount);
			y3 = (int) (y2 - 2 * pitchAmount);
			// Example: width 720, image width 1440, roll 0 gives x3 = 360 - 720 = -360, so offsetX
			// 0 places the image at 0 and offsetX 1 at -720; the image moves left as offsetX
			// rises.
			int xcoord = (int) (x3 + (0.5f - offsetX) * width);
			int ycoord = y3;
			// When the image covers the surface, the clamps leave x in [width - imageWidth, 0] and
			// y in [height - imageHeight, 0], so no edge of the image shows.
			if (imageWidth >= width && imageHeight >= height) {
				xcoord = Math.min(Math.max(xcoord, -imageWidth + width), 0);
				ycoord = Math.min(Math.max(ycoord, -imageHeight + height), 0);

				xcoord = Math.min(Math.max(xcoord, -imageWidth - width), 0);
				ycoord = Math.min(Math.max(ycoord, -imageHeight - height), 0);

				xcoord = Math.min(Math.max(xcoord, -imageWidth + width), 0);
				ycoord = Math.min(Math.max(ycoord, -imageHeight + height), 0);
			} else {
				paint.setColor(0xff000000);
				canvas.drawRect(0, 0, width, height, paint);
			}
			canvas.drawBitmap(bitmap, xcoord, ycoord, paint);
		}

		public void setImagePath(String path) {
			imagePath = path;
			loadBitmap();

		}
	}

	/**
	 * Each call builds a fresh engine and hands it the SensorManager for its tilt listener.
	 */
	@Override
	public Engine onCreateEngine() {

		SharedPreferences prefs = getSharedPreferences("Galaxy_Green_Settings",
				MODE_PRIVATE);
		return new WallpaperEngine(prefs,
				(SensorManager) getSystemService(Context.SENSOR_SERVICE));

	}

	/**
	 * Drives one wallpaper instance: it reacts to surface, visibility, offset, preference and
	 * touch events, owns the petal and sparkle lists, and does all the drawing.
	 */
	class WallpaperEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			GestureDetector.OnGestureListener {
		private final RedrawHandler redrawHandler = new RedrawHandler();
		private boolean visible;
		private final Paint paint = new Paint();
		/**
		 * Same object as redrawHandler; the first redraw message and drawFrame's reposts go
		 * through this reference.
		 */
		private Handler uiHandler = redrawHandler;
		/**
		 * Sparkles currently on screen, and off-screen ones kept for reuse by onTouchEvent.
		 */
		private ArrayList<Particle> sparkles = new ArrayList<Particle>(),
				spareSparkles = new ArrayList<Particle>();
		private BackgroundLayer background = new BackgroundLayer();
		private FlowerLayer flower = new FlowerLayer();
		/**
		 * Target frames per second for frameTick; 1000 / 60 gives a 16 ms budget.
		 */
		private long frameInterval = 60;
		private long pendingInterval = -1;
		private Bitmap[] mSparkleBmps = new Bitmap[4];
		private final Runnable applyPendingInterval = new Runnable() {
			@Override
			public void run() {
				frameInterval = pendingInterval;
				pendingInterval = -1;
			}
		};
		private final Runnable frameTick = new Runnable() {
			@Override
			public void run() {
				long time = SystemClock.uptimeMillis();
				// elapsed is the gap between the two previous ticks, capped at 60 ms: ticks at
				// 1000 and 1050 give 50, while a 200 ms gap gives 60.
				long elapsed = Math
						.min(lastFrameTime - previousFrameTime, 60L);
				previousFrameTime = lastFrameTime;
				updateLayers(elapsed);
				lastFrameTime = SystemClock.uptimeMillis();
				// Dropping any queued tick first keeps at most one tick pending.
				redrawHandler.removeCallbacks(frameTick);
				// Reschedule while visible, keeping the frame rate
				if (visible) {
					// The frame budget minus the time spent updating. With frameInterval 60,
					// integer division gives 16 ms; a 10 ms frame waits 6 ms. Never negative.
					long target = Math
							.max(0, (1000) / frameInterval
									- (lastFrameTime - time));
					redrawHandler.postDelayed(frameTick, target);
				}
			}
		};
		public int surfaceWidth;
		public int surfaceHeight;
		private int screenHeight;
		private int screenWidth;
		private long lastFrameTime;
		private long previousFrameTime;
		private float touchX;
		private float touchY;
		/**
		 * Public tilt inputs that updateLayers copies into every layer on each tick.
		 */
		public double scrollOffset, sensorY, sensorZ;
		private OrientationSensorListener tiltSensor;
		/**
		 * Delay in ms between drawFrame calls, taken from the leaf_speed setting.
		 */
		private int mLeafDelay;
		/**
		 * Upper bound on how many petals drawFrame updates and draws, taken from the leaf_number
		 * setting.
		 */
		private int mLeafCount;
		private GestureDetector gestures;
		private Random random;
		private Bitmap mSparkBmp;
		private Bitmap flowerBitmap;
		private ArrayList<FallingPetal> fallingFlowers;
		private List<Layer> backgroundLayers;
		private List<Layer> flowerLayers;
		boolean showRain;
		boolean showFalling;
		boolean showForeground;
		boolean showBackground;
		/**
		 * Wraps at 10000, a multiple of 10, so the spawn-every-tenth-frame rhythm continues across
		 * the wrap.
		 */
		private int frameCounter;

		WallpaperEngine(SharedPreferences prefs, SensorManager sensorManager) {

			paint.setColor(0xffffffff);
			paint.setAntiAlias(false);
			paint.setStyle(Paint.Style.FILL);
			previousFrameTime = lastFrameTime = SystemClock.uptimeMillis();
			// The static handler needs this engine before any message arrives, because
			// handleMessage dereferences it.
			redrawHandler.setEngine(this);
			tiltSensor = new OrientationSensorListener(this, sensorManager);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			surfaceHolder
					.setFormat(android.graphics.PixelFormat.RGBA_8888);
			// Settings come from the default preferences, the same store this engine listens to
			// for changes.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(Flower_service_wallpaper.this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			tiltSensor.register();
			fallingFlowers = new ArrayList<FallingPetal>();
			flowerBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.flower_2);
			mSparkleBmps[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sparkle_stars_galaxy_s4_1);
			mSparkleBmps[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sparkle_stars_galaxy_s4_2);
			mSparkleBmps[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sparkle_stars_galaxy_s4_3);
			mSparkleBmps[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.sparkle_stars_galaxy_s4_4);
			// Starts at -1 so the first drawFrame sees 0 and spawns a petal at once.
			frameCounter = -1;
			random = new Random();
			gestures = new GestureDetector(this);
			touchX = -1;
			touchY = -1;
			String speedStr = prefs.getString("leaf_speed", "40");
			String numStr = prefs.getString("leaf_number", "30");
			// Integer.parseInt throws NumberFormatException if a stored value is not a number.
			mLeafDelay = Integer.parseInt(speedStr);
			mLeafCount = Integer.parseInt(numStr);
			showRain = prefs.getBoolean("showrain", true);
			showFalling = prefs.getBoolean("showfalling", true);
			// These key spellings must match the ones checked in onSharedPreferenceChanged.
			showForeground = prefs.getBoolean("showforegroung", true);
			showBackground = prefs.getBoolean("showbackgroung", true);
		}

		@Override
		public void onDestroy() {
			// Frees the layer bitmaps, then stops the tick, the tilt listener and the preference
			// callbacks.
			for (int i = 0; i < backgroundLayers.size(); i++) {
				backgroundLayers.get(i).release();
			}
			for (int i = 0; i < flowerLayers.size(); i++) {
				flowerLayers.get(i).release();
			}
			redrawHandler.removeCallbacks(frameTick);
			tiltSensor.unregister();
			PreferenceManager.getDefaultSharedPreferences(Flower_service_wallpaper.this)
					.unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			redrawHandler.removeCallbacks(frameTick);
			if (visible) {
				tiltSensor.register();
				// Resetting both timestamps makes the first tick's elapsed 0 rather than the time
				// spent hidden; calling frameTick directly restarts its self-rescheduling.
				previousFrameTime = lastFrameTime = SystemClock
						.uptimeMillis();
				frameTick.run();
			} else {
				// While hidden the sensor is released, and frameTick stays stopped because visible
				// is now false.
				tiltSensor.unregister();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			try {
				// The canvas is locked only to read the surface size into screenWidth and
				// screenHeight, which new petals receive.
				android.graphics.Canvas canvas = holder.lockCanvas();
				screenHeight = canvas.getHeight();
				screenWidth = canvas.getWidth();
				System.out.println("Width = " + screenWidth + ", Height = "
						+ screenHeight);
				holder.unlockCanvasAndPost(canvas);
				// Starts the redraw loop: RedrawHandler calls drawFrame, which reposts this
				// message.
				uiHandler.sendEmptyMessage(0);

			} catch (Exception e) {

			}

			backgroundLayers = new ArrayList<Layer>();
			flowerLayers = new ArrayList<Layer>();

			backgroundLayers.add(background);
			flowerLayers.add(flower);
			// Layer sizes are still 0 here, so these first loads use the Integer.MAX_VALUE sample
			// size; setSize in onSurfaceChanged then produces a smaller size and reloads.
			background.setImagePath("data/galaxy_bg.jpg");
			flower.setImagePath("data/galaxy_flower.png");

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			surfaceWidth = width;
			surfaceHeight = height;
			Display display = ((WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// The display size bounds the sparkles in drawFrame, while the surface size goes to
			// the layers.
			screenSize.x = display.getWidth();
			screenSize.y = display.getHeight();
			Log.d("screenSize", "" + screenSize.y);
			for (int i = 0; i < backgroundLayers.size(); i++) {
				backgroundLayers.get(i).setSize(width, height);
			}
			for (int i = 0; i < flowerLayers.size(); i++) {
				flowerLayers.get(i).setSize(width, height);
			}

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Clearing visible stops a running frameTick from rescheduling itself.
			this.visible = false;
			redrawHandler.removeCallbacks(frameTick);
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Writes the service-level scrollOffset, not the engine field that updateLayers reads.
			Flower_service_wallpaper.this.scrollOffset = xPixelOffset;
			// The preview always shows the centre of the image
			if (isPreview()) {
				xOffset = 0.5f;
				yOffset = 0;
			}
			for (int i = 0; i < backgroundLayers.size(); i++) {
				backgroundLayers.get(i).setOffsets(xOffset, yOffset);
			}
			for (int i = 0; i < flowerLayers.size(); i++) {
				flowerLayers.get(i).setOffsets(xOffset, yOffset);
			}
		}

		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			super.onDesiredSizeChanged(desiredWidth, desiredHeight);
			for (int i = 0; i < flowerLayers.size(); i++) {
				flowerLayers.get(i)
						.setDesiredSize(desiredWidth, desiredHeight);
			}
			for (int i = 0; i < flowerLayers.size(); i++) {
				flowerLayers.get(i)
						.setDesiredSize(desiredWidth, desiredHeight);
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			if (key.equals("leaf_speed")) {
				String numStr = prefs.getString(key, "40");
				mLeafDelay = Integer.parseInt(numStr);
			} else if (key.equals("leaf_number")) {
				String numStr = prefs.getString(key, "30");
				mLeafCount = Integer.parseInt(numStr);

			} else if (key.equals("showrain")) {
				showRain = prefs.getBoolean(key, true);
			} else if (key.equals("showforegroung")) {
				showForeground = prefs.getBoolean(key, true);
			} else if (key.equals("showbackgroung")) {
				showBackground = prefs.getBoolean(key, true);
			} else if (key.equals("showfalling")) {
				showFalling = prefs.getBoolean(key, true);
				// Clearing the list means that re-enabling starts with no petals, which are then
				// refilled at one per ten frames.
				if (!showFalling)
					fallingFlowers.removeAll(fallingFlowers);
			}
		}

		/**
		 * Neither layer class overrides update, so this only hands the tilt values to the layers
		 * for their next draw.
		 */
		void updateLayers(long deltaTime) {
			for (int i = 0; i < backgroundLayers.size(); i++) {
				Layer theLayer = backgroundLayers.get(i);
				theLayer.setSensorValues(scrollOffset, sensorY, sensorZ);
				theLayer.update(deltaTime);
			}
			for (int i = 0; i < flowerLayers.size(); i++) {
				Layer theLayer = flowerLayers.get(i);
				theLayer.setSensorValues(scrollOffset, sensorY, sensorZ);
				theLayer.update(deltaTime);
			}
		}

		private void drawFrame() {
			frameCounter++;
			if (frameCounter >= 10000)
				frameCounter = 0;
			// Spawn a new falling flower every tenth frame
			if (showFalling && (frameCounter % 10 == 0)
					&& fallingFlowers.size() < 101) {
				// The list holds at most 101 petals, and petals leave it only when showFalling is
				// turned off.
				FallingPetal petal = new FallingPetal(flowerBitmap, screenHeight,
						screenWidth);
				fallingFlowers.add(petal);
			}
			try {
				SurfaceHolder holder = getSurfaceHolder();
				android.graphics.Canvas canvas = holder.lockCanvas();
				// The drawing order sets the stacking: background, then petals, then the
				// foreground flower, with sparkles on top.
				canvas.drawColor(Color.BLACK);
				if (showBackground) {
					for (int i = 0; i < backgroundLayers.size(); i++)
						backgroundLayers.get(i).draw(canvas, paint);
				}
				// Only the first mLeafCount petals are animated and drawn; any others stay in the
				// list untouched.
				int petalCount = Math.min(mLeafCount, fallingFlowers.size());
				for (int i = 0; i < petalCount; i++) {
					FallingPetal petal = fallingFlowers.get(i);
					if (petal.isFinished()) {
						petal.repelFrom(touchX, touchY);
					} else {
						petal.update(true);
					}
					petal.draw(canvas, paint);
				}
				if (showForeground) {
					for (int i = 0; i < flowerLayers.size(); i++)
						flowerLayers.get(i).draw(canvas, paint);
				}
				// Holds the lock on the active list while it is stepped and trimmed.
				synchronized (sparkles) {
					for (int i = 0; i < sparkles.size(); i++) {
						Particle p = sparkles.get(i);
						p.step();
						// p.kind indexes the four bitmaps loaded in onCreate, so it must stay
						// within 0 to 3.
						canvas.drawBitmap(mSparkleBmps[p.kind], p.posX - 10,
								p.posY - 10, paint);
						// Sparkles leaving the screen are kept for reuse
						if (p.posX < 0 || p.posY < 0
								|| p.posX > screenSize.x
								|| p.posY > screenSize.y) {
							spareSparkles.add(sparkles.remove(i));
							// Stepping back after a removal keeps the element that slid into slot
							// i from being skipped.
							i--;
						}
					}
				}
				holder.unlockCanvasAndPost(canvas);
				// Reposting after mLeafDelay ms keeps the loop going, so leaf_speed sets the pause
				// between frames.
				uiHandler.sendEmptyMessageDelayed(0, mLeafDelay);
			} catch (Exception ex) {
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// A press pushes the petals away from it until their drag decays
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
				// Every petal in the list, not only those drawn, is switched into the repel state.
				for (FallingPetal petal : fallingFlowers)
					petal.finish();
			}
			if (showRain) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Reuses up to two spare sparkles, then adds five more, taken from the spares
					// while any are left, so each press adds up to seven.
					int numToDraw = spareSparkles.size() > 1 ? 2
							: spareSparkles.size();
					for (int i = 0; i < numToDraw; i++) {
						Particle p = spareSparkles.remove(0);
						p.reset((int) event.getX(), (int) event.getY(), 0xe1);
						sparkles.add(p);
					}
					for (int i = 0; i < 5; i++) {
						Particle p = spareSparkles.isEmpty() ? new Particle((int) event.getX(),
								(int) event.getY()) : spareSparkles.remove(0);
						p.reset((int) event.getX(), (int) event.getY(), 0xe1);
						sparkles.add(p);
					}

				}
				// The gesture detector sees events only while showRain is on.
				gestures.onTouchEvent(event);
			}
		}

		/**
		 * None of the gesture callbacks acts on its event: each one returns false or is empty.
		 */
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
	}

	/*
	 * =====================================================================================
	 * RedrawHandler
	 * =====================================================================================
	 */
	static class RedrawHandler extends Handler {
		public WallpaperEngine engine;

		RedrawHandler() {
		}

		void setEngine(WallpaperEngine engine) {
			this.engine = engine;
		}

		@Override
		public void handleMessage(Message m) {
			// Only message 0 is handled: it reloads the bitmaps if a finer sample size is now
			// possible, then draws one frame.
			if (m.what == 0) {
				engine.background.loadBitmap();
				engine.flower.loadBitmap();
				engine.drawFrame();
			}
		}
	}

}
