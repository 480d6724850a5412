/*
 * A TextView that loads its typeface from a font file in the app assets and keeps three colors
 * read from XML attributes. It starts in the default color, and callers switch between the three
 * colors with the public setters.
 */
package fr.evtara.journal.library;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.evtara.journal.R;

/**
 * A standard TextView with the addition of a custom font used in the library and
 * switchable default, highlight and dark colors.
 */
public class CoverTextView extends TextView {

	private int _defaultColor;
	private int _highlightColor;
	private int _darkColor;

	public CoverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		processAttributes(context, attrs);
	}

	public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		processAttributes(context, attrs);
	}

	private void processAttributes(Context context, AttributeSet attrs) {
		final Resources res = context.getResources();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverTextView);
		
		// Index 0 is the first attribute of the CoverTextView styleable; without it the
		// Roboto-Regular asset is used.
		String fontFamily = a.getString(0);
		if (fontFamily == null) {
			fontFamily = "Roboto-Regular";
		}
		AssetManager assets = context.getAssets();
		// The family name maps to assets/fonts/<name>.ttf.
		String fontName = "fonts/" + fontFamily + ".ttf";
		Typeface font = Typeface.createFromAsset(assets, fontName);
		if (font != null) {
			setTypeface(font);
		}
		
		// getResourceId falls back to the given default resource whenever the attribute is absent,
		// so each color always resolves.
		_defaultColor = res.getColor(a.getResourceId(1, R.color.default_font_color));
		_highlightColor = res.getColor(a.getResourceId(2, android.R.color.holo_blue_bright));
		_darkColor = res.getColor(a.getResourceId(3, R.color.default_font_color_dark));

		setDefaultColor();
		
		// Recycled only after every value has been read, since the array must not be used
		// afterwards.
		a.recycle();
	}

    public void setDefaultColor() {
		setTextColor(_defaultColor);
	}

	public void setHighlightColor() {
		setTextColor(_highlightColor);
	}
	
	public void setDarkColor() {
		setTextColor(_darkColor);
	}
	
}
