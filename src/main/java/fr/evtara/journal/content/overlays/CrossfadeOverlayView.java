/*
 * Lets a CrossfadeView, built from three content items and an animation duration, act as an
 * overlay view. It also stores the article and overlay data that IOverlayView exposes.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;

import fr.evtara.journal.content.CrossfadeView;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.signal.SignalFactory;

/**
 * A specialization of CrossfadeView for use as an overlay.
 *
 */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView
{
    public CrossfadeOverlayView(Context context,
                         LoadPriority.ContentType contentType,
                         IContent firstContent,
                         IContent secondContent,
                         IContent thirdContent,
                         SignalFactory signalFactory,
                         Article article,
                         Overlay overlay,
                         int animationDurationMillis)
    {
        // All crossfade behaviour is delegated to the superclass; the article and overlay are kept
        // only so the getters below can return them.
        super(context, contentType, firstContent, secondContent, thirdContent, signalFactory, animationDurationMillis);
        _article = article;
        _overlay = overlay;
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    private final Article _article;
    private final Overlay _overlay;
}
