/*
 * A plane placed at x, y, z; drawSprites skips inactive sprites.
 */
package com.fenrovo.opengl;

public class Sprite
{
	public float x, y, z;
	public boolean active = true, visible;
	public Plane plane;
}
