/*
 * Draws a unit square, scaled to width by height and shifted by its own y and z, as a four-vertex
 * triangle strip in one colour, textured when it has an image. The push and pop keep the caller's
 * matrix intact for the next draw. It relies on the vertex and texture-coordinate arrays that
 * onSurfaceCreated enables.
 */
package com.fenrovo.opengl;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// A quad about its centre, showing its image (none: plain colour)
public class Plane
{
	static final FloatBuffer VERTICES = buffer(-.5f, -.5f, 0, .5f, -.5f, 0, -.5f, .5f, 0, .5f, .5f, 0);
	/**
	 * v is flipped so the bitmap's top row lands on the quad's top edge.
	 */
	static final FloatBuffer CORNERS = buffer(0, 1, 1, 1, 0, 0, 1, 0);
	
	public Image image;
	public float width = 1, height = 1, y, z;
	public float red = 1, green = 1, blue = 1, alpha = 1;
	
	public Plane(Image image)
	{
		this.image = image;
	}
	
	public void setSize(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
	
	public void setColor(int argb)
	{
		red = Color.red(argb) / 255f;
		green = Color.green(argb) / 255f;
		blue = Color.blue(argb) / 255f;
		alpha = Color.alpha(argb) / 255f;
	}
	
	public void draw(GL10 gl)
	{
		gl.glPushMatrix();
		gl.glTranslatef(0, y, z);
		gl.glScalef(width, height, 1);
		gl.glColor4f(red, green, blue, alpha);
		
		if(image != null)
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			image.bind(gl);
		}
		else
		{
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, VERTICES);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, CORNERS);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
	
	static FloatBuffer buffer(float... values)
	{
		// GL reads the data from a direct buffer in native byte order, at 4 bytes per float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
