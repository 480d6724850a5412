/*
 * Keeps a bounded back stack of reading positions for one folio, so a reader can return to where
 * they were before moving between articles or horizontal pages. Scroll-change handlers on the
 * folio and on horizontally laid-out articles, plus a manifest-loaded handler on every article,
 * all lead into saveCurrentReadingPosition. That method pushes a new entry only when the focused
 * article or the visible pages moved clearly away from the top entry. goBackToLastSavedLocation
 * pops the top entry and applies the one below it, sending the changes with this manager as sender
 * so its own handlers ignore them.
 */
package fr.evtara.journal.folioview.controller;

import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.model.ScrollPosition;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

public class FolioBackStackManager {

    /**
     * One stack entry: the folio scroll position plus, for horizontal articles, the article scroll
     * position; articlePosition stays the shared DEFAULT_ARTICLE_POSITION instance when no article
     * position was recorded.
     */
    private class ReadingPosition {
        public ScrollPosition folioPosition = ScrollPosition.BEGINNING;
        public ScrollPosition articlePosition = FolioBackStackManager.DEFAULT_ARTICLE_POSITION;
    }

    /**
     * Sentinel with all four values -1; goBackToLastSavedLocation tests it by reference, so only
     * this exact instance means that no article position was recorded.
     */
    private static final ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1,-1,-1,-1);

    private Folio _folio = null;

    /**
     * The top entry is the current position and index 0 is the oldest; saveReadingPosition caps
     * the stack at 26 entries.
     */
    private Stack<ReadingPosition> _readingPositions = new Stack<ReadingPosition>();

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {

            // Changes sent by this manager come from goBackToLastSavedLocation, and skipping them
            // keeps a back navigation from being pushed as a new position.
            if (message.getSender() != FolioBackStackManager.this)
            {
                saveCurrentReadingPosition();
            }

        }
    };

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            if (message.getSender() != FolioBackStackManager.this)
            {
                saveCurrentReadingPosition();
            }

        }
    };

    /**
     * Runs, for an article whose manifest has just loaded, the same setup the constructor gives to
     * already loaded articles, and handles at most one matching change per dispatched list.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler =
            new Signal.Handler<List<PropertyChange<Article>>>() {
                @Override
                public void onDispatch(List<PropertyChange<Article>> changes) {

                    for (PropertyChange<Article> change : changes) {
                        if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                            Article article = change.getChangedObject();
                            parsedArticle(article);
                            break;
                        }
                    }
                }
            };

    FolioViewUtils _folioViewUtils;

    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

    FolioBackStackManager(Folio folio, SignalFactory signalFactory, FolioViewUtils folioViewUtils)
    {

        if (folio == null)
        {
            throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");
        }

        _folioViewUtils = folioViewUtils;

        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();

        _folio = folio;

        _folio.getScrollPositionChangedSignal().add(_folioPositionChangedHandler);

        // Every article gets the change handler; those already loaded are set up at once, so a
        // loaded, focused article seeds the stack with the starting position.
        for (Article article : _folio.getArticles())
        {
            article.getChangedSignal().add(_changeHandler);
            if (article.isArticleManifestLoaded()) {
                if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
                    article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
                }
                if (_folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex()) {
                    saveCurrentReadingPosition();
                }
            }
        }
    }

    /**
     * Subscribes to the article's scroll changes only when its current layout policy is
     * horizontal, and records a position when the article is the folio's focused one.
     */
    private void parsedArticle(Article article) {
        if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
            article.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
        }
        if (_folio.getArticles().indexOf(article) == _folio.getScrollPosition().getFocusIndex()) {
            saveCurrentReadingPosition();
        }
    }

    private void saveReadingPosition(ReadingPosition position)
    {
        _readingPositions.push(position);

        //Enforce max stack size
        if (_readingPositions.size() > 26)
        {
            // Stack extends Vector, so index 0 is the bottom: the oldest entry is dropped once a
            // push makes 27.
            _readingPositions.remove(0);
        }

        // Listeners hear of a save only when there is somewhere to go back to, so the first entry
        // of an empty stack is saved silently.
        if (canGoToPreviousReadingPosition())
        {
            _newPositionSavedSignal.dispatch(null);
        }
    }

    private void saveCurrentReadingPosition()
    {

        boolean saveNewPosition = false;

        ReadingPosition mostRecentReadingPosition;
        if (_readingPositions.isEmpty())
        {
            // With an empty stack the starting entry takes the live folio position, so the focus
            // indices below compare equal and the entry is pushed unless the right-binding rule
            // clears the flag.
            mostRecentReadingPosition = new ReadingPosition();
            mostRecentReadingPosition.folioPosition = _folio.getScrollPosition();
            saveNewPosition = true;
        }
        else
        {
            mostRecentReadingPosition = _readingPositions.peek();
        }

        ScrollPosition previousFolioPosition = mostRecentReadingPosition.folioPosition;
		
		final int previousFocusIndex = previousFolioPosition.getFocusIndex();

		final int currentFocusIndex= _folio.getScrollPosition().getFocusIndex();

        ReadingPosition updatedReadingPosition = new ReadingPosition();
        updatedReadingPosition.folioPosition = previousFolioPosition;
		
		Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(_folio);


        //For right binding folios, the beginning position is the default and is not saved again.
        if (_folio.isRightBinding()  &&  _folio.getScrollPosition().equals(ScrollPosition.BEGINNING))
        {
            saveNewPosition = false;
        }
		else if (currentFocusIndex != previousFocusIndex)
		{
			// Normalizes the saved position to the start of the focused article: with width 768
			// and focus index 3 the offset is 2304 and the three indices are all 3.
			ScrollPosition newFolioPosition = 
                new ScrollPosition(
                    folioDimensions.width * currentFocusIndex,
                    currentFocusIndex, currentFocusIndex, currentFocusIndex);
			updatedReadingPosition.folioPosition = newFolioPosition;
			saveNewPosition = true;
		}


		Article currentArticle = _folio.getArticles().get(currentFocusIndex);

		LayoutType layoutPolicy = 
			_folioViewUtils.getCurrentArticleLayoutPolicy(currentArticle);

		// Returning here skips the final save, so nothing is pushed in this call even if the focus
		// index changed above.
		if (layoutPolicy == null){
			return;
		}

		if (layoutPolicy == LayoutType.HORIZONTAL)
        {
            // Compared with the top entry's article first index; for an entry without an article
            // position this comes from the -1 sentinel.
            int previousArticleFirstIndex =
                    mostRecentReadingPosition
                            .articlePosition
                            .getFirstIndex();


            ScrollPosition currentArticlePosition = currentArticle.getScrollPosition();

            int currentArticleFirstIndex =
                    currentArticlePosition.getFirstIndex();

            int currentArticleLastIndex =
                    currentArticlePosition.getLastIndex();

            //For right binding folios, the beginning position is the default and is not saved again.
            if (_folio.isRightBinding()  &&  currentArticlePosition.equals(ScrollPosition.BEGINNING))
            {
                //default
                saveNewPosition = false;
            }
            else if (currentArticleFirstIndex < previousArticleFirstIndex  &&  currentArticleLastIndex < previousArticleFirstIndex)
            {
                //back
                int folioPstnOffset = folioDimensions.width * currentArticleLastIndex;
                // Back move: the whole visible range lies before the previous first page, so the
                // entry is pinned to the last visible page; with previous first 4 and visible
                // pages 1 to 2 it holds page 2 at offset width times 2.
                updatedReadingPosition.articlePosition = new ScrollPosition(folioPstnOffset, currentArticleLastIndex, currentArticleLastIndex, currentArticleLastIndex);
                saveNewPosition = true;
            }
            else if (currentArticleFirstIndex > previousArticleFirstIndex  &&  currentArticleLastIndex > previousArticleFirstIndex)
            {
                //forward
                int folioPstnOffset = folioDimensions.width * currentArticleFirstIndex;
                // Forward move: the whole visible range lies past the previous first page, so the
                // entry is pinned to the first visible page; with previous first 2 and visible
                // pages 5 to 6 it holds page 5.
                updatedReadingPosition.articlePosition = new ScrollPosition(folioPstnOffset, currentArticleFirstIndex, currentArticleFirstIndex, currentArticleFirstIndex);
                saveNewPosition = true;
            }
            else
            {
                //no change within the article
                updatedReadingPosition.articlePosition = currentArticlePosition;
            }
        }
		
		// A visible range that touches or straddles the previous first page keeps the live article
		// position without setting the flag, so it is saved only together with a folio focus
		// change.
		if (saveNewPosition)
		{
            saveReadingPosition(updatedReadingPosition);
		}
		
    }

    public void goBackToLastSavedLocation()
    {
        if (canGoToPreviousReadingPosition())
        {
            // Discards the top entry, which is where the reader is now; the size check guarantees
            // another entry remains for peek.
            _readingPositions.pop();

            ReadingPosition readingPositionToGoBackTo;
            readingPositionToGoBackTo = _readingPositions.peek();

            //Go to article position
            if (readingPositionToGoBackTo.articlePosition != FolioBackStackManager.DEFAULT_ARTICLE_POSITION){

                // The article is found by the saved folio focus index, and its position is applied
                // before the folio's, both with this manager as sender.
                Article article = _folio.getArticles().get(readingPositionToGoBackTo.folioPosition.getFocusIndex());
                article.setScrollPosition(readingPositionToGoBackTo.articlePosition, this, true);
            }

            _folio.setScrollPosition(readingPositionToGoBackTo.folioPosition, this, true);
            _navigatedBackSignal.dispatch(null);
        }

    }

    /**
     * Two entries are needed because the top one is the current position.
     */
    public boolean canGoToPreviousReadingPosition()
    {
        return _readingPositions.size() >= 2;
    }

    /**
     * Dispatched whenever a new reading position is saved while
     * canGoToPreviousReadingPosition() returns true. Use this to enable/
     * disable the back buttons.
     */
    public Signal<Void> getNewPositionSavedSignal()
    {
        return _newPositionSavedSignal;
    }

    public SignalFactory.SignalImpl<Void> getNavigatedBackSignal(){
        return _navigatedBackSignal;
    }

}
