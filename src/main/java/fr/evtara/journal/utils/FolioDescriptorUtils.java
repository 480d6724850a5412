package fr.evtara.journal.utils;

import com.google.common.base.Strings;

import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.model.vo.FolioDescriptor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A collection of utility methods to assist in dealing with folio descriptors and the folios of
 * the library model.
 *
 */
@Singleton
public class FolioDescriptorUtils
{

  /**
   * This field is filled by member injection after construction, so it is null inside the
   * constructor.
   */
  @Inject LibraryModel _libraryModel;

  @Inject
  public FolioDescriptorUtils()
  {
  }

  /**
   * Evaluates the folio to determine what orientations are supported by consuming all of the
   * supported orientations for each of the articles.
   *
   * @param folioDescriptor
   *          the folio to analyze, and thus the articles to "consume" in order to determine the
   *          supported orientations for the whole folio.
   * @return the orientations supported by the whole folio, based on articles.
   */
  public SupportedOrientations evaluateSupportedOrientations(FolioDescriptor folioDescriptor)
  {
    // Create the resultant either from the set of articles, or if the folio has no
    // associated articles, value will be null.
    SupportedOrientations supported = null;

    // With no articles the result stays null rather than NONE.
    if (!folioDescriptor.articleDescriptors.isEmpty())
    {
      // Initialize the orientation to equal the first article entry.
      supported = folioDescriptor.articleDescriptors.get(0).orientations;

      // Now, consume all remaining articles.
      for (final ArticleDescriptor article : folioDescriptor.articleDescriptors)
      {
        // Articles without orientations are skipped and do not narrow the result.
        if (article.orientations != null)
        {
          // Evaluate the lowest common denominator of the article's supported orientations
          // compared to the current known set of supported orientations.
          supported = SupportedOrientations.lowestCommonSupportedOrientation(supported, article.orientations);

          if (supported == SupportedOrientations.NONE)
          {
            // Terminate evaluation early because we can't get any lower than NONE.
            break;
          }
        }
      }
    }

    return supported;
  }

  /**
   * Tests whether or not the folio corresponding to the descriptor is viewable.
   *
   * @param descriptor
   *          The descriptor corresponding to the folio to check
   * @return true if the folio is known to the library model and is viewable; otherwise, false
   */
  public boolean isViewable(FolioDescriptor descriptor)
  {
    // A folio unknown to the library model is reported as not viewable.
    Folio folio = _libraryModel.getFolios().get(descriptor.id);
    return folio == null ? false : folio.isViewable();
  }

  /**
   * Tests if the given folio descriptor represents a stage.
   *
   * @param descriptor
   *          the folio descriptor to test
   * @return <code>true</code> if the given descriptor represents a stage.
   */
  public boolean isStage(FolioDescriptor descriptor)
  {
    // Stage instances have a subpath associated with them.
    return !Strings.isNullOrEmpty(descriptor.subpath);
  }
}
