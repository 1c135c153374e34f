/*
 * Renders a forest scene on top of the flower engine. Each frame, draw() turns off the base
 * landscape and flower drawing, runs the base draw, clears to the day-fader color, draws a
 * spinning sun on a daytime arc, sets linear fog, then draws the sprites with alpha blending.
 * Changing the flower size through applySettings moves startZ, replants, and recomputes the bird
 * depth bounds from the new startZ. Swipes are doubled and kept horizontal, and home-screen
 * offsets are ignored.
 */
package com.fenrovo.forestmist;

import android.graphics.Color;
import android.os.SystemClock;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import javax.microedition.khronos.opengles.GL10;

public class FinalEngine extends FlowerEngine
{
	/**
	 * Depth of the closest planting row. startZ lies up to 30 units beyond it, and birds stay at
	 * least twice this far away (12 units).
	 */
	public float nearestZ = 6;
	/**
	 * Set the first time setFlowerSize recomputes bird bounds; nothing in this class clears it.
	 */
	public boolean birdsInitialized = false;
	
	public FinalEngine()
	{
		registerHelper(new FinalHelper());
	}
	
	public void init(GL10 gl)
	{
		// Runs only once per engine, so a second init call leaves the existing setup alone.
		if(!this.initialized)
		{
			// Both images are nulled before super.init, so the base class sees them as null when
			// it runs.
			imgParticles = null;
			imgBackground = null;
			
			super.init(gl);
			
			// Set after super.init so this value is the one in effect when init returns.
			fs.swayLevel = 16;
		}
	}
	
	public void plantFlowers()
	{
		super.plantFlowers();
	}
	
	public void drawSun(GL10 gl)
	{
		if(ls.sun)
		{
			// Fog is switched off so the distant sun keeps its color; draw() re-enables fog
			// through drawFog right after.
			gl.glDisable(GL10.GL_FOG);
			sunShine.setSize(aspect * 90, aspect * 90);
			sun.setSize(7, 7);
			float z = 55;
			gl.glLoadIdentity();
			gl.glTranslatef(0, -55, -z);
	
			// Place the sun in the sky
			float p = Util.rangePercent(timer, 21600000, 64800000);
			// With z = 55, x runs from -27.5·aspect at p = 0 through 0 at p = 0.5 to 27.5·aspect
			// at p = 1. y is 71.5·sin(pπ), so after the -55 shift the sun peaks 16.5 units above
			// center at midpoint.
			float x = (-z * 0.5f * aspect) + ((p * z) * aspect);
			float y = (float)(Math.sin(p * Math.PI) * z * 1.3f);
			gl.glTranslatef(x, y, 0);
	
			// The sun
			sunShine.setColor(sunShineFader.interval.getColor());
			sunShine.draw(gl);
			
			// The angle grows by 0.1° per uptime millisecond, scaled by sunSpinSpeed/100. At 100
			// the sun turns 100° per second, a full turn in 3.6 s.
			gl.glRotatef((float)(SystemClock.uptimeMillis() * 0.1 * (ls.sunSpinSpeed / 100d) % 360), 0, 0, 1);
			sun.setColor(Color.WHITE);
			sun.draw(gl);
		}
	}
	
	public void tick()
	{
		super.tick();
	}
	
	public void draw(GL10 gl)
	{
		// Both flags are set before super.draw runs, so the base class sees landscape and flower
		// drawing disabled for this frame.
		this.enableLandscapeDraw = false;
		this.enableFlowerDraw = false;
		super.draw(gl);
		
		// Order matters. drawInit clears color and depth, drawSun disables fog for itself, and
		// drawFog enables it again so the sprites drawn next are fogged.
		drawInit(gl);
		drawSun(gl);
		drawFog(gl);
		
		// drawInit left the source factor at GL_ONE; sprites are blended by their own alpha
		// instead.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		this.drawSprites(gl);
	}
	
	public void setBirdCount()
	{
		// Recalc & store maxDistance for use in other calculations
		this.plantMaxDistance = this.getMaxDistance();
		// The farthest row's depth from the camera is the planting span plus the near start. For
		// example, startZ 6 and max distance 40 give 46.
		float realFar = plantMaxDistance + startZ;
		
		// Birds fly between 90% of that depth and twice nearestZ. With realFar 46, that is 41.4
		// down to 12.
		this.birdsFarZ = realFar * 0.9f;
		this.birdsNearZ = nearestZ * 2;
		this.birdsMaxY = 1;
		this.birdsMinY = .5f;
					
		// The bounds are set before the base call, so it sees these values.
		super.setBirdCount();
	}
	
	public void applySettings()
	{
		if(initialized)
		{
			setFlowerSize();
		}
		
		super.applySettings();
	}
	
	public void setFlowerSize()
	{
		// This branch only runs on a change, because it replants every flower and resets the
		// birds. Size 100 gives startZ 6, size 50 gives 21, and size 0 gives 36, so larger trees
		// start closer.
		if(flowerSize != fs.flowerSize)
		{
			flowerSize = fs.flowerSize;
			startZ = nearestZ + ((1 - (fs.flowerSize / 100f)) * 30);
			plantFlowers();
			
			setBirdCount();
			birdsInitialized = true;
		}
	}
	
