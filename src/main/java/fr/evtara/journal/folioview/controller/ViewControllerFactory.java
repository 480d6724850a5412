/*
 * A singleton factory that creates the folio view controllers. The article, article-content and
 * folio controllers are built only from the caller's arguments. The back-stack manager and the HUD
 * controller also receive services that the injector sets into this object's fields after
 * construction. Those two creators therefore depend on injection having completed. The HUD
 * controller is initialised with its folio before it is returned.
 */
package fr.evtara.journal.folioview.controller;

import android.app.Activity;
import android.content.Context;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewControllerFactory
{
    /**
     * These fields are package-private so that the generated adapter in this package can assign
     * them directly.
     */
    @Inject
    SignalFactory _signalFactory;

    @Inject
    SettingsService _settingsService;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    public ViewControllerFactory() {

    }

    public ArticleViewController createArticleController(Article article, int articleIndexInFolio, Context context, int pageIndexInFolio, boolean testLandscapeAvailability, float initialXPct, Dimension maxExpectedSize)
    {
        return new ArticleViewController(article, articleIndexInFolio, context, pageIndexInFolio, testLandscapeAvailability, initialXPct, maxExpectedSize);
    }
    
    public ArticleContentViewController createArticleContentController(Article article, Context context, int pageIndexInFolio, boolean testLandscapeAvailability, float initialXPct, Dimension maxExpectedSize)
    {
        return new ArticleContentViewController(article, context, pageIndexInFolio, testLandscapeAvailability, initialXPct, maxExpectedSize);
    }

    public FolioViewController createFolioController(Folio folio, Context context)
    {
        return new FolioViewController(folio, context);
    }

    public FolioBackStackManager createBackStackManager(Folio folio)
    {
        // The same injected signal factory and utils instances are handed to every back-stack
        // manager this singleton creates.
        return new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
    }

    public HudViewController createHudViewController(Activity activity, Folio folio)
    {
        // initWithFolio runs here so that callers never receive a HUD controller without its
        // folio.
        HudViewController hudController = new HudViewController(activity, _settingsService);
        hudController.initWithFolio(folio);
        return hudController;
    }
}
