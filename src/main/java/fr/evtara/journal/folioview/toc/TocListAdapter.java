/*
 * Feeds a table-of-contents ListView from a signaling list of articles, keeping a filtered copy
 * that drops articles flagged hideFromToc and is reversed for right-bound folios. Add, remove and
 * reorder signals on the list, and changes to an article's title, kicker, thumbnail or hide flag,
 * each post one shared runnable to the UI thread that rebuilds the copy and then notifies the
 * list. Counts, items and views all come from the filtered copy, not the source list. onDestroy
 * detaches the handlers from the list and its articles.
 */
package fr.evtara.journal.folioview.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.collection.SignalingList;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class TocListAdapter extends BaseAdapter {
   /**
    * Only changes to these property names trigger a rebuild; any other article change is ignored.
    */
   private static final String[] DATA_SET_CHANGE_PROPERTIES = {
      "title", "kicker", "tocThumbnail", "hideFromToc"
   };

   private final SignalingList<Article> _articles;
   private final LayoutInflater _layoutInflater;
   private final boolean _isRightBinding;
   private final List<Article> _filteredArticles = new ArrayList<Article>();

   /**
    * Rebuilds before notifying so the list reads the new count and items during the refresh.
    */
   private final Runnable _updateArticlesRunnable = new Runnable() {
      @Override
      public void run() {
         updateFilteredArticles();
         notifyDataSetChanged();
      }
   };

   private final Signal.Handler<List<Article>> _articleListChangeHandler = new Signal.Handler<List<Article>>() {
      @Override
      public void onDispatch(List<Article> articles) {
         _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
      }
   };

   private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
      @Override
      public void onDispatch(List<PropertyChange<Article>> changes) {
         // Returns at the first matching change, so a batch of several matching changes posts only
         // once.
         for(PropertyChange<Article> c: changes) {
            final String propertyName = c.getPropertyName();
            for(String p: DATA_SET_CHANGE_PROPERTIES) {
               if(p.equals(propertyName)) {
                  _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
                  return;
               }
            }
         }
      }
   };

   /**
    * Set by the injector inside the constructor, before any handler is registered that could post
    * with it.
    */
   @Inject ThreadUtils _threadUtils;

   public TocListAdapter(Context context, SignalingList<Article> articles, boolean isRightBinding) {
      if(context == null) throw new IllegalArgumentException("Expected a non-null context.");
      if(articles == null) throw new IllegalArgumentException("Expected a non-null list of articles.");

      // Injection runs before the handlers are attached to the list, so _threadUtils is set by the
      // time any of them can fire.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      _articles = articles;
      _layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      _isRightBinding = isRightBinding;

      articles.getAddSignal().add(_articleListChangeHandler);
      articles.getRemoveSignal().add(_articleListChangeHandler);
      articles.getReorderSignal().add(_articleListChangeHandler);

      // The first build runs synchronously, so the adapter already has items when it is set on a
      // list, and each article gets the change handler here.
      updateFilteredArticles();
   }

   public void onDestroy() {
      // Clear all of our event handlers
      _articles.getAddSignal().remove(_articleListChangeHandler);
      _articles.getRemoveSignal().remove(_articleListChangeHandler);
      _articles.getReorderSignal().remove(_articleListChangeHandler);

      // Detaches the article change handler from each article still in the list.
      final Article[] articles = new Article[_articles.size()];
      _articles.toArray(articles);

      for(Article a: articles) {
         a.getChangedSignal().remove(_articleChangeHandler);
      }
   }

   @Override
   public int getCount() {
      return _filteredArticles.size();
   }

   @Override
   public Object getItem(int position) {
      // Valid positions run from 0 to size-1; with an empty filtered list every position throws.
      if(position < 0 || position > _filteredArticles.size() - 1) {
         throw new IllegalArgumentException("Requested item that doesn't exist!");
      }
      return _filteredArticles.get(position);
   }

   @Override
   public long getItemId(int position) {
      if(position < 0 || position > _filteredArticles.size() - 1) {
         throw new IllegalArgumentException("Requested id for item that doesn't exist!");
      }
      // The id is the position itself, so ids shift whenever the filtered list is rebuilt.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      final TocListItemView v;
      // A recycled row is cast to TocListItemView; setArticle then moves it onto the new article.
      if(convertView != null) {
         v = (TocListItemView)convertView;
      } else {
         v = (TocListItemView)_layoutInflater.inflate(R.layout.toc_listitem, parent, false);
      }

      v.setArticle(_filteredArticles.get(position));
      return v;
   }

   private void updateFilteredArticles() {
      _filteredArticles.clear();

      final Article[] articles = new Article[_articles.size()];
      _articles.toArray(articles);

      for(Article a: articles) {
         a.getChangedSignal().add(_articleChangeHandler);
         if(!a.hideFromToc()) {
            _filteredArticles.add(a);
         }
      }

      // For right-bound folios the order is reversed, e.g. articles A, B, C are shown as C, B, A.
      if(_isRightBinding) {
         Collections.reverse(_filteredArticles);
      }
   }
}
