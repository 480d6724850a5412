package com.adobe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import fr.evtara.journal.R;

/**
 * A platform progress bar that also takes its settings from the application's own ProgressBar
 * attributes, and from the theme's progressBarStyle when built without a default style. Of
 * those, the ones the platform class has public setters for are applied: drawables, max,
 * progress, secondary progress, indeterminate and interpolator.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs, R.attr.progressBarStyle);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs, defStyle);
	}

	/**
	 * Values missing from the attributes keep what the platform class set.
	 */
	private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyleAttr, 0);

		if (a.hasValue(R.styleable.ProgressBar_indeterminateDrawable)) {
			setIndeterminateDrawable(a.getDrawable(R.styleable.ProgressBar_indeterminateDrawable));
		}
		if (a.hasValue(R.styleable.ProgressBar_progressDrawable)) {
			setProgressDrawable(a.getDrawable(R.styleable.ProgressBar_progressDrawable));
		}
		if (a.hasValue(R.styleable.ProgressBar_interpolator)) {
			setInterpolator(context, a.getResourceId(R.styleable.ProgressBar_interpolator, 0));
		}
		// Max comes before the progress values, which are clamped to it.
		setMax(a.getInt(R.styleable.ProgressBar_max, getMax()));
		setProgress(a.getInt(R.styleable.ProgressBar_progress, getProgress()));
		setSecondaryProgress(a.getInt(R.styleable.ProgressBar_secondaryProgress, getSecondaryProgress()));
		setIndeterminate(a.getBoolean(R.styleable.ProgressBar_indeterminate, isIndeterminate()));

		a.recycle();
	}
}
