package com.kaleghis.game;

import android.graphics.Color;

public class Util
{
	// How far value stands from min (0) to max (1)
	public static float rangePercent(float value, float min, float max)
	{
		return (value - min) / (max - min);
	}
	
	// Blends two ARGB colours: p = 0 gives from, p = 1 gives to
	public static int colorTransition(int from, int to, float p)
	{
		return Color.argb(mix(Color.alpha(from), Color.alpha(to), p), mix(Color.red(from), Color.red(to), p),
			mix(Color.green(from), Color.green(to), p), mix(Color.blue(from), Color.blue(to), p));
	}
	
	static int mix(int from, int to, float p)
	{
		return Math.round(from + (to - from) * p);
	}
}
