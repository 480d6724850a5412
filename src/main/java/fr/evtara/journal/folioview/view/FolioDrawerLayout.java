/*
 * Left-edge drawer layout that opens on swipes starting close to the screen's left edge. A press
 * whose raw x is below SWIPE_OPEN_THRESHOLD sets _forceConsumeGesture. The rest of that gesture,
 * and any touch while the left drawer is visible, goes to DrawerLayout and is consumed. The flag
 * clears on UP or CANCEL. Touches are intercepted from children only while the drawer is visible.
 * openDrawer also notifies the listener, which must be a DpsDrawerListener set before any call.
 */
package fr.evtara.journal.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;

public class FolioDrawerLayout extends DrawerLayout {
	public static abstract class DpsDrawerListener extends SimpleDrawerListener {
		public abstract void onDrawerOpening(int drawerView);
	}
	
	/**
	 * Dimension resource rounded to pixels and compared with raw screen x; with a threshold of 40,
	 * a press at x 25 starts a forced gesture and one at x 60 does not.
	 */
	private static final int SWIPE_OPEN_THRESHOLD = Math.round(MainApplication.getAppContext().getResources().getDimension(R.dimen.folio_drawer_swipe_open_threshold));
	private DpsDrawerListener _drawerListener = null;
	private boolean _forceConsumeGesture = false;
	
	public FolioDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void openDrawer(int gravity) {
		super.openDrawer(gravity);
		_drawerListener.onDrawerOpening(gravity);
	}
	
	@Override
	public void setDrawerListener(DrawerListener listener) {
		super.setDrawerListener(listener);
		this._drawerListener = (DpsDrawerListener) listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean intercept = false;
		
		if( event.getAction() == MotionEvent.ACTION_DOWN && event.getRawX() < SWIPE_OPEN_THRESHOLD ) {
			_forceConsumeGesture = true;
		}
		
		if( _forceConsumeGesture || isDrawerVisible(Gravity.LEFT)) {
			// Computed before forwarding, so the UP or CANCEL event itself still reaches the
			// drawer while ending the forced gesture.
			_forceConsumeGesture = (event.getAction() != MotionEvent.ACTION_UP) && (event.getAction() != MotionEvent.ACTION_CANCEL);
			
			// Let the drawer handle the gesture while this view consumes the event
			super.onTouchEvent(event);
			intercept = true;
		}
		
		return intercept;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		/* Intercept the touch event only when the drawerview is visible */
		return isDrawerVisible(Gravity.LEFT) ? super.onInterceptTouchEvent(ev) : false;
	}
	
	/**
	 * DrawerLayout requires EXACTLY specs, so AT_MOST or UNSPECIFIED parent sizes are passed on as
	 * exact.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Force both dimensions to be measured exactly at the given size.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
