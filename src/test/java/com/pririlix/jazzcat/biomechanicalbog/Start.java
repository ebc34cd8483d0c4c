/*
 * Starts the app under Robolectric, which plays the Android system's part: it launches
 * BiomechanicalBog and prints the dialog, then creates the wallpaper service, gives its engine a
 * 480x800 surface through the Engine's own callbacks, lets it draw for a moment, prints what the
 * last frame drew and destroys the surface and the engine. Run by name: mvn test -Dtest=Start
 */
package com.pririlix.jazzcat.biomechanicalbog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.SurfaceHolder;

import net.rbgrn.android.glwallpaperservice.GLStandIn;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws InterruptedException {
		Robolectric.setupActivity(BiomechanicalBog.class);
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("Dialog \"" + shadowOf(dialog).getTitle() + "\" with buttons ["
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
				+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

		final GLWallpaperService.GLEngine engine = (GLWallpaperService.GLEngine) Robolectric
				.setupService(BiomechanicalBogWallpaperService.class).onCreateEngine();
		final SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, 480, 800);
		engine.onVisibilityChanged(true);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		final List<GLStandIn.Drawn> frame = engine.getGL().lastFrame();
		System.out.println(engine.getGL().frames() + " frames drawn; the last drew " + frame.size() + " rectangles:");
		for (int i = 0; i < frame.size(); i++) {
			final GLStandIn.Drawn first = frame.get(i);
			int count = 1;
			while (i + 1 < frame.size() && frame.get(i + 1).texture == first.texture
					&& Arrays.equals(frame.get(i + 1).crop, first.crop)) {
				count++;
				i++;
			}
			System.out.println("  texture " + first.texture + " crop " + Arrays.toString(first.crop) + ": " + count
					+ " from (" + first.x + ", " + first.y + ") size " + first.width + "x" + first.height);
		}
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		System.out.println("Surface and engine destroyed after " + engine.getGL().frames() + " frames");
	}
}
