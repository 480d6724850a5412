/*
 * Content view for an overlay that exposes both the overlay data and its article.
 */
package fr.evtara.journal.content.overlays;

import fr.evtara.journal.content.IContent;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.model.Article;

public interface IOverlayView extends IContent
{
    public Overlay getData();
    public Article getArticle();
}
