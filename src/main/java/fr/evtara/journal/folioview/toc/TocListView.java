/*
 * Lists the current folio's articles as a single-choice table of contents and moves the reader
 * when a row is tapped. The constructor injects dependencies, takes the folio from the view model,
 * wraps its articles in a TocListAdapter and checks the row for the article now in focus. Tapping
 * a row sets the folio position to that row's article and closes the drawer if one was given.
 * setDrawerLayout re-syncs the checked row when the drawer opens or starts dragging while hidden,
 * and onDestroy releases the adapter's subscriptions.
 */
package fr.evtara.journal.folioview.toc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.folioview.view.FolioDrawerLayout;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;

import javax.inject.Inject;

public class TocListView extends ListView {
   @Inject FolioViewModel _viewModel;
   @Inject NavigationController _navController;
   @Inject FolioViewUtils _folioViewUtils;

   private Folio _folio = null;
   private FolioDrawerLayout _drawerLayout = null;
   private final TocListAdapter _adapter;

   public TocListView(Context context, AttributeSet attrs) {
      super(context, attrs);

      MainApplication.getApplication().getApplicationGraph().inject(this);
      // The view model must already hold a folio when this view is inflated, or construction
      // throws.
      _folio = _viewModel.getCurrentFolio();

      if(_folio == null) {
         throw new IllegalStateException("Folio must be set before creating the ToC");
      }

      _adapter = new TocListAdapter(context, _folio.getArticles(), _folio.isRightBinding());
      setAdapter(_adapter);

      setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The article is read from the clicked row itself, so the tap does not depend on
            // mapping the position back through the adapter.
            final Article a = ((TocListItemView)v).getArticle();
            _navController.setFolioPosition(a, NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);
            if(_drawerLayout != null) {
               _drawerLayout.closeDrawers();
            }
         }
      });

      setContentDescription(getResources().getString(R.string.toc_content_description));
      setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
   }

   public void setDrawerLayout(FolioDrawerLayout drawerLayout) {
      _drawerLayout = drawerLayout;
      _drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener() {
         @Override
         public void onDrawerStateChanged(int state) {
            switch(state) {
            // Dragging
            case 1:
               // Re-syncs only when the left drawer is not yet visible, i.e. on a drag that starts
               // from closed.
               if(!_drawerLayout.isDrawerVisible(Gravity.LEFT)) {
                  updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
               }
            }
         }

         @Override
         public void onDrawerOpening(int direction) {
            updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
         }
      });
   }

   private void updateSelectedArticle(int focusIndex) {
      final Article[] articles = new Article[_folio.getArticles().size()];
      _folio.getArticles().toArray(articles);
      // The focus index is clamped into the article array, e.g. 7 with 5 articles becomes 4, and
      // -1 becomes 0.
      int articleIndex = Math.max(0, Math.min(articles.length - 1, focusIndex));

      final int articleListItemCount = _adapter.getCount();
      Article a = articles[articleIndex];
      // Step back to the nearest article that is shown in the ToC
      while((a.isAdvertisement() || a.hideFromToc()) && articleIndex > 0) {
         articleIndex--;
         a = articles[articleIndex];
      }

      final String id = a.getId();
      int i = 0;
      while(i < articleListItemCount) {
         if(((Article)_adapter.getItem(i)).getId() == id) break;
         i++;
      }

      // If no shown row matches the article, the first row is checked instead.
      if(i == articleListItemCount) {
         i = 0;
      }

      setItemChecked(i, true);
      setSelection(i);
   }

   public void onDestroy() {
      _adapter.onDestroy();
   }
}
