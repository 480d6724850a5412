/*
 * Extends a folio descriptor with install state and separate lists of article and section
 * installation descriptors, both created empty; these sit alongside the inherited descriptor lists
 * rather than replacing them.
 */
package fr.evtara.journal.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolioInstallationDescriptor extends FolioDescriptor {
	
	public List<ArticleInstallationDescriptor> articleInstallationDescriptors = new ArrayList<ArticleInstallationDescriptor>();
	public List<SectionInstallationDescriptor> sectionInstallationDescriptors = new ArrayList<SectionInstallationDescriptor>();

    public Boolean isInstalled = null;
    public Integer installedVersion = null;
    public String localStorageId = null;
}
