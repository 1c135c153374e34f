/*
 * Holds a flower's texture, its size in tenths of a scene unit, which plantFlowers divides by 10
 * for the plane, and the sway speed that tick reads; center, centerSize and centerSpin are stored
 * with them.
 */
package com.fenrovo.flowers;

import com.fenrovo.opengl.Image;

public class FlowerImage extends Image
{
	// In tenths of a scene unit
	public int width, height;
	public Image center;
	public int centerSize, centerSpin;
	// Radians per millisecond
	public float swaySpeed;
	
	public FlowerImage(int resource, int width, int height, Image center, int centerSize, int centerSpin, float swaySpeed)
	{
		super(resource);
		this.width = width;
		this.height = height;
		this.center = center;
		this.centerSize = centerSize;
		this.centerSpin = centerSpin;
		this.swaySpeed = swaySpeed;
	}
}
