package fr.evtara.journal.utils;

import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps no per-call state. Each filter call reads the display sizes once and ranks folios against
 * them.
 */
@Singleton
public class RenditionUtils
{
   @Inject DeviceUtils _deviceUtils;
   @Inject LibraryModel _libraryModel;
   @Inject FolioDescriptorUtils _folioDescriptorUtils;

   @Inject
   public RenditionUtils()
   {
   }

   /**
    * Combine folios with the same issue id and return only the best-fitting rendition for the current device. If there are
    * no clear fits based on supported orientation or pixel count, we'll look for the one that crops the least.
    *
    * @param allFolios unfiltered folios
    * @return filtered folios
    */
   public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> allFolios)
   {
      // Maps each grouping key to the best descriptor seen so far, so one descriptor per key
      // survives. The returned list follows HashMap iteration, so its order is unspecified.
      Map<String, FolioDescriptor> filtered = new HashMap<String, FolioDescriptor>();

      Dimension portrait = _deviceUtils.getPortraitDisplaySpace();
      Dimension landscape = _deviceUtils.getLandscapeDisplaySpace();
      final Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();

      for (FolioDescriptor descriptor : allFolios)
      {
         // Stage folios also group by subpath, so stage folios of one issue with different
         // subpaths are all kept.
         String key = descriptor.issueId;
         if (_folioDescriptorUtils.isStage(descriptor))
         {
            key += "_" + descriptor.subpath;
         }

         FolioDescriptor curr = filtered.get(key);
         if (curr == null)
         {
            // first descriptor
            filtered.put(key, descriptor);

         }
         else
         {
            // The first viewable descriptor for a key is final. Later ones, viewable or not, never
            // replace it.
            if (_folioDescriptorUtils.isViewable(curr))
            {
               continue;
            }
            if (_folioDescriptorUtils.isViewable(descriptor))
            {
               // always pick viewable
               filtered.put(key, descriptor);
               continue;
            }

            int compared = compareFolioRenditions(descriptor, curr, portrait, landscape, defaultOrientation);
            // Reads as compared <= 0: the newcomer is not strictly better.
            if (false == (compared > 0))
            {
               if (compared == 0)
               {
                  // prefer older date
                  Date descriptorDate = descriptor.date;
                  Date currDate = curr.date;
                  // On a tie the older date wins, and a dated descriptor beats an undated one.
                  // When both dates are null the current one stays.
                  if ((descriptorDate != null && currDate == null) || (descriptorDate != null && currDate != null && descriptorDate.before(currDate)))
                  {
                     filtered.put(key, descriptor);
                  }
               }

               continue;
            }
            // we can haz better
            filtered.put(key, descriptor);
         }
      }

      return new ArrayList<FolioDescriptor>(filtered.values());
   }

   /**
    * This is used only in breaking ties.
    *
    * @param descriptor descriptor in question
    * @return the number of pixels in this rendition
    */
   protected Integer getFolioPixelCount(FolioDescriptor descriptor)
   {
      // Computed in int arithmetic, e.g. 768 x 1024 gives 786432.
      TargetDimension dimensions = descriptor.targetDimensions;
      return dimensions.narrowDimension * dimensions.wideDimension;
   }

   /**
    * Check if the folio is at least as large as the provided display space.
    *
    * @param descriptor descriptor in question
    * @param portrait portrait display space
    * @param landscape landscape display space
    * @return per orientation, 1 if this folio is at least as large as the display space, 0 otherwise
    */
   protected Map<Orientation, Integer> largerThanDisplaySpace(FolioDescriptor descriptor, Dimension portrait, Dimension landscape)
   {
      // A 0 means not large enough. Each orientation scores 0 or 1, so the sum is 0 to 2.
      Map<Orientation, Integer> match = new HashMap<Orientation, Integer>();
      match.put(Orientation.LANDSCAPE, 0);
      match.put(Orientation.PORTRAIT, 0);

      // A null result counts as supporting both orientations, here and in the other checks.
      SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(descriptor);
      TargetDimension dimensions = descriptor.targetDimensions;

      // Portrait fit
      if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
      {
         // The narrow side is checked against display width and the wide side against height, e.g.
         // a 768 x 1024 folio fits a 768 x 1004 portrait space.
         boolean isPortraitMatch = (dimensions.narrowDimension >= portrait.width && dimensions.wideDimension >= portrait.height);
         if (isPortraitMatch)
         {
            match.put(Orientation.PORTRAIT, 1);
         }
      }
      // Landscape fit
      if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
      {
         // In landscape the narrow side faces the display height, so a 768 x 1024 folio fits a
         // 1024 x 748 landscape space.
         boolean isLandscapeMatch = (dimensions.narrowDimension >= landscape.height && dimensions.wideDimension >= landscape.width);
         if (isLandscapeMatch)
         {
            match.put(Orientation.LANDSCAPE, 1);
         }
      }

      return match;
   }

   /**
    * Get the area of the letter box for this folio. For an unsupported orientation, this will be Integer.MAX_VALUE.
    *
    * @param descriptor descriptor in question
    * @param portrait portrait display space
    * @param landscape landscape display space
    * @return area of the letter box produced when fitting the folio to the device display space
    */
   protected Map<Orientation, Integer> getFolioLetterBoxArea(FolioDescriptor descriptor, Dimension portrait, Dimension landscape)
   {
      // Unsupported orientations keep Integer.MAX_VALUE, so they always lose where the smaller
      // letter box is preferred.
      Map<Orientation, Integer> area = new HashMap<Orientation, Integer>();
      area.put(Orientation.LANDSCAPE, Integer.MAX_VALUE);
      area.put(Orientation.PORTRAIT, Integer.MAX_VALUE);

      SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(descriptor);
      TargetDimension dimensions = descriptor.targetDimensions;

      // portrait
      if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
      {
         //Calculate the width the folio would have when scaled to the display height
         int scaledIfScaledToWidth = (int)(((float)dimensions.narrowDimension * portrait.height) / dimensions.wideDimension);
         // Products are taken in float and only the scaled side is cut to int. E.g. a 768 x 1024
         // folio on 800 x 1280 would be 960 wide at full height, which exceeds 800. So it fits to
         // width at height 1066, giving an area of 800 x 214 = 171200.
         int areaForPortrait;
         if (scaledIfScaledToWidth > portrait.width)
         {
            //In this case its scaled to width instead of height.
            areaForPortrait = portrait.width *
            (portrait.height - (int)(((float)portrait.width * dimensions.wideDimension) / dimensions.narrowDimension));
         }
         else
         {
            // Otherwise the folio fills the height and the unused strip is beside it. E.g. 600 x
            // 1024 on 800 x 1280 scales to width 750, giving an area of 1280 x 50 = 64000.
            areaForPortrait = portrait.height *
            (portrait.width - (int)(((float)portrait.height * dimensions.narrowDimension) / dimensions.wideDimension));
         }
         area.put(Orientation.PORTRAIT, areaForPortrait);
      }
      // landscape
      if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
      {
         // Same fit in landscape, with the wide side along the display width. E.g. 768 x 1024 on
         // 1280 x 800 scales to width 1066 <= 1280, giving an area of 800 x 214 = 171200.
         int scaledIfScaledToWidth = (int)(((float)dimensions.wideDimension * landscape.height) / dimensions.narrowDimension);
         int areaForLandscape;
         if (scaledIfScaledToWidth > landscape.width)
         {
            areaForLandscape = landscape.width *
            (landscape.height - (int)(((float)landscape.width * dimensions.narrowDimension) / dimensions.wideDimension));
         }
         else
         {
            areaForLandscape = landscape.height * (
             landscape.width - (int)(((float)landscape.height * dimensions.wideDimension) / dimensions.narrowDimension));
         }
         area.put(Orientation.LANDSCAPE, areaForLandscape);
      }

      return area;
   }

   /**
    * Check if a folio matches display space dimensions exactly or not.
    *
    * @param folioDescriptor folio
    * @param portrait portrait display space
    * @param landscape landscape display space
    * @param defaultOrientation the device's default orientation, weighted higher on a match
    * @return per orientation, 2 for an exact match in the default orientation, 1 for another exact match, 0 otherwise
    */
   protected Map<Orientation, Integer> matchDisplaySpace(FolioDescriptor folioDescriptor, Dimension portrait, Dimension landscape, Orientation defaultOrientation)
   {
      // The per-orientation scores sum to at most 3, reached when the folio exactly matches both
      // spaces.
      Map<Orientation, Integer> match = new HashMap<Orientation, Integer>();
      match.put(Orientation.LANDSCAPE, 0);
      match.put(Orientation.PORTRAIT, 0);

      SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(folioDescriptor);
      TargetDimension dimensions = folioDescriptor.targetDimensions;

      // portrait fit
      if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
      {
         boolean isPortraitMatch = (dimensions.narrowDimension == portrait.width && dimensions.wideDimension == portrait.height);
         if (isPortraitMatch)
         {
            // Weighting the default orientation lets an exact match there beat a folio that
            // exactly matches only the other orientation.
            match.put(Orientation.PORTRAIT, defaultOrientation == Orientation.PORTRAIT ? 2 : 1);
         }
      }
      // landscape fit
      if (supportedOrientations == null || supportedOrientations == SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
      {
         boolean isLandscapeMatch = (dimensions.narrowDimension == landscape.height && dimensions.wideDimension == landscape.width);
         if (isLandscapeMatch)
         {
            match.put(Orientation.LANDSCAPE, defaultOrientation == Orientation.LANDSCAPE ? 2 : 1);
         }
      }

      return match;
   }

   /**
    * Positive means a is the better rendition, negative means b, zero is a tie. The stages run in
    * order: exact matches, then size coverage, then letter box area.
    */
   protected int compareFolioRenditions(FolioDescriptor a, FolioDescriptor b, Dimension portrait, Dimension landscape, Orientation defaultOrientation)
   {
      Map<Orientation, Integer> matchedA = matchDisplaySpace(a, portrait, landscape, defaultOrientation);
      Integer matchedACount = matchedA.get(Orientation.PORTRAIT) + matchedA.get(Orientation.LANDSCAPE);

      Map<Orientation, Integer> matchedB = matchDisplaySpace(b, portrait, landscape, defaultOrientation);
      Integer matchedBCount = matchedB.get(Orientation.PORTRAIT) + matchedB.get(Orientation.LANDSCAPE);

      // Any exact match outranks all size-based ranking, so a score of 1 beats a folio with no
      // exact match however large it is.
      int compared = 0;
      // Are there exact matches between a and b?
      if (matchedACount > 0 || matchedBCount > 0)
      {
         // yes
         compared = matchedACount.compareTo(matchedBCount);
      }
      else
      {
         // none of the folios match the display space exactly
         Map<Orientation, Integer> aLarger = largerThanDisplaySpace(a, portrait, landscape);
         Integer aLargerCount = aLarger.get(Orientation.PORTRAIT) + aLarger.get(Orientation.LANDSCAPE);

         Map<Orientation, Integer> bLarger = largerThanDisplaySpace(b, portrait, landscape);
         Integer bLargerCount = bLarger.get(Orientation.PORTRAIT) + bLarger.get(Orientation.LANDSCAPE);

         // The product is zero when at least one folio covers no orientation. Counts are at most
         // 2, so it cannot overflow.
         if (aLargerCount * bLargerCount == 0)
         {
            // At least one of the folios is not larger than the screen
            if (aLargerCount != bLargerCount)
            {
               // The folio that covers more orientations wins.
               compared = aLargerCount.compareTo(bLargerCount);
            }
            else
            { //They are both equals, We need the larger version
               // Reached only when neither folio covers any orientation; then the higher pixel
               // count wins.
               compared = getFolioPixelCount(a).compareTo(getFolioPixelCount(b));
            }
         }
         else
         {
            // both folios are larger - find the one with the smallest letter box

            Map<Orientation, Integer> aArea = getFolioLetterBoxArea(a, portrait, landscape);
            Integer aDefaultCrop = aArea.get(defaultOrientation);

            Map<Orientation, Integer> bArea = getFolioLetterBoxArea(b, portrait, landscape);
            Integer bDefaultCrop = bArea.get(defaultOrientation);

            // Negated so a smaller letter box ranks higher. Integer.compareTo gives -1, 0 or 1, so
            // negation is exact.
            compared = -aDefaultCrop.compareTo(bDefaultCrop);
            if (compared == 0)
            {
               //Ties: Look to see which of the one has fit the other orientation the best.
               Orientation otherOrientation = (defaultOrientation == Orientation.PORTRAIT) ?
               Orientation.LANDSCAPE : Orientation.PORTRAIT;
               compared = -aArea.get(otherOrientation).compareTo(
                bArea.get(otherOrientation));
            }
         }
      }

      return compared;
   }
}
