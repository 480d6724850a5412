/*
 * Builds the journal's views, a new one per call: it inflates the scroll view and folio drawer
 * layouts and constructs article views directly.
 */
package fr.evtara.journal.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import fr.evtara.journal.R;
import fr.evtara.journal.folioview.toc.TocListView;
import fr.evtara.journal.folioview.view.ArticleView;
import fr.evtara.journal.folioview.view.FolioDrawerLayout;
import fr.evtara.journal.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

    @Inject
    public ViewFactory() {

    }

    public ScrollView2D createScrollView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent means the root's layout_ attributes are ignored until the view is added,
        // and the cast fails if the layout root is not a ScrollView2D.
        return (ScrollView2D) inflater.inflate(R.layout.include_scrollview, null);
    }

    public ArticleView createArticleView(Context context) {
        return new ArticleView(context);
    }

    public FolioDrawerLayout createFolioView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FolioDrawerLayout folioDrawerLayout =
                (FolioDrawerLayout) inflater.inflate(R.layout.include_folio, null);
        // The TOC list is looked up inside the freshly inflated drawer and given a reference to it
        // before the drawer is returned.
        TocListView tocListView = (TocListView) folioDrawerLayout.findViewById(R.id.folio_toc_list);
        tocListView.setDrawerLayout(folioDrawerLayout);

        return folioDrawerLayout;
    }
}
