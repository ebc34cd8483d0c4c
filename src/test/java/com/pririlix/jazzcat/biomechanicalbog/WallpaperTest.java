/*
 * The live wallpaper's jobs, each run through the engine that the service creates, read from the
 * frames that the GL stand-in kept and from the preferences file.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pririlix.wallpaper.ScrollDirection;
import com.pririlix.wallpaper.Sprite;
import com.pririlix.wallpaper.TiledScroller;

import net.rbgrn.android.glwallpaperservice.GLStandIn.Drawn;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * This is the same file name and mode as Preferences, so a value set here is one the engine
	 * can read.
	 */
	private final SharedPreferences preferences = RuntimeEnvironment.getApplication()
			.getSharedPreferences("biomechanicalbogpreferences", Context.MODE_PRIVATE);
	private GLWallpaperService.GLEngine engine;
	private SurfaceHolder holder;
	/**
	 * Touch event times start at the current uptime and advance only by the delay that each touch
	 * passes in. This keeps the gaps between the taps of a double tap or the points of a fling
	 * exact in milliseconds, whatever the real time taken.
	 */
	private long time = SystemClock.uptimeMillis();

	private void start() {
		engine = (GLWallpaperService.GLEngine) Robolectric.setupService(BiomechanicalBogWallpaperService.class)
				.onCreateEngine();
		holder = engine.getSurfaceHolder();
		giveSurface();
		engine.onVisibilityChanged(true);
	}

	/**
	 * Creating the surface starts the engine's GL thread, and the 480x800 size is what the
	 * renderer then receives. The middle of this surface is (240, 400).
	 */
	private void giveSurface() {
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, 480, 800);
	}

	/**
	 * Stops the GL thread so that it does not run on into the next test. The engine is null when a
	 * test never called start.
	 */
	@After
	public void destroy() {
		if (engine != null) {
			engine.onDestroy();
		}
	}

	/** Waits for the given number of frames to finish and returns the last. */
	private List<Drawn> frames(final int count) throws InterruptedException {
		// Counts from the number of frames already finished, so earlier frames don't count. Frames
		// that draw nothing are not counted either. The test fails if fewer than count frames
		// finish within 10 seconds. Idling the main looper on each pass lets work that the engine
		// posts there run.
		final int target = engine.getGL().frames() + count;
		final long end = System.currentTimeMillis() + 10000;
		while (engine.getGL().frames() < target) {
			assertTrue("no frames drawn", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return engine.getGL().lastFrame();
	}

	private void set(final String key, final Object value) {
		final SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes the value before returning, unlike apply.
		editor.commit();
	}

	/** What a rectangle shows, told by its crop rectangle. */
	private static String kind(final Drawn drawn) {
		// The fourth value of the bound texture's crop rectangle tells the layers apart. Any value
		// not listed here counts as rain, so a texture for a new layer would be counted as rain.
		switch (drawn.crop[3]) {
		case -648:
			return "scene";
		case -1023:
			return "ground";
		case -210:
			return "mist";
		case -59:
			return "wisp";
		default:
			return "rain";
		}
	}

	private static int count(final List<Drawn> frame, final String kind) {
		int count = 0;
		for (final Drawn drawn : frame) {
			count += kind.equals(kind(drawn)) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Merges each run of the same kind into a single name. For example, scene, wisp, wisp, rain,
	 * rain gives "scene wisp rain".
	 */
	private static String layers(final List<Drawn> frame) {
		final StringBuilder layers = new StringBuilder();
		for (final Drawn drawn : frame) {
			if (!layers.toString().endsWith(kind(drawn))) {
				layers.append(layers.length() > 0 ? " " : "").append(kind(drawn));
			}
		}
		return layers.toString();
	}

	private static Drawn first(final List<Drawn> frame, final String kind) {
		for (final Drawn drawn : frame) {
			if (kind.equals(kind(drawn))) {
				return drawn;
			}
		}
		throw new AssertionError("no " + kind + " drawn");
	}

	/**
	 * Each event uses the same time for down time and event time, and passes a meta state of 0.
	 */
	private void touch(final int action, final float x, final float y, final long later) {
		time += later;
		engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/**
	 * A vertical fling at x = 240: it goes down a second after the last event, moves to the
	 * midpoint 20 ms later and lifts 20 ms after that. For example, 600 to 200 passes through 400
	 * and moves up the screen.
	 */
	private void fling(final float fromY, final float toY) {
		touch(MotionEvent.ACTION_DOWN, 240, fromY, 1000);
		touch(MotionEvent.ACTION_MOVE, 240, (fromY + toY) / 2, 20);
		touch(MotionEvent.ACTION_UP, 240, toY, 20);
	}

	/** Waits for the engine to save the value under the key. */
	private void saved(final String key, final String value) throws InterruptedException {
		// Polls for at most 100 frames, so the engine has time to save the value from its own
		// thread before the assertion.
		for (int i = 0; i < 100 && !value.equals(preferences.getString(key, null)); i++) {
			frames(1);
		}
		assertEquals(value, preferences.getString(key, null));
	}

	/** The mean distance of the wisps drawn in the next frames from the middle of the surface. */
	private double meanWispDistance(final int frameCount) throws InterruptedException {
		double sum = 0;
		int wisps = 0;
		for (int i = 0; i < frameCount; i++) {
			for (final Drawn drawn : frames(1)) {
				if ("wisp".equals(kind(drawn))) {
					// This measures from each rectangle's x and y to (240, 400). If no wisp is
					// drawn, sum / wisps is 0 / 0, which is NaN, and any comparison made with it
					// fails.
					sum += Math.hypot(drawn.x - 240, drawn.y - 400);
					wisps++;
				}
			}
		}
		return sum / wisps;
	}

	@Test
	public void drawsTheSceneThenTheLayersBehindAndInFrontOfTheGround() throws InterruptedException {
		set("wisp_amount", "Too Many");
		start();
		List<Drawn> frame = frames(1);
		final Drawn scene = frame.get(0);
		assertEquals("scene", kind(scene));
		// The first rectangle of each frame is the scene, and it covers the whole 480x800 surface.
		assertEquals(0f, scene.x, 0f);
		assertEquals(0f, scene.y, 0f);
		assertEquals(480f, scene.width, 0f);
		assertEquals(800f, scene.height, 0f);
		for (int i = 0; i < 500 && !(layers(frame).startsWith("scene wisp") && layers(frame).contains("ground wisp")); i++) {
			frame = frames(1);
		}
		assertEquals("scene wisp rain mist ground wisp rain mist", layers(frame));
	}

	@Test
	public void settingsApplyToTheNextFrames() throws InterruptedException {
		set("draw_wisps", false);
		start();
		assertEquals(120, count(frames(1), "rain"));
		set("rain_amount", "Hurricane");
		assertEquals(400, count(frames(2), "rain"));
		set("rain_amount", "None");
		assertEquals(0, count(frames(2), "rain"));
		set("draw_top_mist", false);
		// With the top mist off, the last layers are mist and then ground. The only mist still
		// drawn comes before the ground, and nothing is drawn after the ground.
		assertTrue(layers(frames(2)).endsWith("mist ground"));
		set("draw_bottom_mist", false);
		assertEquals(0, count(frames(2), "mist"));
	}

	/** The positions along the scroll at which the mist's tiles go, a fifth of a period in. */
	private static List<Float> tiles(final ScrollDirection direction) {
		final List<Float> tiles = new ArrayList<Float>();
		final boolean vertical = direction == ScrollDirection.UP || direction == ScrollDirection.DOWN;
		// A proxy GL that records the x argument of every call, or the y argument when the scroll
		// is vertical, for a 50x50 tile in a 100x100 view.
		final GL10 gl = (GL10) Proxy.newProxyInstance(WallpaperTest.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11Ext.class },
				(proxy, method, args) -> tiles.add((Float) args[vertical ? 1 : 0]));
		final Sprite sprite = new Sprite(0);
		sprite.scaledWidth = 50;
		sprite.scaledHeight = 50;
		final TiledScroller scroller = new TiledScroller();
		scroller.setViewSize(100, 100);
		scroller.drawTiles(gl, sprite, direction, 1000, 0, 200);
		return tiles;
	}

	@Test
	public void verticalMistTilesMoveAsFarAsHorizontalOnesAndCoverTheView() {
		// Tiles step by 50, the tile size, and a fifth of 50 is 10. Right and Up start at -50 + 10
		// = -40, and Left and Down start at -10. The vertical cases add a fourth tile (110 or
		// 140), so that tiles reach past the view's 100-pixel edge.
		assertEquals(Arrays.asList(-40f, 10f, 60f), tiles(ScrollDirection.RIGHT));
		assertEquals(Arrays.asList(-40f, 10f, 60f, 110f), tiles(ScrollDirection.UP));
		assertEquals(Arrays.asList(-10f, 40f, 90f), tiles(ScrollDirection.LEFT));
		assertEquals(Arrays.asList(-10f, 40f, 90f, 140f), tiles(ScrollDirection.DOWN));
	}

	@Test
	public void aHeldFingerDrawsTheWispsTowardIt() throws InterruptedException {
		set("wisp_amount", "Too Many");
		start();
		// Twenty frames let the wisps spread out before the free distance is measured. The finger
		// then goes down at the middle and is never lifted, and after 20 more frames the wisps
		// must be at least 20% closer.
		frames(20);
		final double free = meanWispDistance(20);
		touch(MotionEvent.ACTION_DOWN, 240, 400, 0);
		frames(20);
		assertTrue(meanWispDistance(20) < 0.8 * free);
	}

	@Test
	public void verticalFlingsStepTheRainAndSaveIt() throws InterruptedException {
		start();
		// With swipe_rain off, a fling changes neither the drawn rain (the default 120) nor the
		// file. With it on, an upward fling steps to Lots (180) and a downward one steps back to
		// Drizzle (120).
		fling(600, 200);
		assertEquals(120, count(frames(2), "rain"));
		assertEquals(null, preferences.getString("rain_amount", null));
		set("swipe_rain", true);
		fling(600, 200);
		saved("rain_amount", "Lots");
		assertEquals(180, count(frames(2), "rain"));
		fling(200, 600);
		saved("rain_amount", "Drizzle");
		assertEquals(120, count(frames(2), "rain"));
	}

	@Test
	public void doubleTapsCycleTheBackgroundAndSaveIt() throws InterruptedException {
		set("doubletap_background", true);
		start();
		// The default Bog Day scene's crop starts at 511.
		Drawn scene = frames(1).get(0);
		assertEquals(511, scene.crop[0]);
		final String[] backgrounds = { "Bog Night", "Forest", "Marsh", "Bog Day" };
		final int[] halves = { 0, 0, 511, 511 };
		final boolean[] textureSwapped = { false, true, false, true };
		for (int i = 0; i < backgrounds.length; i++) {
			// Each double tap is two down and up pairs at (100, 100), 100 ms apart, and a second
			// after the previous tap. Each tap moves on to the next background in the array and
			// saves it. The scene's crop start and whether its texture changed must match the
			// arrays at the same index.
			touch(MotionEvent.ACTION_DOWN, 100, 100, 1000);
			touch(MotionEvent.ACTION_UP, 100, 100, 50);
			touch(MotionEvent.ACTION_DOWN, 100, 100, 100);
			touch(MotionEvent.ACTION_UP, 100, 100, 50);
			saved("background", backgrounds[i]);
			final Drawn next = frames(2).get(0);
			assertEquals(backgrounds[i], halves[i], next.crop[0]);
			assertEquals(backgrounds[i], textureSwapped[i], next.texture != scene.texture);
			scene = next;
		}
	}

	@Test
	public void scrollingShiftsThePortraitGround() throws InterruptedException {
		start();
		// xPixels goes from 0 to -480 with an offset step of 0.25. The ground must move left by
		// (800 - 480) / 2 = 160 pixels.
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		final float first = first(frames(2), "ground").x;
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -480, 0);
		assertEquals(first - (800 - 480) / 2, first(frames(2), "ground").x, 0f);
	}

	@Test
	public void aDestroyedSurfaceStopsDrawingAndANewOneLoadsTheTexturesAgain() throws InterruptedException {
		start();
		final int texture = frames(1).get(0).texture;
		// Destroying the surface joins the GL thread, so the frame count must stay the same
		// through the 200 ms that follow.
		engine.onSurfaceDestroyed(holder);
		final int stopped = engine.getGL().frames();
		Thread.sleep(200);
		assertEquals(stopped, engine.getGL().frames());
		giveSurface();
		// A new surface loads the textures again, and since texture names are never reused, the
		// scene's name must differ.
		assertNotEquals(texture, frames(2).get(0).texture);
		// After onDestroy no frames are drawn. The later call in destroy finds no thread to stop.
		engine.onDestroy();
		final int ended = engine.getGL().frames();
		Thread.sleep(200);
		assertEquals(ended, engine.getGL().frames());
	}
}
