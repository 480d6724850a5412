/*
 * Shows one table-of-contents row: an article's thumbnail, kicker and title, with a background
 * color while checked. setArticle moves the change subscription from the previous article to the
 * new one and fills the row at once; any later change to that article posts an update that refills
 * the row on the UI thread. The posted update holds the row only through a weak reference, so a
 * pending update does not keep an otherwise unreachable row alive.
 */
package fr.evtara.journal.folioview.toc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

public class TocListItemView extends LinearLayout implements Checkable {
   /**
    * Read once when the class loads, so the application and its resources must exist before the
    * first row class use.
    */
   private static final int CHECKED_ITEM_COLOR = MainApplication.getApplication().getResources().getColor(R.color.article_list_bg);

   @Inject BitmapFactory _bitmapFactory;

   private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
      @Override
      public void onDispatch(List<PropertyChange<Article>> changes) {
         post(new UpdateRunnable(TocListItemView.this));
      }
   };

   private Article _article = null;
   private boolean _isChecked = false;

   public TocListItemView(Context context, AttributeSet attrs) {
      super(context, attrs);

      ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
   }

   /**
    * Rows are reused, so the handler comes off the previous article first; otherwise a reused row
    * would keep refreshing for an article it no longer shows.
    */
   public void setArticle(Article article) {
      if(article == null) {
         throw new IllegalArgumentException("Expected non-null article!");
      }

      if(_article != null) {
         _article.getChangedSignal().remove(_propertyChangedHandler);
      }

      _article = article;
      _article.getChangedSignal().add(_propertyChangedHandler);

      syncWithArticle();
   }

   public Article getArticle() { return _article; }

   /**
    * Without an article or a decodable thumbnail, the row falls back to no image and empty kicker
    * and title text.
    */
   private void syncWithArticle() {
      Bitmap thumbnail = null;
      String kicker = "";
      String title = "";
      if(_article != null) {
         final Uri thumbnailUri = _article.getTocThumbnail();
         if(thumbnailUri != null) {
            final RefCountedBitmap thumbRcb = _bitmapFactory.decodeFile(thumbnailUri.getPath());
            if(thumbRcb != null) {
               thumbnail = thumbRcb.getBitmap();
            }
         }
         kicker = _article.getKicker();
         title = _article.getTitle();
      }

      ((ImageView)findViewById(R.id.toc_listitem_thumb)).setImageBitmap(thumbnail);

      // Content descriptions mirror the text so accessibility services read the same kicker and
      // title that are displayed.
      final TextView kickerText = (TextView)findViewById(R.id.toc_listitem_kicker);
      kickerText.setText(kicker);
      kickerText.setContentDescription(kicker);

      final TextView titleText = (TextView)findViewById(R.id.toc_listitem_title);
      titleText.setText(title);
      titleText.setContentDescription(title);
   }

   @Override
   public void setChecked(boolean checked) {
      // Unchecked rows get a fully transparent background, so whatever lies behind the row shows
      // through.
      setBackgroundColor(checked ? CHECKED_ITEM_COLOR : 0x00000000);
      _isChecked = checked;
   }

   @Override
   public boolean isChecked() {
      return _isChecked;
   }

   @Override
   public void toggle() {
      setChecked(!_isChecked);
   }

   static class UpdateRunnable implements Runnable {
      /**
       * Weak so a queued update does not hold the row; run does nothing once the row has been
       * collected.
       */
      final WeakReference<TocListItemView> _view;

      public UpdateRunnable(TocListItemView view) {
         _view = new WeakReference<TocListItemView>(view);
      }

      @Override
      public void run() {
         final TocListItemView view = _view.get();
         if(view != null) {
            view.syncWithArticle();
         }
      }
   }
}
