/*
 * Answers "folioDataService" queries from JavaScript about the folio open in the viewer. call
 * dispatches on the method name to report the article count, the current article and page
 * position, or the metadata of an article offset from the current one. Every reply is wrapped by
 * sendSuccessUpdate or sendErrorUpdate with the request's callbackId, then handed to the inherited
 * sendUpdate. All data comes from the injected view model's current folio, and nothing is sent
 * while there is none.
 */
package fr.evtara.journal.jsapi;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FolioDataApi extends JsApiService
{
    /**
     * JavaScript receives the ordinal as the error code, so NO_VALID_DATA is 0 and
     * ARTICLE_NOT_DOWNLOADED is 1. Reordering the constants changes the codes.
     */
    private enum FolioDataError
    {
        NO_VALID_DATA("Relative index value is not in range"),

        ARTICLE_NOT_DOWNLOADED("Requested Article is not downloaded")
        ;

        String _errorMessage;

        FolioDataError(String errorMessage)
        {
            _errorMessage = errorMessage;
        }

        @Override
        public String toString()
        {
            return _errorMessage;
        }
    }

    private FolioViewModel _folioViewModel;
    private FolioViewUtils _folioViewUtils;

    @Inject
    /* package */ FolioDataApi(FolioViewModel folioViewModel, FolioViewUtils folioViewUtils)
    {
        _folioViewModel = folioViewModel;
        _folioViewUtils = folioViewUtils;
    }

    @Override
    public String getName()
    {
        return "folioDataService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;

        try
        {
            json = new JSONObject();
            JSONObject update = new JSONObject();

            json.put("path", getName());

            Folio currentFolio = this._folioViewModel.getCurrentFolio();

            if (currentFolio != null)
            {
                // Both totals use the folio's full article list, so they are always equal.
                update.put("totalArticlesInFolio", currentFolio.getArticles().size());
                update.put("totalArticlesInSection", currentFolio.getArticles().size());
            }

            json.put("update", update);
        }
        catch (JSONException ex)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, ex);
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            final String method = action.data.getString("method");
            // optInt gives 0 when callbackId is absent, so such replies carry callbackId 0.
            final int callbackId = action.data.optInt("callbackId");

            Folio currentFolio = this._folioViewModel.getCurrentFolio();

            // With no current folio, the call is dropped without sending any reply.
            if(currentFolio != null)
            {
                if(method.equals("getTotalArticlesInSection"))
                {
                    JSONObject update = new JSONObject();
                    update.put("totalArticlesInSection", currentFolio.getArticles().size());

                    sendSuccessUpdate(update, callbackId);
                }else if(method.equals("getArticleMetaData"))
                {
                    int relativeIndex = action.data.optInt("relativeIndex");
                    sendArticleMetadata(currentFolio, relativeIndex, callbackId);
                }else if(method.equals("getArticlePosition"))
                {
                    sendCurrentArticlePosition(currentFolio, callbackId);
                }
                else
                {
                    DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer: %s", method);
                }
            }
        }
        catch (JSONException ex)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Method not found on call action");
        }
    }

    private void sendCurrentArticlePosition(Folio currentFolio, int callbackId)
            throws JSONException
    {
        JSONObject update = new JSONObject();

        // The folio's focus index is used directly as the article index, so it must lie inside the
        // article list. Otherwise get throws an exception that the JSONException catch in call
        // does not handle.
        int currentIndex = currentFolio.getScrollPosition().getFocusIndex();
        Article currentArticle = currentFolio.getArticles().get(currentIndex);

        update.put("currentIndexInFolio", currentIndex);
        update.put("currentIndexInSection", currentIndex);
        // The page number is the current article's own scroll focus index, not a position across
        // the whole folio.
        update.put("currentPageNumber", currentArticle.getScrollPosition().getFocusIndex());
        update.put("totalPageCount", this._folioViewUtils.getCurrentArticleNumberOfPages(currentArticle));

        sendSuccessUpdate(update, callbackId);
    }

    /**
     * relativeIndex counts in reading direction, so in a right-bound folio a positive offset moves
     * to lower indexes. For example, with focus 4 and relativeIndex 1 this gives article 5, or
     * article 3 when right-bound. A result below 0 or past the last article is answered with
     * NO_VALID_DATA.
     */
    private void sendArticleMetadata(Folio currentFolio, int relativeIndex, int callbackId)
            throws JSONException
    {
        final int currentIndex = currentFolio.getScrollPosition().getFocusIndex();
        final boolean isRightBinding = currentFolio.isRightBinding();
        final int pageNumber = isRightBinding ? currentIndex - relativeIndex : currentIndex + relativeIndex;

        if(pageNumber < 0 || pageNumber >= currentFolio.getArticles().size())
        {
            sendErrorUpdate(callbackId, FolioDataError.NO_VALID_DATA);
            return;
        }

        final Article article = currentFolio.getArticles().get(pageNumber);

        // Metadata exists only once the article manifest is loaded; until then an error is sent
        // instead of partial fields.
        if(article.isArticleManifestLoaded())
        {
            JSONObject update = new JSONObject();

            update.put("title", article.getTitle());
            update.put("description", article.getDescription());
            update.put("author", article.getAuthor());
            update.put("kicker", article.getKicker());
            update.put("articleTOCPreviewURL", article.getTocThumbnail());
            update.put("isHorizontalSwipeOnly", this._folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL);
            update.put("hasFreePreview", false);

            sendSuccessUpdate(update, callbackId);
        }else
        {
            sendErrorUpdate(callbackId, FolioDataError.ARTICLE_NOT_DOWNLOADED);
        }
    }

    /**
     * Adds status and callbackId to the caller's own object, then nests it under "update".
     */
    private void sendSuccessUpdate(JSONObject update, int callbackId)
            throws JSONException
    {
        JSONObject final_update = new JSONObject();

        update.put("status", 1);
        update.put("callbackId", callbackId);
        final_update.put("update", update);

        this.sendUpdate(final_update);
    }

    /**
     * Failures carry status 0, the enum ordinal as errorCode, and the enum's message text.
     */
    private void sendErrorUpdate(int callbackId, FolioDataError errorCode)
            throws JSONException
    {
        JSONObject update = new JSONObject();
        JSONObject final_update = new JSONObject();

        update.put("status", 0);
        update.put("callbackId", callbackId);
        update.put("errorCode", errorCode.ordinal());
        update.put("errorMessage", errorCode.toString());
        final_update.put("update", update);

        this.sendUpdate(final_update);
    }
}
