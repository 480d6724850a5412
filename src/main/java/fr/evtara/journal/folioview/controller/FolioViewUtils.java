/*
 * Resolves orientation-dependent values for folios and articles. The orientation comes from the
 * folio's supported orientations, and the static DeviceUtils is consulted only when both are
 * supported. Article helpers take the orientation of the article's folio and pick the portrait or
 * landscape variant of tiles, page count, layout policy, smooth scrolling and dimensions.
 * _deviceUtils is filled by static injection, so it must be set before a folio supporting both
 * orientations is queried.
 */
package fr.evtara.journal.folioview.controller;

import android.graphics.Rect;

import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.HtmlAsset;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewUtils {

    @Inject public FolioViewUtils(){}

    @Inject static DeviceUtils _deviceUtils;

    public Orientation getCurrentFolioOrientation(Folio folio)
    {
        // Portrait is the result for any supported-orientations value other than BOTH and
        // LANDSCAPE_ONLY.
        Orientation currentOrientation = Orientation.PORTRAIT;

        if (folio.getSupportedOrientations() == SupportedOrientations.BOTH)
        {
            currentOrientation = _deviceUtils.getCurrentOrientation();
        }
        else if (folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY)
        {
            currentOrientation = Orientation.LANDSCAPE;
        }

        return currentOrientation;
    }

    public Rect getCurrentOverlayBounds(Overlay overlay, Orientation currentOrientation)
    {
        if (currentOrientation == Orientation.PORTRAIT)
        {
            return overlay.portraitBounds;
        }
        else
        {
            return overlay.landscapeBounds;
        }
    }
    
    public Rect getCurrentOverlayBounds(Overlay overlay, Article article)
    {
        Orientation currentOrientation = getArticleOrientation(article);
        return getCurrentOverlayBounds(overlay, currentOrientation);
    }

    public Orientation getArticleOrientation(Article article) {
        // An article has no orientation of its own here; it always takes that of its folio.
        return getCurrentFolioOrientation(article.getFolio());
    }

    public boolean articleIsPortrait(Article article) {
        Orientation appOrientation = getArticleOrientation(article);
        return appOrientation == Orientation.PORTRAIT;
    }

    public Dimension getCurrentFolioDimensions(Folio folio) {

        TargetDimension targetFolioDimension = folio.getTargetDimensions();
        Orientation currentOrientation = getCurrentFolioOrientation(folio);
        // Portrait passes the narrow dimension first and landscape the wide one first; a target of
        // narrow 768 and wide 1024 gives (768, 1024) in portrait and (1024, 768) in landscape.
        Dimension folioDimensions = currentOrientation == Orientation.PORTRAIT ?
                new Dimension(targetFolioDimension.narrowDimension, targetFolioDimension.wideDimension)
                : new Dimension(targetFolioDimension.wideDimension, targetFolioDimension.narrowDimension);
        return folioDimensions;
    }

    public List<Tile> getCurrentArticleTiles(Article article) {

        List<Tile> articleTiles;
        if (articleIsPortrait(article))
        {
            articleTiles = article.getPortraitTiles();
        }
        else
        {
            articleTiles = article.getLandscapeTiles();
        }
        return articleTiles;
    }

    public int getCurrentArticleNumberOfPages(Article article)
    {

        int currentArticleNumberOfPages;

        if (articleIsPortrait(article))
        {
            currentArticleNumberOfPages = article.getPortraitPages();
            // -1 means the page count is unknown, so fall back to the number of tiles
            if(currentArticleNumberOfPages==-1) {
                List<Tile> articleTiles = article.getPortraitTiles();
                // With a null tile list the result stays -1.
                if (articleTiles != null) {
                    currentArticleNumberOfPages = articleTiles.size();
                }
            }
        }
        else
        {
            currentArticleNumberOfPages = article.getLandscapePages();
            // Same fallback as in the portrait branch, using the landscape tiles.
            if(currentArticleNumberOfPages==-1) {
                List<Tile> articleTiles = article.getLandscapeTiles();
                if (articleTiles != null) {
                    currentArticleNumberOfPages = articleTiles.size();
                }
            }
        }

        return currentArticleNumberOfPages;
    }

    public LayoutType getCurrentArticleLayoutPolicy(Article article)
    {
        LayoutType layoutPolicy;
        // FolioBackStackManager treats a null result from here as a reason to save nothing in that
        // call.
        if (articleIsPortrait(article))
        {
            layoutPolicy = article.getPortraitLayoutPolicy();
        }
        else
        {
            layoutPolicy = article.getLandscapeLayoutPolicy();
        }
        return layoutPolicy;
    }
    
    public boolean isCurrentArticleSmoothscrolling(Article article)
    {
        boolean isSmoothscrolling;
        if (articleIsPortrait(article))
        {
            isSmoothscrolling = article.isPortraitSmoothscrolling();
        }
        else
        {
            isSmoothscrolling = article.isLandscapeSmoothscrolling();
        }
        
        return isSmoothscrolling;
    }

    public Dimension getCurrentArticleDimensions(Article article) {
        TargetDimension targetDimension = article.getTargetDimensions();
        Dimension articleDimensions =
                articleIsPortrait(article) ? new Dimension(targetDimension.narrowDimension, targetDimension.wideDimension)
                        : new Dimension(targetDimension.wideDimension, targetDimension.narrowDimension);
        return articleDimensions;
    }

    public boolean isCurrentArticleHTML(Article article) {
        List<Tile> tiles = getCurrentArticleTiles(article);
        // A null tile list counts as not HTML; a single HtmlAsset tile among any others is enough
        // to return true.
        if(tiles!=null) {
            for (Tile tile : tiles) {
                if (tile.content instanceof HtmlAsset) {
                    return true;
                }
            }
        }
        return false;
    }

}
