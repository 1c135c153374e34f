/*
 * Holds a scene of sprites at negative depths and animates and draws it through the Renderer's
 * tick and draw calls. plantFlowers fills rows ROW_DISTANCE apart from startZ out to
 * fs.maxDistance, and setBirdCount replaces the birds. Both re-sort the list by z so that
 * drawSprites paints the farthest first. tick sets the time-of-day colours from local time, eases
 * realOffsetX toward the swipe-driven offsetX, sways flowers, flies birds and wraps each sprite's
 * x to within a row's width of the view. plantFlowers, setBirdCount, tick and drawSprites are
 * synchronized on the engine.
 */
package com.fenrovo.flowers;

import android.graphics.Color;
import android.os.SystemClock;

import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import java.util.ArrayList;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

// Rows of flowers receding into the view (negative z), birds, a sun and the sky by the time of day
public class FlowerEngine
{
	public static final float FIELD_OF_VIEW = 45;
	// Half the view's height at depth 1
	static final float VIEW = (float)Math.tan(Math.toRadians(FIELD_OF_VIEW / 2));
	/**
	 * DAY is milliseconds in a day; FLOWERS_PER_ROW is both the flowers in a row and, with
	 * plantXDistance and depth, the width tick wraps over.
	 */
	static final int FLOWERS_PER_ROW = 24, DAY = 86400000;
	static final float ROW_DISTANCE = 2;
	
	public static class FlowerSettings
	{
		/**
		 * swayLevel is a percent of the computed sway angle; maxDistance is how far beyond startZ
		 * the deepest row may stand.
		 */
		public int flowerSize = 50, swayLevel = 50, maxDistance = 40, birdCount = 6, groundAngle, groundLevel, backgroundDistance;
		public boolean silhouette, randomFlowerOrder, showGrass, showBackground;
	}
	
	public static class LandscapeSettings
	{
		public boolean sun = true;
		public int sunSpinSpeed = 10;
	}
	
	public static class WallpaperSettings
	{
		public int wallpaperPerformance = 100;
	}
	
	public static class Flower extends Sprite
	{
		public int row;
		// Degrees
		public float swayX;
	}
	
	public static class Particle extends Sprite
	{
		public float sway;
	}
	
	public static class Grass extends Sprite
	{
	}
	
	public static class Background extends Sprite
	{
	}
	
	public static class Bird extends Sprite
	{
		// Scene units per millisecond
		public float speed;
	}
	
	// Key colours spread evenly over the day from midnight; interval is the colour now
	public static class Fader
	{
		public int[] colors;
		public Interval interval = new Interval();
		
		public Fader(int... colors)
		{
			this.colors = colors;
		}
		
		public void set(int timer)
		{
			// p is the position among the key colours: with 8 colours, noon gives p = 4.0, so
			// colors[4] comes out unblended, and 22:30 gives p = 7.5, half way from colors[7] to
			// colors[0]; timer must lie in 0 to DAY.
			float p = (float)timer / DAY * colors.length;
			int i = (int)p;
			int color = interval.color = Util.colorTransition(colors[i], colors[(i + 1) % colors.length], p - i);
			interval.red = Color.red(color) / 255f;
			interval.green = Color.green(color) / 255f;
			interval.blue = Color.blue(color) / 255f;
		}
	}
	
	public static class Interval
	{
		public float red, green, blue;
		public int color;
		
		public int getColor()
		{
			return color;
		}
	}
	
	public FlowerSettings fs = new FlowerSettings();
	public LandscapeSettings ls = new LandscapeSettings();
	public WallpaperSettings ws = new WallpaperSettings();
	public Helper helper;
	public boolean initialized, enableLandscapeDraw = true, enableFlowerDraw = true, benchmark;
	public int maxBenchmarks;
	public Image imgParticles, imgBackground;
	public Plane sun = new Plane(new Image(R.drawable.sun)), sunShine = new Plane(new Image(R.drawable.sun_shine)), ground = new Plane(null), square = new Plane(null);
	// Every three hours from midnight: a misty sky, dark at night; the sun's glow, none at night
	public Fader dayFader2 = new Fader(0xFF0C1018, 0xFF0C1018, 0xFF646A78, 0xFFAEB8B8, 0xFFD0D8D4, 0xFFB8BEB8, 0xFF7C7078, 0xFF22263A);
	public Fader sunShineFader = new Fader(0, 0, 0x40402010, 0x40403828, 0x40404038, 0x40403828, 0x40402008, 0);
	public float aspect = 1;
	public int width, height;
	// Milliseconds since local midnight
	public int timer;
	public ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	// None planted yet
	public int flowerSize = -1;
	/**
	 * plantXDistance is spacing per unit of depth, so farther rows spread wider and each row spans
	 * the same angle of view.
	 */
	public float plantMaxDistance, startZ, birdsFarZ, birdsNearZ, birdsMaxY, birdsMinY, plantXDistance = 0.1f, offsetX, realOffsetX;
	public long travelStartTime;
	/**
	 * Uptime in milliseconds at the previous tick.
	 */
	double lastTick;
	Random random = new Random();
	
