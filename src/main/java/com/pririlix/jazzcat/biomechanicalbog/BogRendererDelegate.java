/*
 * Draws an OpenGL ES bog wallpaper: a background half, animated wisps, falling rain, two scrolling
 * mist bands and a ground layer, throttled to a chosen frame rate. onSurfaceChanged builds two
 * sprites from texture sheets, sets up a 2D projection and scatters drops and wisps; onDrawFrame
 * then advances and draws them in back-to-front order. onPreferenceChanged maps string preferences
 * to the fields the draw loop reads, and the static next methods and decreaseRain step a setting,
 * reapply it and start a SavePreferencesTask. Background changes flow through texturesSwapped and
 * texturesDirty, which decide whether bogScene's texture is replaced at once or the layers are
 * rebuilt on the next surface change.
 */
package com.pririlix.jazzcat.biomechanicalbog;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLU;
import android.view.GestureDetector;
import android.view.MotionEvent;
import com.pririlix.wallpaper.Alignment;
import com.pririlix.wallpaper.FrameSequence;
import com.pririlix.wallpaper.Placement;
import com.pririlix.wallpaper.RendererCallbacks;
import com.pririlix.wallpaper.ScrollDirection;
import com.pririlix.wallpaper.SizeMode;
import com.pririlix.wallpaper.Sprite;
import com.pririlix.wallpaper.TextureLoadException;
import com.pririlix.wallpaper.Ticker;
import com.pririlix.wallpaper.TiledScroller;
import com.pririlix.wallpaper.WallpaperRenderer;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the bog wallpaper.
 * <p>
 * The rendering is organized into two sprites, bogScene and groundScene.
 * Each frame draws the bog scene, the wisps and rain behind the ground, the
 * bottom mist, the ground scene, and then the wisps, rain and top mist in
 * front of the ground.
 * <p>
 * The "Bog Day" and "Bog Night" backgrounds use the "background" texture,
 * "Forest" and "Marsh" use "background_2"; the ground always uses "tree".
 */
public final class BogRendererDelegate implements RendererCallbacks {

	/**
	 * Selected background; set by onPreferenceChanged and nextBackground and turned into a scene
	 * half and texture set by updateBackground.
	 */
	BackgroundType background = BackgroundType.BOG_DAY;

	/**
	 * Index 0 is loaded into groundScene and index 1 into bogScene by onSurfaceChanged.
	 */
	private static final int[] bogTextureIds = { R.drawable.tree,
			R.drawable.background };

	/**
	 * Shares index 0 with bogTextureIds, so switching texture sets only needs bogScene's texture
	 * replaced, which is all updateBackground does.
	 */
	private static final int[] forestAndMarshTextureIds = { R.drawable.tree,
			R.drawable.background_2 };

	private Ticker log;
	/**
	 * Used to disable its logging in the constructor and to turn touch delivery on or off at the
	 * end of onPreferenceChanged.
	 */
	private WallpaperRenderer renderer;

	/**
	 * Holds every placement except the ground: scene halves 0 and 1, mist waves 2, rain drops 3 to
	 * 7, wisps 8 to 39 and mirrored mist 40. It is null after onDestroy drops dirty layers until
	 * onSurfaceChanged rebuilds it.
	 */
	private Sprite bogScene;
	/**
	 * Placement 0 is used in portrait and placement 1 in landscape.
	 */
	private Sprite groundScene;

	/**
	 * Recomputed from the view height on each surface change and frame; 210 is the source height
	 * of the mist-wave placement, so a scale of 1 draws it at its texture size.
	 */
	private float bottomMistScale;
	private float topMistScale;

	RainSpeed rainSpeed = RainSpeed.MEDIUM;
	RainAmount rainAmount = RainAmount.DRIZZLE;

	/**
	 * Ground first, then bog scene; an empty list tells onSurfaceChanged to build both sprites
	 * from scratch.
	 */
	private ArrayList<Sprite> sceneLayers = new ArrayList<Sprite>();

	Context context;
	/**
	 * Reset on every surface change; mist scrolling is timed from it.
	 */
	private long frameBaseTime = System.currentTimeMillis();

	/**
	 * While false, onDrawFrame only calls reloadTextures and draws nothing, so a failed load is
	 * retried every frame.
	 */
	private boolean texturesLoaded = false;

	/**
	 * Cleared at the start of onSurfaceChanged and in onDestroy, set at the end of
	 * onSurfaceChanged; onDrawFrame does nothing while it is false.
	 */
	private boolean initialized;

	/**
	 * Last touch position in view coordinates from ACTION_DOWN or ACTION_MOVE; the wisp code flips
	 * the y value with height minus touchY before comparing it to wisp positions.
	 */
	private float touchX;
	private float touchY;
	
	/**
	 * Start of the swipeDuration window in which the pull on wisps fades out after release.
	 */
	private long lastTouchUpTime;
	
	private boolean touching = false;

	/**
	 * One scroller is shared by both mist bands, so onDrawFrame resets its offset each frame
	 * before the bottom band and sets a y offset only for the top band.
	 */
	private TiledScroller mist = new TiledScroller();

	private int fps = 24;

	private long currentTime;

	/**
	 * Integer milliseconds per frame: 1000 / 24 gives 41. onPreferenceChanged recomputes it
	 * whenever fps changes.
	 */
	private long frameInterval = 1000L / fps;

	private float timeDelta;

	/**
	 * Passed to TiledScroller.drawTiles; the presets in onPreferenceChanged pair larger numbers
	 * with slower labels. These starting values match none of those presets and last only until
	 * preferences are read.
	 */
	private int bottomMistSpeed = 25684;
	private int topMistSpeed = 34224;

	/**
	 * True if the textures for the active background are different than what
	 * is already loaded.
	 */
	private boolean texturesDirty = false;

	/**
	 * True when width exceeds height; picks ground placement 1 and the larger mist scales.
	 */
	private boolean wideScreen;

	/**
	 * The texture pair the sprites are built or reloaded from; updateBackground points it at one
	 * of the two static arrays.
	 */
	private int[] currentTextures = bogTextureIds;

	private boolean drawTopMist = true;

	private boolean drawBottomMist = true;

	private boolean trackWisps = true;

	/**
	 * Starting directions, replaced once onPreferenceChanged reads the scroll direction
	 * preferences.
	 */
	private ScrollDirection topMistDirection = ScrollDirection.RIGHT;

	private ScrollDirection bottomMistDirection = ScrollDirection.LEFT;

	// 0 draws the bog scene's right half (placement 1), 1 its left half (placement 0)
	private int sceneHalf = 0;

