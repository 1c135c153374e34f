/*
 * Supplies the images the flower engine uses as trees. pos is ignored, so every call builds the
 * same 21-entry array of new FlowerImage objects.
 */
package com.fenrovo.forestmist;

import com.fenrovo.flowers.FlowerImage;
import com.fenrovo.flowers.Helper;
import com.fenrovo.opengl.Image;

public class FinalHelper extends Helper
{
	public Image[] getFlowerImages(int pos)
	{
		// tree2 through tree4 each fill six slots and tree5 fills two, while tree1 has one. The
		// first entry also differs in two arguments (20 and 1 instead of 10 and 0). All entries
		// share the remaining arguments.
		return new FlowerImage[]
		{
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree1, 20, 20,null,15,1,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree2, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree3, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree4, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree2, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree3, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree4, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree2, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree3, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree4, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree2, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree3, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree4, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree2, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree3, 10,20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree4, 10, 20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree2, 10, 20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree3, 10, 20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree4, 10, 20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree5, 10, 20,null,15,0,0.0002f),
			new FlowerImage(com.fenrovo.flowers.R.drawable.tree5, 10, 20,null,15,0,0.0002f)
		};
	}
}
