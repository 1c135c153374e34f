/*
 * Hosts a FlowerEngine on a GLSurfaceView: onCreate hands the app's resources to Image and builds
 * the engine from engineClass, so engineClass, and fullVersionURL if wanted, must be set before
 * onCreate runs. The nested Renderer drives the engine on the GL thread. Surface creation enables
 * the vertex arrays, empties the texture cache and calls init. A size change sets the viewport,
 * the perspective projection and the engine's size, and each frame ticks the engine and then draws
 * it. Finger moves become engine swipes, and onResume reapplies the engine's settings after
 * resuming the view.
 */
package com.fenrovo.flowers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenrovo.opengl.Image;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Shows an engine of engineClass, set before onCreate, on a GL view
public class FlowerActivity extends Activity
{
	public Class<? extends FlowerEngine> engineClass;
	public String fullVersionURL;
	public Renderer renderer;
	public GLSurfaceView view;
	float touchX, touchY;
	
	public static class Renderer implements GLSurfaceView.Renderer
	{
		public FlowerEngine engine;
		
		public Renderer(FlowerEngine engine)
		{
			this.engine = engine;
		}
		
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// A new surface has none of the old state or textures
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			Image.textures.clear();
			engine.init(gl);
		}
		
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			gl.glViewport(0, 0, width, height);
			engine.width = width;
			engine.height = height;
			// The cast keeps the fraction: 800 by 480 gives about 1.667, where integer division
			// would give 1.
			engine.aspect = (float)width / height;
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Near plane 1 and far plane 200 bound the drawn depths, so sprites beyond z = -200
			// are clipped.
			GLU.gluPerspective(gl, FlowerEngine.FIELD_OF_VIEW, engine.aspect, 1, 200);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}
		
		public void onDrawFrame(GL10 gl)
		{
			engine.tick();
			engine.draw(gl);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Image.resources = getResources();
		initRenderer();
	}
	
	public void initRenderer()
	{
		try
		{
			// newInstance needs a public no-argument constructor; any failure, including a null
			// engineClass, is rethrown unchecked.
			renderer = new Renderer(engineClass.newInstance());
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		
		view = new GLSurfaceView(this);
		view.setRenderer(renderer);
		view.setOnTouchListener((v, event) ->
		{
			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// The delta is taken from the previous event's position, which ACTION_DOWN also
				// records, so a drag starts from where the finger landed.
				renderer.engine.swipe(event.getX() - touchX, event.getY() - touchY);
			}
			touchX = event.getX();
			touchY = event.getY();
			return true;
		});
		
		FrameLayout layout = new FrameLayout(this);
		layout.addView(view);
		
		if(fullVersionURL != null)
		{
			Button button = new Button(this);
			button.setText(R.string.full_version);
			button.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullVersionURL))));
			// -2 is WRAP_CONTENT for width and height, so the button keeps its own size in the
			// bottom right corner over the GL view.
			layout.addView(button, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));
		}
		
		setContentView(layout);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		view.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		view.onResume();
		renderer.engine.applySettings();
	}
}
