/*
 * Has the base flower activity build a FinalEngine, then keeps a typed reference to the renderer's
 * engine once the renderer is initialized.
 */
package com.fenrovo.forestmist;

import android.os.Bundle;

import com.fenrovo.flowers.FlowerActivity;

public class GLActivity extends FlowerActivity
{
	public FinalEngine engine;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		engineClass = FinalEngine.class;
		fullVersionURL = "market://details?id=com.example.forestmistfull";

    	super.onCreate(savedInstanceState);
	}

	public void initRenderer()
	{
		super.initRenderer();
		
		engine = (FinalEngine)renderer.engine;
	}
}