	/**
	 * False only for RainAmount.NONE; when false, rain is neither moved nor drawn.
	 */
	boolean rainEnabled = true;
	
	/**
	 * Shifts the portrait ground horizontally in onDrawFrame; 0.5 leaves it centred.
	 */
	private float horizon = 0.5f;

	/**
	 * At most 100, the size of the wisp arrays. The first three quarters are drawn behind the
	 * ground and the rest in front.
	 */
	private int wispCount = 60;
	/**
	 * Per wisp: x, y and a draw scale between 0.8 and 2.8.
	 */
	private float wispPositions[][] = new float[100][3];
	/**
	 * When each wisp's animation starts; a time in the future keeps the wisp hidden until then.
	 */
	private long wispTimes[] = new long[100];
	/**
	 * Per drop: x, y and a length factor starting between 0 and 3. The 400 rows match the largest
	 * rainDropCount, HURRICANE.
	 */
	private float rainDrops[][] = new float[400][3];
	private Random random = new Random();
	/**
	 * Fraction of the view height a front drop moves per frame, already scaled to the current fps
	 * by applyRainSpeed.
	 */
	private float rainFall = 0.03F;
	private int rainDropCount = 150;
	/**
	 * Set only for RainSpeed.INTENSE; the drops are then rescattered each frame instead of moved.
	 */
	private boolean rainBurst = false;
	private boolean drawWisps = true;
	/**
	 * Upper bound in milliseconds of the random wait before a finished wisp starts again at a new
	 * spot.
	 */
	private int wispLifetime = 15000;
	/**
	 * After a touch ends, wisps keep being pulled for this many milliseconds with a linearly
	 * fading strength.
	 */
	private int swipeDuration = 1500;
	private float swipeStrength = 0.03f;
	/**
	 * Index of the wisp FrameSequence in bogScene, in the order they are added: 0 green, 1 yellow,
	 * 2 blue, 3 white.
	 */
	private int wispColor = 0;

	private GestureDetector gestureDetector;

	/**
	 * True while the "background_2" texture is in use.
	 */
	private boolean texturesSwapped = false;

	/**
	 * Set from the swipe_rain preference; enables the gesture detector.
	 */
	boolean swipeRain = false;

	/**
	 * Set from the doubletap_background preference; enables the gesture
	 * detector.
	 */
	boolean doubleTapBackground = false;

	/**
	 * The renderer must be a BogRenderer, or the cast below throws ClassCastException.
	 */
	public BogRendererDelegate( final Context context,
			final WallpaperRenderer renderer ) {
		this.context = context;
		this.renderer = renderer;
		log = new Ticker( "BiomechanicalBogRendererDelegate" );

		( (BogRenderer) renderer ).disableLogging();

		// gestures for swiping and double tapping
		gestureDetector = new GestureDetector( new FlingGestureListener( this ) );
		// Both gesture listeners get this delegate; onTouchEvent only feeds them events while
		// swipeRain or doubleTapBackground is set.
		gestureDetector.setOnDoubleTapListener( new DoubleTapGestureListener(
				this ) );

	}

	/**
	 * Moves drops in the range start inclusive to end exclusive by lowering y by fallSpeed, and
	 * multiplies each length factor by fade, a value just above 1, so drops lengthen as they fall.
	 */
	private void updateRain( final int start, final int end,
			final float fallSpeed, final float fade, final int viewWidth,
			final int viewHeight ) {
		for ( int i = start; i < end; i++ ) {
			rainDrops[i][1] -= fallSpeed;
			rainDrops[i][2] *= fade;

			// Wrapping adds the view height to the overshoot: with a height of 800, a drop at y
			// -80 moves to 720 with a new x and length factor.
			if ( rainDrops[i][1] < -75 ) {
				// the drop left the view; respawn it at the opposite edge
				rainDrops[i][0] = random.nextFloat() * viewWidth;
				rainDrops[i][1] = viewHeight + rainDrops[i][1];
				rainDrops[i][2] = 3.0F * random.nextFloat();
			}
		}
	}

	/**
	 * onSurfaceChanged calls this with 400 so every slot holds a valid drop whatever count is
	 * chosen later; the INTENSE speed calls it each frame with the current count.
	 */
	private void initRain( final int rainDropCount, final int viewWidth,
			final int viewHeight ) {
		for ( int i = 0; i < rainDropCount; i++ ) {
			rainDrops[i][0] = random.nextFloat() * viewWidth;
			rainDrops[i][1] = random.nextFloat() * viewHeight;
			rainDrops[i][2] = 3.0F * random.nextFloat();
		}
	}

	/**
	 * Reloads every layer that is not loaded and invalidates the others.
	 */
	private synchronized void reloadTextures( final GL10 gl ) {
		// Set optimistically; any layer that throws sets it back to false so onDrawFrame tries
		// again on the next frame.
		this.texturesLoaded = true;
		for ( final Sprite layer : sceneLayers ) {
			try {
				if ( !layer.loaded )
					layer.reload( gl, context );
				else
					layer.invalidate();
			} catch ( final TextureLoadException exception ) {
				this.texturesLoaded = false;
				exception.printStackTrace();
			}
		}
	}

	/**
	 * @param deferLoad
	 *            If true, just update the texture ID, <em>do not</em> load the
	 *            new texture. Defer that until onSurfaceChanged().
	 */
	private synchronized void updateBackground( final boolean deferLoad ) {

		switch ( background ) {
		case BOG_DAY: {
			sceneHalf = 0;

			if ( texturesSwapped ) {
				this.currentTextures = bogTextureIds;
				this.texturesDirty = true;
				texturesSwapped = false;
			}

			texturesSwapped = false;

			break;
		}
		case BOG_NIGHT: {
			sceneHalf = 1;

			if ( texturesSwapped ) {
				this.currentTextures = bogTextureIds;
				this.texturesDirty = true;
			}

			texturesSwapped = false;

			break;
		}
		case FOREST: {
			sceneHalf = 1;

			if ( !texturesSwapped ) {
				this.currentTextures = forestAndMarshTextureIds;
				this.texturesDirty = true;
			}

			texturesSwapped = true;

			break;
		}
		case MARSH: {
			sceneHalf = 0;
			if ( !texturesSwapped ) {
				this.currentTextures = forestAndMarshTextureIds;
				this.texturesDirty = true;

			}

			texturesSwapped = true;

			break;
		}
		}

		// With deferLoad true the dirty flag is kept, and the next onSurfaceChanged calls
		// onDestroy, which drops the layers and rebuilds them from currentTextures.
		if ( !deferLoad && this.texturesDirty ) {
			// Clearing texturesLoaded makes the next onDrawFrame call reloadTextures instead of
			// drawing.
			this.texturesLoaded = false;

			// only the bog scene texture changes; it is reloaded on the next
			// onDrawFrame()
			bogScene.deleteTexture();
			bogScene.setResourceId( currentTextures[1] );

			this.texturesDirty = false;
		}
	}
	
