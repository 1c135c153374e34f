package com.fenrovo.opengl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

// A drawable resource drawn as a texture
public class Image
{
	public static Resources resources;
	// Texture names by resource, for every Image of it
	public static final HashMap<Integer, Integer> textures = new HashMap<Integer, Integer>();
	
	public int resource;
	
	public Image(int resource)
	{
		this.resource = resource;
	}
	
	// Loads the texture on the first call for the resource
	public void bind(GL10 gl)
	{
		Integer texture = textures.get(resource);
		
		if(texture == null)
		{
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			texture = names[0];
			textures.put(resource, texture);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resource);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
	}
}
