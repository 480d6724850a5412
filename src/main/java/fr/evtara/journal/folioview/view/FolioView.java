package fr.evtara.journal.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the folio's scroll view. It reports its size changes, since the scroll
 * view can only be built once the folio view has a size.
 */
public class FolioView extends FrameLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h);
	}

	private OnSizeChangedListener _onSizeChangedListener = null;

	public FolioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		_onSizeChangedListener = listener;
	}

	/**
	 * The listener is called after the layout pass, so that the views it adds get laid out.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		post(new Runnable() {
			@Override
			public void run() {
				if (_onSizeChangedListener != null) {
					_onSizeChangedListener.onSizeChanged(w, h);
				}
			}
		});
	}
}
