package fr.evtara.journal.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;

import fr.evtara.journal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource build: the styleable attrs, their pinned ids, the colours and the font asset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoverTextViewTest {
	@Test
	public void readsItsStyleableColoursAndFont() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(0x7f010003, R.attr.defaultColor);
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.defaultColor, "@color/default_font_color_dark").build();
		CoverTextView view = new CoverTextView(context, attrs);
		assertEquals(context.getResources().getColor(R.color.default_font_color_dark), view.getCurrentTextColor());
		assertNotNull(view.getTypeface());
	}
}