	public void registerHelper(Helper helper)
	{
		this.helper = helper;
	}
	
	public void init(GL10 gl)
	{
		sun.image.bind(gl);
		sunShine.image.bind(gl);
		if(imgParticles != null)
		{
			add(new Particle(), imgParticles, -10);
		}
		if(imgBackground != null)
		{
			// The background's depth is fixed from maxDistance plus backgroundDistance when init
			// runs.
			add(new Background(), imgBackground, -fs.maxDistance - fs.backgroundDistance);
		}
		
		// applySettings does nothing until this flag is set, so the first birds are made here.
		initialized = true;
		applySettings();
	}
	
	public void applySettings()
	{
		if(initialized)
		{
			setBirdCount();
		}
	}
	
	Sprite add(Sprite sprite, Image image, float z)
	{
		sprite.plane = new Plane(image);
		sprite.z = z;
		sprites.add(sprite);
		return sprite;
	}
	
	public synchronized void plantFlowers()
	{
		// Only flowers are dropped, so replanting never duplicates them and birds and other
		// sprites stay.
		sprites.removeIf(s -> s instanceof Flower);
		
		// With maxDistance 40 and ROW_DISTANCE 2, rows 0 to 20 give 21 rows.
		for(int row = 0; row * ROW_DISTANCE <= fs.maxDistance; row++)
		{
			// The helper must be registered first, and each array must hold FlowerImage objects
			// and be non-empty, as nextInt(0) throws.
			Image[] images = helper.getFlowerImages(row);
			float depth = startZ + row * ROW_DISTANCE;
			
			for(int i = 0; i < FLOWERS_PER_ROW; i++)
			{
				FlowerImage image = (FlowerImage)images[random.nextInt(images.length)];
				Flower f = (Flower)add(new Flower(), image, -depth);
				f.row = row;
				f.plane.setSize(image.width / 10f, image.height / 10f);
				// Each flower is jittered within its slot: at depth 21, slot 3 lies between 3 ×
				// 0.1 × 21 = 6.3 and 8.4.
				f.x = (i + random.nextFloat()) * plantXDistance * depth;
				// The front row stands on the view's bottom edge
				f.y = getY(0, startZ, 0);
			}
		}
		
		sprites.sort((a, b) -> Float.compare(a.z, b.z));
	}
	
	public synchronized float getMaxDistance()
	{
		// Depth of the farthest flower beyond startZ, or 0 when none are planted.
		return (float)sprites.stream().filter(s -> s instanceof Flower).mapToDouble(s -> -s.z - startZ).max().orElse(0);
	}
	
	public synchronized void setBirdCount()
	{
		sprites.removeIf(s -> s instanceof Bird);
		
		for(int i = 0; i < fs.birdCount; i++)
		{
			Bird b = (Bird)add(new Bird(), new Image(R.drawable.bird), -(birdsNearZ + random.nextFloat() * (birdsFarZ - birdsNearZ)));
			b.plane.setSize(0.6f, 0.3f);
			// Birds start within one row's width right of the view's offset, the same span that
			// tick wraps over.
			b.x = realOffsetX + random.nextFloat() * FLOWERS_PER_ROW * plantXDistance * -b.z;
			b.y = birdsMinY + random.nextFloat() * (birdsMaxY - birdsMinY);
			// 0.001 to 0.003 units per millisecond, that is 1 to 3 units per second.
			b.speed = 0.001f + random.nextFloat() * 0.002f;
		}
		
		sprites.sort((a, b) -> Float.compare(a.z, b.z));
	}
	