	/**
	 * Hands this delegate to a new SavePreferencesTask and executes it; every step method below
	 * ends with this call.
	 */
	final void startReload() {
		final SavePreferencesTask task = new SavePreferencesTask( this );
		task.execute( (Void) null );
	}
	
	/**
	 * Every count is within the 400 rows of rainDrops. NONE leaves rainDropCount untouched, so the
	 * next amount replaces it anyway.
	 */
	final void applyRainAmount() {
		switch ( rainAmount ) {
		case NONE:
			// no rain
			rainEnabled = false;
			break;
		case DROPS:
			// faint rain
			rainDropCount = 60;
			rainEnabled = true;
			break;
		case DRIZZLE:
			// drizzle rain
			rainDropCount = 120;
			rainEnabled = true;
			break;
		case LOTS:
			// lots of rain
			rainDropCount = 180;
			rainEnabled = true;
			break;
		case DOWNPOUR:
			// heavy rain
			rainDropCount = 240;
			rainEnabled = true;
			break;
		case TORRENTIAL:
			// torrential rain
			rainDropCount = 300;
			rainEnabled = true;
			break;
		case HURRICANE:
			// hurricane rain
			rainDropCount = 400;
			rainEnabled = true;
			break;
		default:
			// do nothing
			break;
		}
	}
	
	/**
	 * For every case but INTENSE, rainFall is overwritten before the fps scaling below, so
	 * repeated calls do not compound. At 30 fps, FAST gives 0.08 × 24 / 30 = 0.064 of the height
	 * per frame. It must run again whenever fps changes, as onPreferenceChanged does.
	 */
	final void applyRainSpeed() {
		rainBurst = false;

		switch ( rainSpeed ) {
		case SLOW:
			// super slow rain, gentle pat pats
			this.rainFall = 0.025F;
			break;
		case MEDIUM:
			rainFall = 0.045F;
			break;
		case FAST:
			rainFall = 0.08F;
			break;
		case FASTER:
			rainFall = 0.12F;
			break;
		case FASTEST:
			rainFall = 0.15F;
			break;
		case INTENSE:
			// the rain is scattered anew every frame instead of falling
			rainBurst = true;
			break;
		default:
			// do nothing
			break;
		}

		// normalize the speed to 24fps
		rainFall *= 24f / fps;
	}

	/**
	 * Switches to the next rain speed, then starts a SavePreferencesTask.
	 */
	static void nextRainSpeed( final BogRendererDelegate renderer ) {
		// INTENSE wraps to SLOW, so repeated calls cycle through all six speeds.
		switch ( renderer.rainSpeed ) {
		case SLOW:
			renderer.rainSpeed = RainSpeed.MEDIUM;
			break;
		case MEDIUM:
			renderer.rainSpeed = RainSpeed.FAST;
			break;
		case FAST:
			renderer.rainSpeed = RainSpeed.FASTER;
			break;
		case FASTER:
			renderer.rainSpeed = RainSpeed.FASTEST;
			break;
		case FASTEST:
			renderer.rainSpeed = RainSpeed.INTENSE;
			break;
		case INTENSE:
			renderer.rainSpeed = RainSpeed.SLOW;
			break;
		default:
			break;
		}
		renderer.applyRainSpeed();
		renderer.startReload();
	}

	/**
	 * Switches to the next rain amount, then starts a SavePreferencesTask.
	 */
	static void nextRainAmount( final BogRendererDelegate renderer ) {
		// HURRICANE wraps to NONE, so repeated calls cycle through all seven amounts.
		switch ( renderer.rainAmount ) {
		case NONE:
			renderer.rainAmount = RainAmount.DROPS;
			break;
		case DROPS:
			renderer.rainAmount = RainAmount.DRIZZLE;
			break;
		case DRIZZLE:
			renderer.rainAmount = RainAmount.LOTS;
			break;
		case LOTS:
			renderer.rainAmount = RainAmount.DOWNPOUR;
			break;
		case DOWNPOUR:
			renderer.rainAmount = RainAmount.TORRENTIAL;
			break;
		case TORRENTIAL:
			renderer.rainAmount = RainAmount.HURRICANE;
			break;
		case HURRICANE:
			renderer.rainAmount = RainAmount.NONE;
			break;
		default:
			break;
		}
		renderer.applyRainAmount();
		renderer.startReload();
	}

	/**
	 * Switches to the previous rain amount, then starts a SavePreferencesTask.
	 */
	final void decreaseRain() {
		// NONE has no case and stays NONE; the amount is still reapplied and saved.
		switch ( rainAmount ) {
		case DROPS:
			rainAmount = RainAmount.NONE;
			break;
		case DRIZZLE:
			rainAmount = RainAmount.DROPS;
			break;
		case LOTS:
			rainAmount = RainAmount.DRIZZLE;
			break;
		case DOWNPOUR:
			rainAmount = RainAmount.LOTS;
			break;
		case TORRENTIAL:
			rainAmount = RainAmount.DOWNPOUR;
			break;
		case HURRICANE:
			rainAmount = RainAmount.TORRENTIAL;
			break;
		default:
			break;
		}
		applyRainAmount();
		startReload();
	}

	/**
	 * Switches to the next background and loads its texture, then starts a
	 * SavePreferencesTask.
	 */
	static void nextBackground( final BogRendererDelegate renderer ) {
		// MARSH wraps to BOG_DAY. The texture switch is applied at once rather than deferred, so
		// the surface must already have been set up.
		switch ( renderer.background ) {
		case BOG_DAY:
			renderer.background = BackgroundType.BOG_NIGHT;
			break;
		case BOG_NIGHT:
			renderer.background = BackgroundType.FOREST;
			break;
		case FOREST:
			renderer.background = BackgroundType.MARSH;
			break;
		case MARSH:
			renderer.background = BackgroundType.BOG_DAY;
			break;
		default:
			break;
		}
		renderer.updateBackground( false );
		renderer.startReload();
	}

	@Override
	public final synchronized void onDestroy() {
		this.texturesLoaded = false;
		this.initialized = false;

		// release every layer
		for ( final Sprite layer : sceneLayers ) {
			layer.destroy();
		}

		// if the textures have changed then we need to recreate all of the
		// layers with new textures
		if ( this.texturesDirty ) {
			sceneLayers.clear();

			bogScene = null;
			groundScene = null;

			this.texturesDirty = false;
		}
	}

