/*
 * Stand-in for the GL wallpaper library's service, which no registry serves: a WallpaperService
 * whose engines are GLEngines, each drawing its Renderer on a GL thread of its own.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public abstract class GLWallpaperService extends WallpaperService {
	/** What an engine draws with. */
	public interface Renderer extends GLSurfaceView.Renderer {
	}

	/**
	 * A WallpaperService.Engine that drives its renderer on a GL thread of its own. The thread
	 * starts with the surface and calls onSurfaceCreated, then onSurfaceChanged on each size change;
	 * it runs queued tasks before the next frame and calls onDrawFrame frame after frame while the
	 * wallpaper is visible (the renderer paces itself). It stops when the surface or the engine is
	 * destroyed. In place of EGL and the GPU it draws into a GLStandIn.
	 */
	public static class GLEngine extends WallpaperService.Engine {
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private final GLStandIn standIn = new GLStandIn();
		private final ArrayList<Runnable> tasks = new ArrayList<Runnable>();
		private Renderer renderer;
		private Thread thread;
		private boolean continuous;
		private boolean visible;
		private boolean sizeChanged;
		private int width;
		private int height;

		public GLEngine(final GLWallpaperService service) {
			service.super();
		}

		/** Sets the renderer that the GL thread drives. */
		public final void setRenderer(final Renderer newRenderer) {
			renderer = newRenderer;
		}

		/** With RENDERMODE_CONTINUOUSLY, draws frame after frame while the wallpaper is visible. */
		public final void setRenderMode(final int renderMode) {
			synchronized (tasks) {
				continuous = renderMode == RENDERMODE_CONTINUOUSLY;
				tasks.notifyAll();
			}
		}

		/** Queues a task that runs on the GL thread before the next frame. */
		public final void queueEvent(final Runnable task) {
			synchronized (tasks) {
				tasks.add(task);
				tasks.notifyAll();
			}
		}

		/** The GL stand-in this engine draws into. */
		public final GLStandIn getGL() {
			return standIn;
		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			stopThread();
			final Thread started = new Thread(new Runnable() {
				@Override
				public void run() {
					drive();
				}
			}, "GLThread");
			synchronized (tasks) {
				thread = started;
			}
			started.start();
		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int newWidth, final int newHeight) {
			super.onSurfaceChanged(holder, format, newWidth, newHeight);
			synchronized (tasks) {
				width = newWidth;
				height = newHeight;
				sizeChanged = true;
				tasks.notifyAll();
			}
		}

		@Override
		public void onVisibilityChanged(final boolean newVisible) {
			super.onVisibilityChanged(newVisible);
			synchronized (tasks) {
				visible = newVisible;
				tasks.notifyAll();
			}
		}

		@Override
		public void onSurfaceDestroyed(final SurfaceHolder holder) {
			stopThread();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			stopThread();
			super.onDestroy();
		}

		private void stopThread() {
			final Thread running;
			synchronized (tasks) {
				running = thread;
				thread = null;
				tasks.notifyAll();
			}
			if (running != null) {
				try {
					running.join();
				} catch (final InterruptedException exception) {
					Thread.currentThread().interrupt();
				}
			}
		}

		private boolean canDraw() {
			return visible && continuous && width > 0 && height > 0;
		}

		private void drive() {
			standIn.makeCurrent();
			renderer.onSurfaceCreated(standIn.context(), null);
			while (true) {
				int changedWidth = 0;
				int changedHeight = 0;
				synchronized (tasks) {
					while (thread == Thread.currentThread() && tasks.isEmpty() && !sizeChanged && !canDraw()) {
						try {
							tasks.wait();
						} catch (final InterruptedException exception) {
							return;
						}
					}
					if (thread != Thread.currentThread()) {
						return;
					}
					if (sizeChanged) {
						sizeChanged = false;
						changedWidth = width;
						changedHeight = height;
					}
				}
				if (changedWidth > 0 && changedHeight > 0) {
					renderer.onSurfaceChanged(standIn.context(), changedWidth, changedHeight);
				}
				final Runnable[] queued;
				final boolean draw;
				synchronized (tasks) {
					queued = tasks.toArray(new Runnable[0]);
					tasks.clear();
					draw = canDraw();
				}
				for (final Runnable task : queued) {
					task.run();
				}
				if (draw) {
					renderer.onDrawFrame(standIn.context());
					standIn.finishFrame();
				}
			}
		}
	}
}
