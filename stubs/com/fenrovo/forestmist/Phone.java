// Stand-in for the phone (the README's start): runs GLActivity under Robolectric with an 800x480
// surface and frames through Gpu, drags across it, taps "Full version" and prints what came back.
package com.fenrovo.forestmist;

import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenrovo.flowers.R;
import com.fenrovo.opengl.Image;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class Phone
{
	public static final int[] TREES = {R.drawable.tree1, R.drawable.tree2, R.drawable.tree3, R.drawable.tree4, R.drawable.tree5};
	
	// Stand-in for the GPU: a GL10 that records calls, matrix and texture, and hands out texture names
	public static class Gpu implements InvocationHandler
	{
		public final GL10 gl = (GL10)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL10.class}, this);
		// The arguments of the last call by name, and by name and first argument
		public final HashMap<String, Object[]> last = new HashMap<String, Object[]>();
		// Each quad drawn: its texture, then the x, y, z of its centre
		public final ArrayList<float[]> drawn = new ArrayList<float[]>();
		ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
		float[] matrix = new float[16];
		int texture, textures;
		
		public Object invoke(Object proxy, Method method, Object[] a)
		{
			last.put(method.getName(), a);
			if(a != null) last.put(method.getName() + " " + a[0], a);
			switch(method.getName())
			{
				case "glLoadIdentity": Matrix.setIdentityM(matrix, 0); break;
				case "glTranslatef": Matrix.translateM(matrix, 0, (Float)a[0], (Float)a[1], (Float)a[2]); break;
				case "glRotatef": Matrix.rotateM(matrix, 0, (Float)a[0], (Float)a[1], (Float)a[2], (Float)a[3]); break;
				case "glPushMatrix": stack.push(matrix.clone()); break;
				case "glPopMatrix": matrix = stack.pop(); break;
				case "glGenTextures": for(int i = 0; i < (Integer)a[0]; i++) ((int[])a[1])[(Integer)a[2] + i] = ++textures; break;
				case "glBindTexture": texture = (Integer)a[1]; break;
				case "glDrawArrays": drawn.add(new float[] {texture, matrix[12], matrix[13], matrix[14]});
			}
			return null;
		}
		
		// The quads drawn with these resources' textures
		public ArrayList<float[]> quads(int... resources)
		{
			ArrayList<float[]> quads = new ArrayList<float[]>();
			for(float[] quad : drawn)
			{
				for(int resource : resources)
				{
					if(Integer.valueOf((int)quad[0]).equals(Image.textures.get(resource))) quads.add(quad);
				}
			}
			return quads;
		}
	}
	
	public static GLActivity start(Gpu gpu)
	{
		GLActivity activity = Robolectric.setupActivity(GLActivity.class);
		activity.renderer.onSurfaceCreated(gpu.gl, null);
		activity.renderer.onSurfaceChanged(gpu.gl, 800, 480);
		return activity;
	}
	
	// Draws a frame 16 ms after the last; gpu then holds that frame alone
	public static void frame(GLActivity activity, Gpu gpu)
	{
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		gpu.last.clear();
		gpu.drawn.clear();
		activity.renderer.onDrawFrame(gpu.gl);
	}
	
	public static void drag(GLActivity activity, float dx, float dy)
	{
		long time = SystemClock.uptimeMillis();
		activity.view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 200, 0));
		activity.view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 300 + dx, 200 + dy, 0));
	}
	
	@Test
	public void run()
	{
		Gpu gpu = new Gpu();
		GLActivity activity = start(gpu);
		frame(activity, gpu);
		System.out.println("clear colour " + Arrays.toString(gpu.last.get("glClearColor")) + "\nsun (texture, x, y, z) "
			+ Arrays.toString(gpu.quads(R.drawable.sun).get(0)) + "\nfog from " + gpu.last.get("glFogf " + GL10.GL_FOG_START)[1]
			+ " to " + gpu.last.get("glFogf " + GL10.GL_FOG_END)[1] + "\ntrees drawn " + gpu.quads(TREES).size());
		drag(activity, 200, 50);
		System.out.println("offsetX after a 200 px drag " + activity.engine.offsetX);
		((ViewGroup)activity.view.getParent()).getChildAt(1).performClick();
		var opened = Shadows.shadowOf(activity).getNextStartedActivity();
		System.out.println("Full version opened " + opened.getAction() + " " + opened.getData());
	}
}