	public void drawInit(GL10 gl)
	{
		// Draw background color.
		gl.glClearColor(dayFader2.interval.red, dayFader2.interval.green, dayFader2.interval.blue, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		gl.glEnable(GL10.GL_DITHER);
		
		// Enable transparency
		gl.glEnable(GL10.GL_BLEND);
		// The source color is added unscaled here; draw() switches to GL_SRC_ALPHA before the
		// sprites.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public void drawFog(GL10 gl)
	{
		// Fog:
		gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		
		// Fog grows linearly from the first row to 10% past the last. With startZ 6 and max
		// distance 40, that is 6 to 50. The fog uses the clear color, so far trees fade into the
		// sky.
		gl.glFogf(GL10.GL_FOG_START, Math.abs(startZ));
		gl.glFogf(GL10.GL_FOG_END, Math.abs(startZ) + (Math.abs(plantMaxDistance) * 1.1f));
		float[] flowerFogColor = {dayFader2.interval.red, dayFader2.interval.green, dayFader2.interval.blue, 1.0f};
		gl.glFogfv(GL10.GL_FOG_COLOR, flowerFogColor, 0);
		
		gl.glEnable(GL10.GL_FOG);
	}
	
	public void swipe(float x, float y)
	{
		// Only horizontal swipes, at double speed
		super.swipe(2 * x, 0);
	}
	
	public void setOffset(float xOffset, float yOffset)
	{
		// Home screen offset is ignored.
	}
	
	/**
	 * A fuller render path that throttles by sleeping, tints sprites by time of day, draws the
	 * sun, and can place each sprite type itself with culling and row wrap-around.
	 */
	public void drawXXX(GL10 gl)
	{
		if(ws.wallpaperPerformance < 100)
		{
			// Performance 70 sleeps 30 ms per call; 100 or more skips the sleep.
			try{Thread.sleep(100 - ws.wallpaperPerformance);} catch(Exception e){e.printStackTrace();}
		}
		
		// For example, groundAngle 50 and flowerSize 100 give perspective 0.4.
		float perspective = (fs.groundAngle / 100f) * 0.008f;
		perspective *= fs.flowerSize;
		
		// groundLevel 40 gives 0.6 · 10 · 0.3 = 1.8 units.
		float angle = (100 - fs.groundLevel) / 100f;
		angle *= 10;
		angle *= 0.3f;
				
		ground.setSize(10f * aspect, 10 * perspective);
		square.z = -10;
		square.setSize(10f * aspect, 10 + angle - (ground.height * 0.6f));
		
		square.y = getY(0, square.z, square.height) + (ground.height * 0.6f);
		square.y -= angle;
		
		this.benchmark=true;
		this.maxBenchmarks=100;
		
		this.enableLandscapeDraw = false;
		this.enableFlowerDraw = true;
		
		gl.glFogf(GL10.GL_FOG_MODE, GL10.GL_LINEAR);
		
		gl.glFogf(GL10.GL_FOG_START, Math.abs(startZ));
		gl.glFogf(GL10.GL_FOG_END, Math.abs(startZ) + (plantMaxDistance * 1.1f));
		float[] flowerFogColor = {dayFader2.interval.red, dayFader2.interval.green, dayFader2.interval.blue, 1.0f};
		gl.glFogfv(GL10.GL_FOG_COLOR, flowerFogColor, 0);
		
		gl.glEnable(GL10.GL_FOG);
		
		// Draw background color.
		gl.glClearColor(dayFader2.interval.red, dayFader2.interval.green, dayFader2.interval.blue, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
				
		gl.glEnable(GL10.GL_DITHER);
		
		// Enable transparency
		gl.glEnable(GL10.GL_BLEND);
		
		super.draw(gl);
		
		int color = dayFader2.interval.getColor();
		
		// Monochrome
		if(fs.silhouette)
		{
			color = Color.BLACK;
		}
		else
		{
			// Gradually brighten flowers depending on timer:
			if(timer > 21600000 && timer < 64800000)
			{
				// p is 0 at noon and 0.5 at either edge of the 6- to 18-hour window, so the white
				// blend varies across the day.
				int noon = 43200000;
				int absDiff = Math.abs(timer - noon);
				float p = ((float)absDiff / noon);
				color = Util.colorTransition(Color.WHITE, color, p);
			}
			
			float silhouetteLevel = 0.7f; 
			
			color = Util.colorTransition(Color.WHITE, color, silhouetteLevel);
		}
		
		// Sun:
		drawSun(gl);
		
		// Flowers:
		if(!enableFlowerDraw)
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			if(sprites!=null)
			{
				synchronized(this) 
				{
					for(Sprite s : sprites)
					{
						if(s!=null && s.active)
						{
							gl.glLoadIdentity();
							
							if(s instanceof Flower)
							{
								Flower f = (Flower)s;
								
								// Simulate the angle of the scene:
								gl.glTranslatef(0, (Math.abs(s.z) - Math.abs(startZ)) * perspective, 0);
								// Each unit of depth drops the sprite by 0.3 · (100 −
								// groundLevel)/100, which tilts the ground plane.
								float horizontalLevel = (100 - fs.groundLevel) / 100f;
								gl.glTranslatef(0, -horizontalLevel * Math.abs(s.z) * 0.3f, 0);
								
								// Position relative to the scrolled view
								float x = s.x - realOffsetX;
								float y = getY(0.05f, s.z, s.plane.height) - perspective - (s.plane.height * 0.5f);
								gl.glTranslatef(x, y, s.z);
								
								float swayCapPercent = 8;
								
								// The sway cap is 8 in landscape and 18 in portrait.
								if(width > height)
								{
									swayCapPercent = 8;
								}
								else
								{
									swayCapPercent = 18;
								}
								
								// Sway around the bottom of the flower
								gl.glRotatef(f.swayX * swayCapPercent * (fs.swayLevel / 100f), 0, 0, 1);
								// The rotation comes before the half-height shift, so the tree
								// pivots about its bottom edge.
								gl.glTranslatef(0, s.plane.height * 0.5f, 0);
								
								// Culling:
								if(!fs.randomFlowerOrder)
								{
									if(isVisible(s.x, s.y, s.z, s.plane.width, s.plane.height))
									{
										s.visible = true;
										s.plane.setColor(color);
										s.plane.draw(gl);
									}
									else
									{
										// Move the outlier to the opposing side:
										if(realOffsetX < offsetX)
										{
											// When the view moves right, a tree past the left edge
											// is re-placed one depth-scaled spacing beyond the
											// rightmost tree of its row. At z = -20, that spacing
											// is 20·plantXDistance.
											if(f.x - realOffsetX < 0)
											{
												Flower right = getMostRight(f.row);
												// If this tree is already the rightmost, it is left
												// in place rather than positioned relative to
												// itself.
												if(right != f)
												{
													f.x = right.x + (plantXDistance * -f.z);
												}
											}
										}
										else if(realOffsetX > offsetX)
										{
											if(f.x - realOffsetX > 0)
											{
												Flower left = getMostLeft(f.row);
												if(left != f)
												{
													f.x = left.x - (plantXDistance * -f.z);
												}
											}
										}
									}						
								}
								// Random
								else
								{
									if(isVisible(s.x, s.y, s.z, s.plane.width, s.plane.height))
									{
										s.visible = true;
										s.plane.setColor(color);
										s.plane.draw(gl);
									}
									else
									{	
										// Within 5 s of travelStartTime, hidden trees are pushed
										// to the deep end. With max distance 40 and startZ 6, that
										// is z = -52.
										if(travelStartTime > 0 && SystemClock.uptimeMillis() - travelStartTime < 5000)
										{
											// Have it draw at the "deep end"
											s.z = -(Math.abs(plantMaxDistance) + (Math.abs(startZ) * 2));
										}
										// Place it just outside the side of the screen being scrolled towards
										else
										{
											if(realOffsetX < offsetX)
											{
												// For z = -20 and aspect 1.5, the offset is 12.45
												// plus half the plane width.
												s.x = realOffsetX + (Math.abs(s.z) * aspect * 0.415f) + (s.plane.width * 0.5f);
											}
											else
											{
												s.x = realOffsetX - (Math.abs(s.z) * aspect * 0.415f) - (s.plane.width * 0.7f);
											}
										}
									}
								}
							}
							else if(s instanceof Particle)
							{
								gl.glTranslatef(s.x - realOffsetX, s.y, s.z);
								
								Particle p = (Particle)s;
								
								gl.glRotatef(p.sway * 30, 0, 0, 1);
								
								// Draw below flower center
								gl.glTranslatef(0, -0.2f, 0);
								
								p.plane.setColor(color);
								p.plane.draw(gl);
							}
							else if(s instanceof Grass)
							{
								// Hidden grass is skipped with continue, so it is neither tinted
								// nor drawn.
								if(!fs.showGrass) continue;
								
								s.plane.setColor(color);
								this.fillDraw(gl, s);
							}
							// Sky & water
							else if(s instanceof Background)
							{
								if(!fs.showBackground) continue;
								
								// The background is always placed behind the farthest row by
								// backgroundDistance.
								s.z = -Math.abs(fs.maxDistance) - Math.abs(fs.backgroundDistance);
								
								// Re-calc y based on angle (so ground level slider works)
								float y = perspective * (Math.abs(s.z) - Math.abs(startZ));
								
								// Simulate the angle of the scene:
								float horizontalLevel = (100 - fs.groundLevel) / 100f;
								y -= horizontalLevel * Math.abs(s.z) * 0.3f;
								
								y = getY(0.05f, s.z, s.plane.height) + y - perspective;
								s.y = y;
								
								s.plane.setColor(color);
								this.fillDraw(gl, s);
							}
						}
					}
				}
			}
		}
		
		// Leaves the matrix at identity shifted 5 units forward for whatever draws next.
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, -5);
	}
}