	public final void setHorizon( final float horizon ) { this.horizon = horizon; }

	@Override
	public final synchronized void onSurfaceChanged( final int width,
			final int height, final GL10 gl ) {

		this.initialized = false;

		this.wideScreen = width > height;

		if ( this.texturesDirty )
			onDestroy();

		if ( sceneLayers.size() == 0 ) {
			this.texturesLoaded = true;
			// Placements are added in index order, and onDrawFrame selects them by those indexes.
			groundScene = new Sprite( 2 );
			try {
				// portrait placement
				Placement placement = new Placement();
				placement.offsetX = 0;
				placement.offsetY = 1023;
				placement.sourceWidth = 1023;
				placement.sourceHeight = -1023;
				placement.widthMode = SizeMode.FILL;
				placement.heightMode = SizeMode.MATCH_HEIGHT;
				placement.horizontalAlign = Alignment.CENTER;

				groundScene.addPlacement( placement );


				// landscape placement
				placement = new Placement();
				placement.offsetX = 0;
				placement.offsetY = 973;
				placement.sourceWidth = 1023;
				placement.sourceHeight = -840;
				placement.widthMode = SizeMode.FILL;


				groundScene.addPlacement( placement );
				
				groundScene.loadTexture( gl, context, currentTextures[0] );
			} catch ( final TextureLoadException exception ) {
				this.texturesLoaded = false;
				exception.printStackTrace();
			}



			// Placement indexes follow the order of the addPlacement calls below; onDrawFrame
			// relies on 0 and 1 for the scene halves, 2 for mist and 4 to 7 for rain.
			bogScene = new Sprite( 3 );
			try {
				// bog scene, left half
				Placement placement = new Placement();
				placement.offsetX = 0;
				placement.offsetY = 648;
				placement.sourceWidth = 511;
				placement.sourceHeight = -648;
				placement.widthMode = SizeMode.FILL;
				placement.heightMode = SizeMode.FILL;
				bogScene.addPlacement( placement );

				// bog scene, right half
				placement = new Placement();
				placement.offsetX = 511;
				placement.offsetY = 648;
				placement.sourceWidth = 511;
				placement.sourceHeight = -648;
				placement.widthMode = SizeMode.FILL;
				placement.heightMode = SizeMode.FILL;
				bogScene.addPlacement( placement );



				// mist waves
				placement = new Placement();
				placement.offsetX = 0;
				placement.offsetY = 1023;
				placement.sourceWidth = 1024;
				placement.sourceHeight = -210;
				bogScene.addPlacement( placement );

				// rain drop sprites, placements 3 to 7
				placement = new Placement();
				placement.offsetX = 1021;
				placement.offsetY = 672;
				placement.sourceWidth = 3;
				placement.sourceHeight = -22;
				bogScene.addPlacement( placement );

				placement = new Placement();
				placement.offsetX = 1018;
				placement.offsetY = 672;
				placement.sourceWidth = 3;
				placement.sourceHeight = -22;
				bogScene.addPlacement( placement );

				placement = new Placement();
				placement.offsetX = 1013;
				placement.offsetY = 699;
				placement.sourceWidth = 5;
				placement.sourceHeight = -47;
				bogScene.addPlacement( placement );

				placement = new Placement();
				placement.offsetX = 1008;
				placement.offsetY = 699;
				placement.sourceWidth = 5;
				placement.sourceHeight = -47;
				bogScene.addPlacement( placement );

				placement = new Placement();
				placement.offsetX = 999;
				placement.offsetY = 726;
				placement.sourceWidth = 9;
				placement.sourceHeight = -75;
				bogScene.addPlacement( placement );





				// green wisps
				// placements 8 to 15
				for ( int i = 0; i < 8; i++ ) {
					placement = new Placement();
					placement.offsetX = i * 60;
					placement.offsetY = 710;
					placement.sourceWidth = 60;
					placement.sourceHeight = -59;
					bogScene.addPlacement( placement );
				}

				// Each wisp sequence runs its eight placements from the last down to the first and
				// back up, 15 steps in all. The third argument is 70 for most steps and larger
				// near the turn; green uses 420 at the turn, while the other colours use 350.
				FrameSequence frames = new FrameSequence();

				frames.setFrame( 0, 15, 70 );
				frames.setFrame( 1, 14, 70 );
				frames.setFrame( 2, 13, 70 );
				frames.setFrame( 3, 12, 70 );
				frames.setFrame( 4, 11, 70 );
				frames.setFrame( 5, 10, 70 );
				frames.setFrame( 6, 9, 210 );
				frames.setFrame( 7, 8, 420 );
				frames.setFrame( 8, 9, 140 );
				frames.setFrame( 9, 10, 70 );
				frames.setFrame( 10, 11, 70 );
				frames.setFrame( 11, 12, 70 );
				frames.setFrame( 12, 13, 70 );
				frames.setFrame( 13, 14, 70 );
				frames.setFrame( 14, 15, 70 );
				frames.computeTimes();

				// FrameSequences get indexes 0 to 3 in the order added here, which is what
				// wispColor selects.
				bogScene.addFrame( frames );


				// yellow wisps
				// placements 16 to 23
				for ( int i = 0; i < 8; i++ ) {
					placement = new Placement();
					placement.offsetX = i * 60 + 480;
					placement.offsetY = 710;
					placement.sourceWidth = 60;
					placement.sourceHeight = -59;
					bogScene.addPlacement( placement );
				}



				frames = new FrameSequence();

				frames.setFrame( 0, 23, 70 );
				frames.setFrame( 1, 22, 70 );
				frames.setFrame( 2, 21, 70 );
				frames.setFrame( 3, 20, 70 );
				frames.setFrame( 4, 19, 70 );
				frames.setFrame( 5, 18, 70 );
				frames.setFrame( 6, 17, 210 );
				frames.setFrame( 7, 16, 350 );
				frames.setFrame( 8, 17, 140 );
				frames.setFrame( 9, 18, 70 );
				frames.setFrame( 10, 19, 70 );
				frames.setFrame( 11, 20, 70 );
				frames.setFrame( 12, 21, 70 );
				frames.setFrame( 13, 22, 70 );
				frames.setFrame( 14, 23, 70 );

				frames.computeTimes();

				bogScene.addFrame( frames );





				// blue wisps
				// placements 24 to 31
				for ( int i = 0; i < 8; i++ ) {
					placement = new Placement();
					placement.offsetX = i * 60;
					placement.offsetY = 770;
					placement.sourceWidth = 60;
					placement.sourceHeight = -59;
					bogScene.addPlacement( placement );
				}

				frames = new FrameSequence();

				frames.setFrame( 0, 31, 70 );
				frames.setFrame( 1, 30, 70 );
				frames.setFrame( 2, 29, 70 );
				frames.setFrame( 3, 28, 70 );
				frames.setFrame( 4, 27, 70 );
				frames.setFrame( 5, 26, 70 );
				frames.setFrame( 6, 25, 210 );
				frames.setFrame( 7, 24, 350 );
				frames.setFrame( 8, 25, 140 );
				frames.setFrame( 9, 26, 70 );
				frames.setFrame( 10, 27, 70 );
				frames.setFrame( 11, 28, 70 );
				frames.setFrame( 12, 29, 70 );
				frames.setFrame( 13, 30, 70 );
				frames.setFrame( 14, 31, 70 );

				frames.computeTimes();

				bogScene.addFrame( frames );



				// white wisps
				// placements 32 to 39
				for ( int i = 0; i < 8; i++ ) {
					placement = new Placement();
					placement.offsetX = i * 60 + 480;
					placement.offsetY = 770;
					placement.sourceWidth = 60;
					placement.sourceHeight = -59;
					bogScene.addPlacement( placement );
				}





				frames = new FrameSequence();

				frames.setFrame( 0, 39, 70 );
				frames.setFrame( 1, 38, 70 );
				frames.setFrame( 2, 37, 70 );
				frames.setFrame( 3, 36, 70 );
				frames.setFrame( 4, 35, 70 );
				frames.setFrame( 5, 34, 70 );
				frames.setFrame( 6, 33, 210 );
				frames.setFrame( 7, 32, 350 );
				frames.setFrame( 8, 33, 140 );
				frames.setFrame( 9, 34, 70 );
				frames.setFrame( 10, 35, 70 );
				frames.setFrame( 11, 36, 70 );
				frames.setFrame( 12, 37, 70 );
				frames.setFrame( 13, 38, 70 );
				frames.setFrame( 14, 39, 70 );

				frames.computeTimes();

				bogScene.addFrame( frames );



				// mirrored mist waves
				placement = new Placement();
				placement.offsetX = 1023;
				placement.offsetY = 1023;
				placement.sourceWidth = -1024;
				placement.sourceHeight = -210;
				placement.widthMode = SizeMode.MATCH_WIDTH;
				placement.heightMode = SizeMode.MATCH_WIDTH;
				placement.horizontalAlign = Alignment.LEFT;
				placement.verticalAlign = Alignment.BOTTOM;
				placement.landscapeScale = 2.0F;
				placement.portraitScale = 4.0F;
				bogScene.addPlacement( placement );



				bogScene.loadTexture( gl, context, currentTextures[1] );

			} catch ( final TextureLoadException exception ) {
				this.texturesLoaded = false;
				exception.printStackTrace();
			}

			// Ground is added before the bog scene, so reloadTextures handles them in that order.
			sceneLayers.add( groundScene );
			sceneLayers.add( bogScene );
		} else {
			reloadTextures( gl );
		}

		// For a portrait height of 1920, the bottom mist scale is 1920 / 210 × 0.5 ≈ 4.57 and the
		// top one is about 2.29.
		this.bottomMistScale = wideScreen ? height / 210f * 0.6f : height / 210f * 0.5f;
		this.topMistScale = wideScreen ? height / 210f * 0.33f : height / 210f * 0.25f;

		gl.glViewport( 0, 0, width, height );

		gl.glMatrixMode( GL10.GL_PROJECTION );

		gl.glLoadIdentity();
		gl.glClearColor( 0, 0, 0, 1 );
		gl.glShadeModel( GL10.GL_FLAT );
		gl.glDisable( GL10.GL_DEPTH_TEST );
		gl.glDisable( GL10.GL_DITHER );

		gl.glDisable( GL10.GL_LIGHTING );

		gl.glEnable( GL10.GL_TEXTURE_2D );
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );

