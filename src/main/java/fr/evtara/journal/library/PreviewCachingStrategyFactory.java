/*
 * Builds a PreviewCachingStrategy for a given CoverGridView, passing along the injected
 * FolioPreviewProvider.
 */
package fr.evtara.journal.library;

import fr.evtara.journal.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {
    @Inject FolioPreviewProvider _folioPreviewProvider;

    @Inject public PreviewCachingStrategyFactory() { }

    public PreviewCachingStrategy create(CoverGridView coverGridView){
        // The provider field is filled after construction, so create only works on an instance
        // that has been through members injection.
        return new PreviewCachingStrategy(coverGridView, _folioPreviewProvider);
    }

}