	public synchronized void tick()
	{
		long now = System.currentTimeMillis();
		// Adding the zone offset, daylight saving included, turns UTC milliseconds into the local
		// time of day.
		timer = (int)((now + TimeZone.getDefault().getOffset(now)) % DAY);
		dayFader2.set(timer);
		sunShineFader.set(timer);
		
		double uptime = SystemClock.uptimeMillis();
		// Each tick closes a tenth of the remaining gap, so a gap of 1 shrinks to 0.9, then 0.81.
		realOffsetX += (offsetX - realOffsetX) * 0.1f;
		
		for(Sprite s : sprites)
		{
			// The phase from x keeps neighbours out of step; swaySpeed is in radians per
			// millisecond and the peak is 20 degrees.
			if(s instanceof Flower)
			{
				((Flower)s).swayX = (float)Math.sin(uptime * ((FlowerImage)s.plane.image).swaySpeed + s.x) * 20;
			}
			else if(s instanceof Bird)
			{
				// Moving by elapsed milliseconds keeps a bird's pace independent of the frame
				// rate.
				s.x += ((Bird)s).speed * (uptime - lastTick);
			}
			
			// Wrap round within a row's width of the view, so the scene never runs out
			float span = FLOWERS_PER_ROW * plantXDistance * -s.z;
			// Math.round picks the whole number of spans that brings x nearest the offset: at
			// depth 21 the span is 50.4, so x 60 with offset 0 gives round(1.19) = 1 and becomes
			// 9.6.
			s.x -= span * Math.round((s.x - realOffsetX) / span);
		}
		
		lastTick = uptime;
	}
	
	public void draw(GL10 gl)
	{
		if(enableLandscapeDraw)
		{
			gl.glLoadIdentity();
			ground.draw(gl);
			square.draw(gl);
		}
		
		if(enableFlowerDraw)
		{
			drawSprites(gl);
		}
	}
	
	public synchronized void drawSprites(GL10 gl)
	{
		for(Sprite s : sprites)
		{
			if(s.active)
			{
				gl.glLoadIdentity();
				// The scene is shifted by realOffsetX instead of moving a camera.
				gl.glTranslatef(s.x - realOffsetX, s.y, s.z);
				
				// For example, swayX 20 with swayLevel 50 leans the flower 10 degrees.
				if(s instanceof Flower)
				{
					// Lean about the foot
					gl.glRotatef(((Flower)s).swayX * fs.swayLevel / 100f, 0, 0, 1);
					gl.glTranslatef(0, s.plane.height / 2, 0);
				}
				
				s.plane.draw(gl);
			}
		}
	}
	
	/**
	 * One pixel is the view's full height at depth startZ, 2 × VIEW × startZ, over height pixels;
	 * a drag to the right lowers offsetX, so the scene moves with the finger.
	 */
	public void swipe(float x, float y)
	{
		// x in pixels: the front row follows the finger
		offsetX -= x * 2 * VIEW * startZ / height;
	}
	
	// y of a plane of that height resting on the view's bottom edge, plus margin
	public float getY(float margin, float z, float height)
	{
		// At depth 21 the bottom edge is -21 × tan(22.5°), about -8.70.
		return -Math.abs(z) * VIEW + margin + height / 2;
	}
	
	public boolean isVisible(float x, float y, float z, float w, float h)
	{
		// True when any part of the plane lies within the view at its depth: at depth 10 with
		// aspect 1.667, the half-width is about 6.9.
		return Math.abs(x - realOffsetX) - w / 2 < Math.abs(z) * VIEW * aspect && Math.abs(y) - h / 2 < Math.abs(z) * VIEW;
	}
	
	public Flower getMostLeft(int row)
	{
		return getOuter(row, -1);
	}
	
	public Flower getMostRight(int row)
	{
		return getOuter(row, 1);
	}
	
	synchronized Flower getOuter(int row, int side)
	{
		// side -1 flips the comparison so max picks the smallest x; null if the row has no
		// flowers.
		return (Flower)sprites.stream().filter(s -> s instanceof Flower && ((Flower)s).row == row).max((a, b) -> Float.compare(a.x * side, b.x * side)).orElse(null);
	}
	
	// Draws the sprite across the whole view's width at its depth
	public void fillDraw(GL10 gl, Sprite s)
	{
		// 2 × |z| × VIEW × aspect is the view's exact width at that depth, and x is not applied,
		// so the plane is centred.
		s.plane.setSize(2 * Math.abs(s.z) * VIEW * aspect, s.plane.height);
		gl.glTranslatef(0, s.y, s.z);
		s.plane.draw(gl);
	}
}
