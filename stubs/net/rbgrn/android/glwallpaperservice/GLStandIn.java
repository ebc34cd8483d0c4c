/*
 * Plain stand-in for EGL and the GPU, made by GLWallpaperService.GLEngine for each engine. It
 * implements GL10, GL11 and GL11Ext through a proxy, answers GL_NO_ERROR, hands out texture names
 * and keeps each texture's crop rectangle. The rectangles drawn with glDrawTexfOES are kept per
 * frame, so the last finished frame shows what was drawn. As with a real context, calls from any
 * thread but the GL thread do nothing.
 */
package net.rbgrn.android.glwallpaperservice;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GLStandIn implements InvocationHandler {
	/** One rectangle drawn with glDrawTexfOES: the bound texture, its crop rectangle and where it went. */
	public static final class Drawn {
		public final int texture;
		public final int[] crop;
		public final float x;
		public final float y;
		public final float width;
		public final float height;

		Drawn(final int texture, final int[] crop, final Object[] args) {
			this.texture = texture;
			this.crop = crop;
			this.x = (Float) args[0];
			this.y = (Float) args[1];
			this.width = (Float) args[3];
			this.height = (Float) args[4];
		}
	}

	private final GL10 context = (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);
	private final HashMap<Integer, int[]> crops = new HashMap<Integer, int[]>();
	private ArrayList<Drawn> drawing = new ArrayList<Drawn>();
	private volatile List<Drawn> lastFrame = Collections.emptyList();
	private volatile int frames;
	private volatile Thread owner;
	private int nextTexture = 1;
	private int bound;

	GL10 context() {
		return context;
	}

	void makeCurrent() {
		owner = Thread.currentThread();
	}

	/** Ends a frame: one that drew anything becomes the last finished frame. */
	void finishFrame() {
		if (!drawing.isEmpty()) {
			lastFrame = Collections.unmodifiableList(drawing);
			drawing = new ArrayList<Drawn>();
			frames++;
		}
	}

	/** The rectangles of the last finished frame, in the order drawn. */
	public List<Drawn> lastFrame() {
		return lastFrame;
	}

	/** How many frames have been finished. */
	public int frames() {
		return frames;
	}

	@Override
	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		if (Thread.currentThread() == owner) {
			switch (method.getName()) {
			case "glGenTextures":
				final int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					names[(Integer) args[2] + i] = nextTexture++;
				}
				break;
			case "glBindTexture":
				bound = (Integer) args[1];
				break;
			case "glTexParameteriv":
				if ((Integer) args[1] == GL11Ext.GL_TEXTURE_CROP_RECT_OES) {
					final int offset = (Integer) args[3];
					crops.put(bound, Arrays.copyOfRange((int[]) args[2], offset, offset + 4));
				}
				break;
			case "glDrawTexfOES":
				drawing.add(new Drawn(bound, crops.get(bound), args));
				break;
			default:
				break;
			}
		}
		final Class<?> type = method.getReturnType();
		return type == int.class ? Integer.valueOf(GL10.GL_NO_ERROR) : type == boolean.class ? Boolean.FALSE : null;
	}
}
