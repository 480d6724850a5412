/*
 * Decides, from touch events reported by page scripts, whether a gesture belongs to the web view
 * or to the shared FolioViewGestureDetector. When it does not belong to the web view, the web
 * view's stored native events are replayed to the detector. State is shared through the
 * DpsAbstractWebView: its gesture target, its latest down and up events, and its latest touch
 * position. Work that touches events or the detector is posted to the main looper, so it runs on
 * the UI thread after the current call returns, in posting order.
 */
package fr.evtara.journal.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.gesture.FolioViewGestureDetector;

import javax.inject.Inject;

/**
 * Watches Javascript touch events from the webview to scroll within the
 * webView if it can scroll in the direction of the swipe, otherwise try
 * having the FolioViewGestureDetector handle scrolling.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler
{
	private final DpsAbstractWebView _webView;
	
	@Inject FolioViewGestureDetector _centralGestureDetector;

	public JavascriptEventToViewerGesture(DpsAbstractWebView webView)
 	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_webView = webView;
	}

	@SuppressLint("NewApi")
    @Override
	public void onJSEvent(String type, int x, int y, int dx, int dy,
	        final boolean consumed)
	{
		if ("touchstart".equals(type))
		{
			DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
			// Only on API level 15 does touchstart mark the down event as returned to the web
			// view.
			if (Build.VERSION.SDK_INT == 15)
			    _webView.setDownReturned(true);
		}

		if ("touchmove".equals(type))
		{
			DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s",
			        consumed);
			// A move becomes the web view's when the page consumed it or when canScroll allows it.
			// For instance, if the move is unconsumed but scrollable, the target turns WEBVIEW and
			// the branch below is skipped because the target is no longer UNKNOWN.
			if (consumed || canScroll(x, y, dx, dy))
			{
			    DpsLog.d(DpsLogCategory.WEBVIEW,
			            "Setting target to WEBVIEW based on touchmove event from JS.");
			    _webView.setGestureTarget(GestureTarget.WEBVIEW);
			}

			if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN)
			{
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The retrieved event is owned here and is recycled on both paths below.
						MotionEvent down = _webView.retrieveLatestDownEventForConsumption();

						if (_centralGestureDetector.isDpsHandlingPointer())
						{

	                        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");
	                        _webView.setGestureTarget(GestureTarget.CENTRAL);
	                        
	                        if (down != null)
	                        {
	                            // Moving the stored down to its raw screen position gives the
	                            // detector screen coordinates rather than ones relative to the web
	                            // view.
	                            down.setLocation(down.getRawX(), down.getRawY());
	                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
	                                    down.hashCode(),
	                                    down.getAction(),
	                                    down.getX(), down.getY(),
	                                    down.getRawX(), down.getRawY());
	                            _centralGestureDetector.onTouchEvent(down);
	                            
	                            down.recycle();
	                        }

	                        // This move is synthesized at the latest position, with down time,
	                        // event time and meta state all 0.
	                        MotionEvent move =
	                                MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, _webView.getLatestX(), _webView.getLatestY(), 0);

	                        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
	                                move.hashCode(),
	                                move.getAction(),
	                                move.getX(),
	                                move.getY(),
	                                move.getRawX(),
	                                move.getRawY());

	                        _centralGestureDetector.onTouchEvent(move);
	                        // Send a cancel copy of the move to the webview.
	                        MotionEvent cancel = MotionEvent.obtain(move);
	                        // A separate copy is used because the move itself was already
	                        // delivered to the detector and is recycled on its own afterwards.
	                        cancel.setAction(MotionEvent.ACTION_CANCEL);
	                        _webView.consumeTouchEvent(cancel);
	                        cancel.recycle();

	                        move.recycle();
						}
						else
						{
						    DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
						    if (down != null)
						        down.recycle();
						}
					}
				});
			}

		}
		else if ("touchend".equals(type) || "touchcancel".equals(type) || "touchleave".equals(type))
		{
		    DpsLog.d(DpsLogCategory.JS_BRIDGE,
		            "Handling touchend so resetting. consumed? %s", consumed);
		    
		    
		    Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
    			@Override
    			public void run()
    			{
    			    // When the page or the web view owned the gesture, the detector receives the
    			    // stored release as a cancel, so its gesture ends as cancelled rather than
    			    // released.
    			    if (consumed ||
    			            _webView.getGestureTarget() == GestureTarget.WEBVIEW)
    			    {
        			    MotionEvent up = _webView.retrieveLatestUpEventForConsumption();
                        if (up != null)
                        {
                            up.setAction(MotionEvent.ACTION_CANCEL);
                            DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                    up.hashCode(),
                                    up.getAction(),
                                    up.getX(),
                                    up.getY(), 
                                    up.getRawX(),
                                    up.getRawY());
                            _centralGestureDetector.onTouchEvent(up);
                            up.recycle();
                        }
    			    }
    			    else
    			    {
    			        // Otherwise the stored down and up are replayed to the detector in that
    			        // order, in a second posted task that runs after the current one.
    			        Handler handler = new Handler(Looper.getMainLooper());
    	                handler.post(new Runnable()
    	                {
    	                    @Override
                            public void run()
                            {
    	                        MotionEvent down = _webView.retrieveLatestDownEventForConsumption();
                                if (down != null)
                                {
                                    _centralGestureDetector.onTouchEvent(down);
                                    down.recycle();
                                }

                                MotionEvent up = _webView.retrieveLatestUpEventForConsumption();
                                if (up != null)
                                {
                                    _centralGestureDetector.onTouchEvent(up);
                                    up.recycle();
                                }
                            }
                        });
    			    }
    			}
    		});
		}
	}

	@Override
	public boolean canScroll(int x, int y, int dx, int dy)
	{
		int slope;
		// Integer division sets the slope. dx=6, dy=5 gives 0 and counts as horizontal, while
		// dx=3, dy=5 gives 1 and counts as vertical. dx=4, dy=-9 gives 2, which is vertical but
		// fails because dy must be positive. dx=0 is treated as vertical.
		if (dx != 0)
		    slope = Math.abs(dy / dx);
		else
		    slope = Integer.MAX_VALUE;
		// Only prevent swiping when on an X Offset or Y offset and the user
		// is trying to scroll in a direction they are allowed to scroll.
		boolean canScroll =
	            (slope < 1 && _webView.isOffsetX() && x > 0 && dx > 0) ||
	            (slope >= 1 && _webView.isOffsetY() && y > 0 && dy > 0);

		return canScroll;
	}
}
