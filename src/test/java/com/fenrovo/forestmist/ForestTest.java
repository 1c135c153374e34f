/*
 * Runs the forest under Robolectric through Phone's recording Gpu and checks the GL calls of
 * single frames against the engine's state. Each test begins with startAt, which fixes the local
 * hour by choosing the default time zone, so time-of-day colours and sun positions come out as
 * known values. The tests cover sky colours, sun and fog, planting, birds, replanting, drag
 * scrolling and the full version button.
 */
package com.fenrovo.forestmist;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.Button;

import com.fenrovo.flowers.FlowerEngine.Bird;
import com.fenrovo.flowers.FlowerEngine.Flower;
import com.fenrovo.flowers.R;
import com.fenrovo.opengl.Sprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ForestTest
{
	Phone.Gpu gpu = new Phone.Gpu();
	GLActivity activity;
	FinalEngine engine;
	
	// Starts with the local time at that hour and draws a frame
	void startAt(int hour)
	{
		// The offset is the hour minus the current UTC time of day: at 09:00 UTC and hour 12 it is
		// +3 hours, so local time reads noon.
		TimeZone.setDefault(new SimpleTimeZone((int)(hour * 3600000L - System.currentTimeMillis() % 86400000), "test"));
		activity = Phone.start(gpu);
		engine = activity.engine;
		Phone.frame(activity, gpu);
	}
	
	void assertSky(float red, float green, float blue, float sunX, float sunY)
	{
		// Colours are compared as fractions of 255 with alpha 1, and the sun's x, y and z within
		// 0.05.
		assertArrayEquals(new Object[] {red / 255, green / 255, blue / 255, 1f}, gpu.last.get("glClearColor"));
		assertArrayEquals(new float[] {sunX, sunY, -55}, Arrays.copyOfRange(gpu.quads(R.drawable.sun).get(0), 1, 4), 0.05f);
	}
	
	@Test
	public void startsTheForestAndInitsOnce()
	{
		startAt(12);
		assertSame(engine, activity.renderer.engine);
		assertTrue(engine.helper instanceof FinalHelper);
		// 21 rows of 24, as plantFlowers gives for a max distance of 40.
		assertEquals(21 * 24, gpu.quads(Phone.TREES).size());
		ArrayList<Sprite> sprites = new ArrayList<Sprite>(engine.sprites);
		// A second init must leave the sprite list equal to the first.
		engine.init(gpu.gl);
		assertEquals(sprites, engine.sprites);
	}
	
	@Test
	public void drawsNoonAndEveningAndNoSunWhenOff()
	{
		startAt(12);
		// 0xD0D8D4 is dayFader2's fifth key colour, which Fader.set returns unblended at noon.
		assertSky(0xD0, 0xD8, 0xD4, 0, 71.5f - 55);
		assertArrayEquals(new Object[] {GL10.GL_FOG_START, 21f}, gpu.last.get("glFogf " + GL10.GL_FOG_START));
		assertArrayEquals(new Object[] {GL10.GL_FOG_END, 21 + 40 * 1.1f}, gpu.last.get("glFogf " + GL10.GL_FOG_END));
		assertArrayEquals(new Object[] {GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA}, gpu.last.get("glBlendFunc"));
		assertEquals(6, gpu.quads(R.drawable.bird).size());
		startAt(18);
		// 0x7C7078 is the seventh key colour, exact at 18:00.
		assertSky(0x7C, 0x70, 0x78, 27.5f * 800 / 480, -55);
		engine.ls.sun = false;
		Phone.frame(activity, gpu);
		assertTrue(gpu.quads(R.drawable.sun, R.drawable.sun_shine).isEmpty());
	}
	
	@Test
	public void plantsWeightedRowsAndFlyingBirds()
	{
		startAt(12);
		int[] trees = new int[5];
		Bird bird = null;
		for(int planting = 0; planting < 5; planting++, engine.plantFlowers())
		{
			for(Sprite s : engine.sprites)
			{
				if(s instanceof Flower)
				{
					// Flowers lie from depth 21 to 61, that is startZ plus up to 40.
					assertTrue(-s.z >= 21 && -s.z <= 61);
					int tree = s.plane.image.resource - R.drawable.tree1;
					trees[tree]++;
					assertEquals(tree == 0 ? 2 : 1, s.plane.width, 0);
				}
				else
				{
					bird = (Bird)s;
					assertTrue(-s.z >= 12 && -s.z <= 0.9f * 61 && s.y >= 0.5f && s.y <= 1);
				}
			}
		}
		assertTrue(trees[0] < trees[4] && trees[4] < Math.min(trees[1], Math.min(trees[2], trees[3])));
		assertEquals(40, engine.plantMaxDistance, 0);
		bird.x = 0;
		Phone.frame(activity, gpu);
		// One 16 ms frame moves the bird by 16 times its speed, and from x 0 the wrap leaves it in
		// place.
		assertEquals(bird.speed * 16, bird.x, 0.001);
	}
	
	@Test
	public void replantsOnlyWhenTheSizeChanges()
	{
		// An engine that was never initialised must ignore applySettings, though it has no helper.
		new FinalEngine().applySettings();
		startAt(12);
		Sprite farthest = engine.sprites.get(0);
		engine.applySettings();
		assertSame(farthest, engine.sprites.get(0));
		engine.fs.flowerSize = 100;
		engine.applySettings();
		assertEquals(6, engine.startZ, 0);
		// Size 100 makes rows start at 6, so the deepest row, at 46, sorts first.
		assertEquals(-46, engine.sprites.get(0).z, 0);
		assertEquals(0.9f * 46, engine.birdsFarZ, 0.001);
	}
	
	@Test
	public void dragScrollsTheForest()
	{
		startAt(12);
		ArrayList<float[]> trees = gpu.quads(Phone.TREES);
		int middle = 0;
		// Picks the tree drawn nearest x = 0 to follow.
		for(int i = 0; i < trees.size(); i++) if(Math.abs(trees.get(i)[1]) < Math.abs(trees.get(middle)[1])) middle = i;
		Phone.drag(activity, 100, 80);
		// The front row follows the finger, twice as fast
		assertEquals(-2 * 100 * Math.tan(Math.PI / 8) * 2 * 21 / 480, engine.offsetX, 0.001);
		for(int i = 0; i < 60; i++) Phone.frame(activity, gpu);
		// After 60 frames, realOffsetX is within 0.9^60, under 0.2%, of offsetX, and the tree is
		// drawn shifted by exactly that amount.
		assertEquals(trees.get(middle)[1] - engine.realOffsetX, gpu.quads(Phone.TREES).get(middle)[1], 0.1);
	}
	
	@Test
	public void fullVersionButtonOpensTheAddress()
	{
		startAt(12);
		// Child 1 of the frame layout is the button, added after the GL view.
		Button button = (Button)((ViewGroup)activity.view.getParent()).getChildAt(1);
		assertEquals("Full version", button.getText().toString());
		button.performClick();
		var opened = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("android.intent.action.VIEW market://details?id=com.example.forestmistfull", opened.getAction() + " " + opened.getData());
	}
}
