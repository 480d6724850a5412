package fr.evtara.journal.folioview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The place of one article in the folio: it holds either the article info view or the article's
 * content.
 */
public class ArticleView extends FrameLayout {

	public ArticleView(Context context) {
		super(context);
	}
}
