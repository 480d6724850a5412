/*
 * Static view helpers: unit conversion from display metrics, invalidation and visibility changes
 * callable from any thread, and rectangle math for hit tests and viewports.
 */
package fr.evtara.journal.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

public final class UiUtils 
{	
	public static int dpToPx(DisplayMetrics metrics, float dp)
	{
   	 	// Scales by horizontal dpi over the 160 dpi baseline and rounds, so xdpi 320 and 10 dp
   	 	// give 20 px.
   	 	return Math.round((metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
	}
	
	public static int spToPx(DisplayMetrics metrics, float sp)
	{
		// scaledDensity includes the user's font scale, so a value of 2.0 and 14 sp give 28 px.
		return Math.round(metrics.scaledDensity * sp);
	}
	
	@SuppressLint("NewApi")
	public static void postInvalidateWithCompatibility(View view)
	{
		// postInvalidateOnAnimation() exists from API 16 and defers the redraw to the next
		// animation frame.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.postInvalidateOnAnimation();
		}
		else
		{
			view.postInvalidate();
		}
	}
	
	public static void postVisibility(final View view, final int visibility)
	{
		// On the main thread the change applies at once. From other threads it is queued on the
		// view, because views may only be changed on the UI thread.
		if(Looper.myLooper() == Looper.getMainLooper())
		{
			view.setVisibility(visibility);
		}
		else
		{
			view.post(new Runnable()
			{
				public void run()
				{
					view.setVisibility(visibility);
				}
			});
		}
	}
	
	/**
	 * x and y must be screen coordinates, such as raw touch positions. They are truncated and
	 * right/bottom are exclusive, so a 50 px wide view at left 100 contains x 149.9 but not 150.
	 */
	public static boolean childViewHitTest(View view, float x, float y)
	{
		Rect childRect = new Rect();
		int[] viewCoords = new int[2];
		view.getLocationOnScreen(viewCoords);
		int left = viewCoords[0];
		int right = (left + view.getWidth());
		int top = viewCoords[1];
		int bottom = (top + view.getHeight());
		
		childRect.set(left, top, right, bottom);
		
		return childRect.contains((int)x, (int)y);
	}
	
	public static void setChildViewportRectRelativeToParentViewportRect(Rect parentViewport, Rect childViewport, Rect outChildViewport)
	{
		if(outChildViewport == null)
		{
			throw new IllegalArgumentException("Child Viewport should not be null");
		}
		
		if(childViewport == null)
		{
			outChildViewport.set(0, 0, 0, 0);
		}
		else
		{
			// Clips the child to the parent and moves it into parent coordinates. For example,
			// parent (100,100,300,300) and child (50,150,200,400) intersect at (100,150,200,300)
			// and give (0,50,100,200). No overlap or a null child gives an empty rect.
			if(outChildViewport.setIntersect(childViewport, parentViewport))
			{
				outChildViewport.offset(-parentViewport.left, -parentViewport.top);
			}
			else
			{
				outChildViewport.set(0, 0, 0, 0);
			}
		}
	}
}