		gl.glClearColor( 0, 0, 0, 1 );
		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST );

		gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE );

		// Maps x from 0 to width and y from 0 at the top edge to height at the bottom, one unit
		// per pixel.
		GLU.gluOrtho2D( gl, 0.0f, width, height, 0.0f );

		this.frameBaseTime = System.currentTimeMillis();

		// All 400 slots are filled so a later rise in rainDropCount never reads an unset drop.
		initRain( 400, width, height );

		// init wisps

		for ( int i = 0; i < 100; i++ ) {
			// Wisps are scattered over the view with scales between 0.8 and 2.8.
			wispPositions[i][0] = random.nextFloat() * width;
			wispPositions[i][1] = random.nextFloat() * height;
			wispPositions[i][2] = 0.8f + random.nextFloat() * 2f;
			// Start times are spread over up to wispLifetime milliseconds, 15 seconds by default,
			// so the wisps appear gradually rather than all at once.
			wispTimes[i] = frameBaseTime + (long) ( random.nextFloat() * wispLifetime );
		}

		this.initialized = true;
	}

	@Override
	public final void onPreferenceChanged( final SharedPreferences sharedPreferences,
			final String key ) {
		String value;

		if ( key == null
				|| "background".equals( key ) ) {
			value = sharedPreferences.getString( "background", "Bog Day" );
			if ( "Bog Day".equals( value ) ) {
				background = BackgroundType.BOG_DAY;
			} else if ( "Bog Night".equals( value ) ) {
				background = BackgroundType.BOG_NIGHT;
			} else if ( "Forest".equals( value ) ) {
				background = BackgroundType.FOREST;
			} else if ( "Marsh".equals( value ) ) {
				background = BackgroundType.MARSH;
			}

			// Deferred, so the texture itself changes on the next onSurfaceChanged, not on this
			// call.
			updateBackground( true );
		}


		if ( key == null
				|| "doubletap_background".equals( key ) ) {
			doubleTapBackground = sharedPreferences.getBoolean( "doubletap_background",
					doubleTapBackground );
		}


		if ( key == null
				|| "swipe_rain".equals( key ) ) {
			swipeRain = sharedPreferences.getBoolean( "swipe_rain", swipeRain );
		}

		if ( key == null
				|| "draw_wisps".equals( key ) ) {
			drawWisps = sharedPreferences.getBoolean( "draw_wisps", drawWisps );
		}


		if ( key == null
				|| "wisp_amount".equals( key ) ) {
			// wispCount never exceeds 100, the size of the wisp arrays; fewer wisps get longer
			// waits between appearances.
			value = sharedPreferences.getString( "wisp_amount", "Medium" );

			if ( "Too Many".equals( value ) ) {
				wispCount = 100;
				wispLifetime = 5000;
			} else if ( "Many".equals( value ) ) {
				wispCount = 80;
				wispLifetime = 7500;
			} else if ( "Medium".equals( value ) ) {
				wispLifetime = 15000;
				wispCount = 60;
			} else if ( "Few".equals( value ) ) {
				wispLifetime = 20000;
				wispCount = 40;
			} else if ( "Fewer".equals( value ) ) {
				wispLifetime = 25000;
				wispCount = 30;
			}
		}




		/*
		 * FPS
		 */
		if ( key == null
				|| "fps_setting".equals( key ) ) {
			// Each swipeStrength preset times its fps comes to about 0.84, for example 24 × 0.035
			// and 60 × 0.014, so the pull per second stays about the same at any frame rate.
			value = sharedPreferences.getString( "fps_setting", "Smooth (24 FPS)" );
			if ( "Maxed Out (Not Recommended)".equals( value ) ) {
				fps = 60;
				swipeStrength = 0.014f;
			} else if ( "Smoothest (30 FPS)".equals( value ) ) {
				fps = 30;
				swipeStrength = 0.028f;
			} else if ( "Smooth (24 FPS)".equals( value ) ) {
				fps = 24;
				swipeStrength = 0.035f;
			} else if ( "Medium (20 FPS)".equals( value ) ) {
				fps = 20;
				swipeStrength = 0.042000003f;
			} else if ( "Efficient (15 FPS)".equals( value ) ) {
				fps = 15;
				swipeStrength = 0.056f;
			} else if ( "Most Efficient (10 FPS)".equals( value ) ) {
				fps = 10;
				swipeStrength = 0.08400001f;
			}
			// Integer division: 60 fps gives 16 ms and 10 fps gives 100 ms.
			this.frameInterval = 1000 / fps;

			// Rain speed is normalised to fps, so it is reapplied after fps changes.
			applyRainSpeed();
			applyRainAmount();
		}

		/*
		 * Mist
		 */
		if ( key == null
				|| "draw_top_mist".equals( key ) ) {
			drawTopMist = sharedPreferences.getBoolean( "draw_top_mist", drawTopMist );
		}

		if ( key == null
				|| "draw_bottom_mist".equals( key ) ) {
			drawBottomMist = sharedPreferences.getBoolean( "draw_bottom_mist", drawBottomMist );
		}


		if ( key == null
				|| "mist_top_scroll_direction".equals( key ) ) {
			value = sharedPreferences.getString( "mist_top_scroll_direction", "Left" );
			if ( "No Scrolling".equals( value ) ) {
				topMistDirection = ScrollDirection.NONE_FILL_RIGHT;
			} else if ( "Left".equals( value ) ) {
				topMistDirection = ScrollDirection.LEFT;
			} else if ( "Right".equals( value ) ) {
				topMistDirection = ScrollDirection.RIGHT;
			}
		}

		if ( key == null
				|| "mist_bottom_scroll_direction".equals( key ) ) {
			value = sharedPreferences.getString( "mist_bottom_scroll_direction", "Right" );

			if ( "No Scrolling".equals( value ) ) {
				bottomMistDirection = ScrollDirection.NONE_FILL_RIGHT;
			} else if ( "Left".equals( value ) ) {
				bottomMistDirection = ScrollDirection.LEFT;
			} else if ( "Right".equals( value ) ) {
				bottomMistDirection = ScrollDirection.RIGHT;
			}
		}

		/*
		 * track wisps
		 */

		if ( key == null
				|| "track_wisps".equals( key ) ) {
			trackWisps = sharedPreferences.getBoolean( "track_wisps", trackWisps );
		}
		
		/*
		 * wisp color
		 */
		if ( key == null
				|| "wisp_color".equals( key ) ) {
			value = sharedPreferences.getString( "wisp_color", "Green" );

			// These numbers must match the order in which onSurfaceChanged adds the wisp
			// FrameSequences.
			if ( "Green".equals( value ) ) {
				wispColor = 0;
			} else if ( "Yellow".equals( value ) ) {
				wispColor = 1;
			} else if ( "White".equals( value ) ) {
				wispColor = 3;
			} else if ( "Blue".equals( value ) ) {
				wispColor = 2;
			}
		}

		/*
		 * Scroll Speed
		 */
		if ( key == null
				|| "mist_top_scroll_speed".equals( key ) ) {
			value = sharedPreferences.getString( "mist_top_scroll_speed", "Slow" );
			
			if ( "Fastest".equals( value ) ) {
				topMistSpeed = 9632;
			} else if ( "Faster".equals( value ) ) {
				topMistSpeed = 11714;
			} else if ( "Fast".equals( value ) ) {
				topMistSpeed = 24600;
			} else if ( "Medium".equals( value ) ) {
				topMistSpeed = 33276;
			} else if ( "Slow".equals( value ) ) {
				topMistSpeed = 68448;
			} else if ( "Slower".equals( value ) ) {
				topMistSpeed = 130900;
			} else if ( "Slowest".equals( value ) ) {
				topMistSpeed = 261800;
			}
		}
		if ( key == null
				|| "mist_bottom_scroll_speed".equals( key ) ) {
			value = sharedPreferences.getString( "mist_bottom_scroll_speed", "Slow" );
			if ( "Fastest".equals( value ) ) {
				bottomMistSpeed = 9032;
			} else if ( "Faster".equals( value ) ) {
				bottomMistSpeed = 13714;
			} else if ( "Fast".equals( value ) ) {
				bottomMistSpeed = 22000;
			} else if ( "Medium".equals( value ) ) {
				bottomMistSpeed = 33276;
			} else if ( "Slow".equals( value ) ) {
				bottomMistSpeed = 51368;
			} else if ( "Slower".equals( value ) ) {
				bottomMistSpeed = 116900;
			} else if ( "Slowest".equals( value ) ) {
				bottomMistSpeed = 233800;
			}
		}

		/*
		 * rain
		 */
		if ( key == null
				|| "rain_speed".equals( key ) ) {
			value = sharedPreferences.getString( "rain_speed", "Medium" );

			if ( "Slow".equals( value ) ) {
				rainSpeed = RainSpeed.SLOW;
			} else if ( "Medium".equals( value ) ) {
				rainSpeed = RainSpeed.MEDIUM;
			} else if ( "Fast".equals( value ) ) {
				rainSpeed = RainSpeed.FAST;
			} else if ( "Faster".equals( value ) ) {
				rainSpeed = RainSpeed.FASTER;
			} else if ( "Fastest".equals( value ) ) {
				rainSpeed = RainSpeed.FASTEST;
			} else if ( "Intense".equals( value ) ) {
				rainSpeed = RainSpeed.INTENSE;
			}

			applyRainSpeed();

		}

		if ( key == null
				|| "rain_amount".equals( key ) ) {
			value = sharedPreferences.getString( "rain_amount", "Drizzle" );

			if ( "None".equals( value ) ) {
				rainAmount = RainAmount.NONE;
			} else if ( "Drops".equals( value ) ) {
				rainAmount = RainAmount.DROPS;
			} else if ( "Drizzle".equals( value ) ) {
				rainAmount = RainAmount.DRIZZLE;
			} else if ( "Lots".equals( value ) ) {
				rainAmount = RainAmount.LOTS;
			} else if ( "Downpour".equals( value ) ) {
				rainAmount = RainAmount.DOWNPOUR;
			} else if ( "Torrential".equals( value ) ) {
				rainAmount = RainAmount.TORRENTIAL;
			} else if ( "Hurricane".equals( value ) ) {
				rainAmount = RainAmount.HURRICANE;
			}

			applyRainAmount();
		}

		// Touch events are needed when any of the three touch features is on.
		renderer.setTouchEnabled( trackWisps || swipeRain || doubleTapBackground );
	}

	@Override
	public final void onTouchEvent( MotionEvent event ) {
		
		if ( swipeRain || doubleTapBackground )
			gestureDetector.onTouchEvent( event );
		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
			touchX = event.getX();
			touchY = event.getY();
			
			touching = true;
		} else if ( event.getAction() == MotionEvent.ACTION_UP ) {
			touching = false;
			lastTouchUpTime = System.currentTimeMillis();
		} else if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
			touchX = event.getX();
			touchY = event.getY();
		}
	}

	@Override
	public final void onDrawFrame( final GL10 gl, final int width, final int height ) {
		if ( this.initialized ) {

			if ( !this.texturesLoaded ) {
				reloadTextures( gl );
			} else {

				this.bottomMistScale = wideScreen ? height / 210f * 0.6f : height / 210f * 0.5f;
				this.topMistScale = wideScreen ? height / 210f * 0.33f : height / 210f * 0.25f;

				this.currentTime = System.currentTimeMillis();
				this.timeDelta = this.frameBaseTime - this.currentTime;


				gl.glClear( GL10.GL_COLOR_BUFFER_BIT );
				gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );

				this.mist.setViewSize( width, height );
				// The top mist sets a y offset later in the frame, so the offset is cleared first
				// for the bottom mist.
				this.mist.resetOffset();

				// draw the bog scene
				bogScene.bind( gl );
				switch ( sceneHalf ) {
				case 0:
					bogScene.selectPlacement( gl, 1, width, height );
					break;
				case 1:
					bogScene.selectPlacement( gl, 0, width, height );
					break;
				}
				// Reads the scaled size that selectPlacement just set on bogScene.
				Sprite.drawTexture( gl, bogScene.offsetX, bogScene.offsetY, bogScene.scaledWidth,
						bogScene.scaledHeight );

				// draw the wisps behind the ground
				if ( drawWisps ) {
					// With 60 wisps, indexes 0 to 44 are drawn here and 45 to 59 in front of the
					// ground. A wisp waits while its start time is in the future, is drawn while
					// within its sequence's total duration, and after that is rescheduled at a new
					// random spot.
					for ( int i = 0; i < wispCount * 3 / 4; i++ ) {
						if ( wispTimes[i] <= currentTime ) {
							if ( currentTime - wispTimes[i] > bogScene.getFrame( wispColor )
									.getTotalDuration() ) {
								wispTimes[i] = this.currentTime
										+ (long) ( random.nextFloat() * wispLifetime );
								wispPositions[i][0] = random.nextFloat() * width;
								wispPositions[i][1] = random.nextFloat() * height;
							} else {
								// Each frame a wisp moves toward the touch by its offset times |1
								// - offset / size| times swipeStrength. With width 1000, a wisp
								// 200 px right of the touch and strength 0.035, it moves 200 × 0.8
								// × 0.035 = 5.6 px left.
								if ( trackWisps ) {
									if ( touching ) {
										float x = wispPositions[i][0] - touchX;
										float y = wispPositions[i][1] - ( height - touchY );
										float adjustX = Math.abs( 1.0F - x / width );
										wispPositions[i][0] += -x * ( adjustX * swipeStrength );
										float adjustY = Math.abs( 1.0F - y / height );
										wispPositions[i][1] += adjustY * swipeStrength * -y;
									} else if ( ( currentTime - lastTouchUpTime ) < swipeDuration ) {
										// After release the same pull fades linearly; 750 ms into
										// a 1500 ms window it is half as strong.
										long touchDelta = currentTime - lastTouchUpTime;
										float x = wispPositions[i][0] - touchX;
										float y = wispPositions[i][1] - ( height - touchY );
										float adjustX = ( 1 - touchDelta / (float) ( swipeDuration ) )
												* Math.abs( 1.0F - x / width );
										wispPositions[i][0] += -x * ( adjustX * swipeStrength );
										float adjustY = ( 1 - touchDelta / (float) ( swipeDuration ) )
												* Math.abs( 1.0F - y / height );
										wispPositions[i][1] += adjustY * swipeStrength * -y;
									}
								}
								// Wisps behind the ground are drawn at 0.8 of their scale; those
								// in front use 1.2.
								bogScene.drawFrame( wispColor, gl, wispTimes[i], currentTime,
										wispPositions[i][0], wispPositions[i][1], width, height,
										0.8f * wispPositions[i][2] );
							}
						}
					}
				}

				// move the rain and draw the drops behind the ground
				if ( rainEnabled ) {
					if ( rainBurst ) {
						initRain( rainDropCount, width, height );
					} else {
						// With rainFall 0.045 and height 800, front drops move 36 px per frame.
						// The bands move at 30, 60 and 100 percent of that; with 120 drops, the
						// bands are indexes 0 to 29, 30 to 59 and 60 to 119.
						float fallSpeed = rainFall * height;
						updateRain( 0, rainDropCount / 4, fallSpeed * 0.3f,
								0.02f / fps * random.nextFloat() + 1.0f, width, height );
						updateRain( rainDropCount / 4, rainDropCount / 2, fallSpeed * 0.6f,
								0.03f / fps * random.nextFloat() + 1.0f, width, height );
						updateRain( rainDropCount / 2, rainDropCount, fallSpeed,
								1.0f + 0.04f / fps * random.nextFloat(), width, height );
					}

					// The two slower bands are drawn behind the ground, each drop half the
					// placement's scaled height plus its length factor times that height.
					bogScene.selectPlacement( gl, 4, width, height );
					for ( int i = 0; i < rainDropCount / 4; i++ ) {
						Sprite.drawTexture( gl, rainDrops[i][0], rainDrops[i][1],
								bogScene.scaledWidth,
								bogScene.scaledHeight / 2 + bogScene.scaledHeight * rainDrops[i][2] );
					}

					bogScene.selectPlacement( gl, 6, width, height );
					for ( int i = rainDropCount / 4; i < rainDropCount / 2; i++ ) {
						Sprite.drawTexture( gl, rainDrops[i][0], rainDrops[i][1],
								bogScene.scaledWidth,
								bogScene.scaledHeight / 2 + bogScene.scaledHeight * rainDrops[i][2] );
					}
				}

				// draw bottom mist animation
				if ( this.drawBottomMist ) {
					// waves at offset 2
					bogScene.selectPlacementScaled( gl, 2, width, height, bottomMistScale );
					this.mist.drawTiles( gl, bogScene, bottomMistDirection, bottomMistSpeed,
							frameBaseTime, currentTime );
				}

				// clear texture bindings
				Sprite.unbindTexture( gl );


				groundScene.bind( gl );
				
				// Landscape uses placement 1 and portrait placement 0, the same choice the draw
				// below makes.
				groundScene.selectPlacement( gl, wideScreen ? 1 : 0, width, height );

				// draw the ground
				if ( wideScreen ) {

					Sprite.drawTexture( gl, groundScene.offsetX, groundScene.offsetY,
							groundScene.scaledWidth, groundScene.scaledHeight );
				}
				else {
					// In portrait the overhang is shifted by horizon: with 200 px of overhang,
					// horizon 0 moves the ground 50 px right and horizon 1 moves it 50 px left.
					Sprite.drawTexture( gl,
						groundScene.offsetX + ( ( groundScene.scaledWidth - width ) / 2f ) * ( 0.5f - this.horizon ),
						groundScene.offsetY, groundScene.scaledWidth, groundScene.scaledHeight );
				}
				
				// unbind textures
				Sprite.unbindTexture( gl );


				// wisps, rain and top mist in front of the ground
				if ( rainEnabled || drawTopMist || drawWisps ) {
					// The bog texture is bound again only when something is drawn in front of the
					// ground.
					bogScene.bind( gl );
					if ( drawWisps ) {
						// Same lifecycle and pull as the rear wisps, applied to the last quarter
						// of the wisps.
						for ( int i = wispCount * 3 / 4; i < wispCount; i++ ) {
							if ( wispTimes[i] <= currentTime ) {
								if ( currentTime - wispTimes[i] > bogScene.getFrame( wispColor )
										.getTotalDuration() ) {
									wispTimes[i] = this.currentTime
											+ (long) ( random.nextFloat() * wispLifetime );
									wispPositions[i][0] = random.nextFloat() * width;
									wispPositions[i][1] = random.nextFloat() * height;
								} else {
									if ( trackWisps ) {
										if ( touching ) {
											float x = wispPositions[i][0] - touchX;
											float y = wispPositions[i][1] - ( height - touchY );
											float adjustX = Math.abs( 1.0F - x / width );
											wispPositions[i][0] += -x * ( adjustX * swipeStrength );
											float adjustY = Math.abs( 1.0F - y / height );
											wispPositions[i][1] += adjustY * swipeStrength * -y;
										} else if ( ( currentTime - lastTouchUpTime ) < swipeDuration ) {
											long touchDelta = currentTime - lastTouchUpTime;
											float x = wispPositions[i][0] - touchX;
											float y = wispPositions[i][1] - ( height - touchY );
											float adjustX = ( 1 - touchDelta
													/ (float) ( swipeDuration ) )
													* Math.abs( 1.0F - x / width );
											wispPositions[i][0] += -x * ( adjustX * swipeStrength );
											float adjustY = ( 1 - touchDelta
													/ (float) ( swipeDuration ) )
													* Math.abs( 1.0F - y / height );
											wispPositions[i][1] += adjustY * swipeStrength * -y;
										}
									}
									bogScene.drawFrame( wispColor, gl, wispTimes[i], currentTime,
											wispPositions[i][0], wispPositions[i][1], width, height,
											1.2f * wispPositions[i][2] );
								}
							}
						}
					}

					if ( rainEnabled ) {

						// The fastest band is drawn in front of the ground with placement 5,
						// except its last seven drops, which use placement 7 and are drawn
						// slightly wider.
						bogScene.selectPlacement( gl, 5, width, height );
						for ( int i = rainDropCount / 2; i < rainDropCount - 7; i++ ) {
							Sprite.drawTexture( gl, rainDrops[i][0], rainDrops[i][1],
									bogScene.scaledWidth + 2,
									bogScene.scaledHeight + ( rainDrops[i][2] * bogScene.scaledHeight ) );
						}

						bogScene.selectPlacement( gl, 7, width, height );
						for ( int i = rainDropCount - 7; i < rainDropCount; i++ ) {
							Sprite.drawTexture( gl, rainDrops[i][0], rainDrops[i][1],
									bogScene.scaledWidth + 3,
									bogScene.scaledHeight + ( rainDrops[i][2] * bogScene.scaledHeight ) );
						}
					}

					// draw top mist animation
					if ( this.drawTopMist ) {

						bogScene.selectPlacementScaled( gl, 2, width, height, topMistScale );

						// The top band is shifted up by 5 percent of its scaled height, using the
						// scroller that setOffsetY returns.
						this.mist.setOffsetY( -0.05f * bogScene.scaledHeight ).drawTiles( gl,
								bogScene,
								topMistDirection,
								topMistSpeed,
								frameBaseTime,
								currentTime );
					}

					// clear texture bindings
					Sprite.unbindTexture( gl );
				}

				// Time spent drawing this frame; with a 41 ms interval and 12 ms of drawing, the
				// thread sleeps 29 ms. An interrupted sleep just ends the frame early.
				final long fpsDelta = System.currentTimeMillis() - this.currentTime;

				// sleep out the rest of the frame interval
				if ( fpsDelta < this.frameInterval ) {
					try {
						Thread.sleep( this.frameInterval - fpsDelta );
					} catch ( final InterruptedException ignored ) {}
				}
			}
		}
	}

}
