package com.fenrovo.flowers;

import com.fenrovo.opengl.Image;

// Supplies the images the engine plants
public abstract class Helper
{
	public abstract Image[] getFlowerImages(int pos);
}
