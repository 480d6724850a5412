/*
 * Serializable value holder for one folio's metadata, its article and section descriptors, plus
 * store, price and subscriber data kept as strings. The two descriptor lists start empty and
 * updateOnly starts false; every other field starts null, so readers must null-check before
 * unboxing.
 */
package fr.evtara.journal.model.vo;

import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.model.DistributionState;
import fr.evtara.journal.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolioDescriptor implements Serializable{
	/**
	 * Created empty, so callers can add descriptors without a null check.
	 */
	public List<ArticleDescriptor> articleDescriptors = new ArrayList<ArticleDescriptor>();
	public List<SectionDescriptor> sectionDescriptors = new ArrayList<SectionDescriptor>();
	
	public String id = null;

	/**
	 * A primitive, so unlike the other flags it can't be null and reads false when never set.
	 */
	public boolean updateOnly = false;

	public Version formatVersion = null;

    public Version targetViewerVersion = null;

    public Long downloadSize;
	
	public SupportedOrientations orientation = null;

	public Boolean isRightBinding = null;

	public TargetDimension targetDimensions = null;

	public Date date = null;
	public Date lastUpdated = null;
	
	public File root = null;
	public String magazineTitle = null;

    public String folioNumber = null;
	public String description = null;
	public String storeDescription = null;
	public String issueTitle = null;
	public String subpath = null;
	
	public String filter = null;
	public Date coverDate = null;
	public String productId = null;
    public Boolean isFree = null;
    
	public Integer serverVersion = null;
	public Boolean hasSections = null;

    public DistributionState distributionState = null;
	public Integer landscapePreviewVersion = null;
	public Integer portraitPreviewVersion = null;
	
    public String issueId = null;
    public String price = null;
    /**
     * Price amount and currency are kept as strings; no parsing happens in this class.
     */
    public String priceAmountMicros = null;
    public String priceCurrencyCode = null;
    public String entitlementType = null;
    public String subscriberId = null;
    public String subscriberType = null;
}
